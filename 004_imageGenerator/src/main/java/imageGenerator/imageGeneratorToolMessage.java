package imageGenerator;

/**
 * Image generator message whose texts come from imageGeneratorToolMessages; index 17 reports a
 * file listed with two different output formats.
 */
public final class imageGeneratorToolMessage extends imageGeneratorLocatedMessage {

    public imageGeneratorToolMessage() {
        this(false);
    }

    public imageGeneratorToolMessage(boolean warning) {
        super(warning);
    }

    private imageGeneratorToolMessage(int startPosition, int endPosition, boolean warning) {
        super(startPosition, endPosition, warning);
    }

    public static imageGeneratorLocatedMessage create(int startPosition, int endPosition, boolean warning) {
        return new imageGeneratorToolMessage(startPosition, endPosition, warning);
    }

    @Override
    public final String getSeverityLabel() {
        return "IMAGE GENERATOR " + (this.warning ? "WARNING" : "ERROR");
    }

    /**
     * Fills template 17 with the file and its two formats; a format that is the same reference as
     * "" is shown as "original".
     */
    public final imageGeneratorLocatedMessage withArguments(String messageArg1, String messageArg2, String messageArg3) {
        this.messageIndex = 17;
        this.messageArgs = new String[]{messageArg1, originalIfEmpty(messageArg2), originalIfEmpty(messageArg3)};
        return this;
    }

    private static String originalIfEmpty(String value) {
        return value == "" ? "original" : value;
    }

    @Override
    public final String[] getMessages() {
        return imageGeneratorToolMessages.getErrorMessages();
    }
}
