package imageGenerator;

/**
 * A line of a list file: the file's text and the line number, counted from 1.
 */
public class SourceLocation {

	private final char[] source;
	private final int line;

	public SourceLocation(char[] source, int line) {
		this.source = source;
		this.line = line;
	}

	public char[] getSource() {
		return source;
	}

	public int getLine() {
		return line;
	}
}
