package imageGenerator;

import com.fenreren.product.error.ErrorCollector;

/**
 * Reports the errors of one list file to the generator's errors, with the file's text so that the
 * offending line is shown.
 */
public class ErrorReporter {

	private final ErrorCollector errors;
	private final String name;
	private char[] source;
	private int line;
	private boolean reported;

	public ErrorReporter(ErrorCollector errors, String name) {
		this.errors = errors;
		this.name = name;
	}

	public boolean hasErrors() {
		return reported;
	}

	public void setLocation(char[] source, int line) {
		this.source = source;
		this.line = line;
	}

	public void report(GeneratorException error) {
		// An error without offsets names the line, since no source line can be underlined.
		errors.add(source, error.getStart() < 0 ? name + ":" + line : name, error);
		reported = true;
	}
}
