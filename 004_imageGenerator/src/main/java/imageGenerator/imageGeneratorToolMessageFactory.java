package imageGenerator;

/**
 * Builds ImageGeneratorException instances, always as errors whatever warning flag is passed.
 */
public final class imageGeneratorToolMessageFactory extends imageGeneratorMessageFactory {
    @Override
    public final GeneratorException create(int startPosition, int endPosition, boolean warning) {
        return ImageGeneratorException.create(startPosition, endPosition, false);
    }
}
