/*
 * Builds located image generator errors and warnings. create gives one spanning two list-file
 * offsets, and withArguments then fills in its message arguments. The label comes from the warning
 * flag and the message texts from the tool message table.
 */
package imageGenerator;

/**
 * Image generator error whose texts come from imageGeneratorToolMessages; index 17 reports a
 * file listed with two different output formats.
 */
public final class ImageGeneratorException extends GeneratorException {

    public ImageGeneratorException() {
        this(false);
    }

    public ImageGeneratorException(boolean warning) {
        super(warning);
    }

    private ImageGeneratorException(int startPosition, int endPosition, boolean warning) {
        super(startPosition, endPosition, warning);
    }

    /**
     * This is the only way to get a located error, since the three-argument constructor is
     * private.
     */
    public static GeneratorException create(int startPosition, int endPosition, boolean warning) {
        return new ImageGeneratorException(startPosition, endPosition, warning);
    }

    @Override
    public final String getLabel() {
        // For example, warning true gives "IMAGE GENERATOR WARNING".
        return "IMAGE GENERATOR " + (this.warning ? "WARNING" : "ERROR");
    }

    /**
     * Changes this instance rather than a copy and returns it, so a template from create can be
     * filled and reported in one expression.
     */
    public final GeneratorException withArguments(String messageArg1, String messageArg2, String messageArg3) {
        this.kind = 17;
        this.arguments = new String[]{messageArg1, originalIfEmpty(messageArg2), originalIfEmpty(messageArg3)};
        return this;
    }

    private static String originalIfEmpty(String value) {
        return value == "" ? "original" : value;
    }

    @Override
    public final String[] messageTemplates() {
        return imageGeneratorToolMessages.getErrorMessages();
    }
}
