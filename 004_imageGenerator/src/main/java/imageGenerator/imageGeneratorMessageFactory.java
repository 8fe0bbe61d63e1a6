package imageGenerator;

/**
 * Creates the errors located between two offsets of a list file.
 */
public abstract class imageGeneratorMessageFactory {
    public abstract GeneratorException create(int startPosition, int endPosition, boolean warning);
}
