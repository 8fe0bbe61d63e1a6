package imageGenerator;

/**
 * Builds imageGeneratorToolMessage instances, always as errors whatever warning flag is passed.
 */
public final class imageGeneratorToolMessageFactory extends imageGeneratorMessageFactory {
    @Override
    public final imageGeneratorLocatedMessage create(int startPosition, int endPosition, boolean warning) {
        return imageGeneratorToolMessage.create(startPosition, endPosition, false);
    }
}
