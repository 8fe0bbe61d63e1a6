package imageGenerator;

/**
 * Reads lines from a character buffer; "\n", "\r" and "\r\n" end a line.
 */
public final class imageGeneratorLineReader {
    private final char[] content;
    private int position;
    private int lineBreakLength;

    public imageGeneratorLineReader(char[] content) {
        this.content = content;
    }

    // Returns the next line without its break, or null at the end of the content
    public final String readLine() {
        if (position >= content.length) {
            return null;
        }
        int start = position;
        while (position < content.length && content[position] != '\n' && content[position] != '\r') {
            ++position;
        }
        int end = position;
        lineBreakLength = 0;
        if (position < content.length) {
            lineBreakLength = (content[position] == '\r' && position + 1 < content.length && content[position + 1] == '\n') ? 2 : 1;
            position += lineBreakLength;
        }
        return new String(content, start, end - start);
    }

    public final int getLineBreakLength() {
        return lineBreakLength;
    }
}
