package imageGenerator;

import com.fenreren.product.error.ReportableError;

/**
 * Error of a generator, optionally located by start and end offsets in the source it is reported
 * against; its texts are the base messages.
 */
public class GeneratorException extends ReportableError {

	public boolean warning;
	private final int startPosition;
	private final int endPosition;

	public GeneratorException() {
		this(false);
	}

	public GeneratorException(boolean warning) {
		this(-1, -1, warning);
	}

	public GeneratorException(int startPosition, int endPosition, boolean warning) {
		this.startPosition = startPosition;
		this.endPosition = endPosition;
		this.warning = warning;
	}

	/**
	 * A file that cannot be written.
	 */
	public GeneratorException withPath(String path) {
		this.kind = 2;
		this.arguments = new String[] { path };
		return this;
	}

	public GeneratorException unexpectedError() {
		this.kind = 0;
		return this;
	}

	@Override
	public String[] messageTemplates() {
		return imageGeneratorBaseMessages.getBaseMessages();
	}

	@Override
	public boolean isError() {
		return !warning;
	}

	@Override
	public boolean isWarning() {
		return warning;
	}

	@Override
	public int getStart() {
		return startPosition;
	}

	@Override
	public int getEnd() {
		return endPosition;
	}
}
