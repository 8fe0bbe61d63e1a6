package imageGenerator;

/**
 * The list file line an image comes from: its reporter and the errors located on its parts (0: the
 * image path, 1: the output format and options).
 */
public class ImageConfiguration {

	private final ErrorReporter reporter;
	private final SourceLocation location;
	private final GeneratorException[] errorTemplates;

	public ImageConfiguration(ErrorReporter reporter, SourceLocation location, int pathStart, int pathEnd, int formatStart,
			int formatEnd) {
		this.reporter = reporter;
		this.location = location;
		imageGeneratorMessageFactory factory = new imageGeneratorToolMessageFactory();
		this.errorTemplates = new GeneratorException[] { factory.create(pathStart, pathEnd, false),
				factory.create(formatStart, formatEnd, false) };
	}

	public ErrorReporter getErrorReporter() {
		return reporter;
	}

	public GeneratorException[] getErrorTemplates() {
		return errorTemplates;
	}

	public SourceLocation getLocation() {
		return location;
	}
}
