package imageGenerator;

/**
 * Splits a character buffer into logical lines; a subclass overrides onLine to receive each line
 * with its start and end offsets.
 */
public class imageGeneratorLineScanner {
    private char[] content;

    public imageGeneratorLineScanner(char[] content) {
        this.content = content;
    }

    // Reports each logical line with its offsets: blank lines and '#' comments are skipped,
    // a trailing '\' joins the line with the next one
    public final void scan() {
        imageGeneratorLineReader reader = new imageGeneratorLineReader(content);
        StringBuffer lineBuffer = new StringBuffer();
        int offset = 0;
        int totalOffset = 0;
        boolean continuation = false;

        String line;
        while ((line = reader.readLine()) != null) {
            int lineBreakLength = reader.getLineBreakLength();
            int lineLength = line.length();
            String trimmed = line.trim();
            int trimmedLength = trimmed.length();

            // Blank and '#' lines are skipped only outside a continuation, so a '#' line after a
            // trailing '\' is joined as content.
            if (!continuation && (trimmedLength == 0 || trimmed.charAt(0) == '#')) {
                totalOffset += lineLength + lineBreakLength;
                continue;
            }

            // Offsets count the untrimmed line, so indentation is included: "  a=b" at offset 0 is
            // reported as 0 to 5.
            offset += lineLength;
            if (trimmed.charAt(trimmedLength - 1) == '\\') {
                lineBuffer.append(trimmed.toCharArray(), 0, trimmedLength - 1);
                offset += lineBreakLength;
                continuation = true;
                continue;
            }

            lineBuffer.append(trimmed);
            onLine(lineBuffer.toString(), totalOffset, totalOffset + offset);
            totalOffset += offset + lineBreakLength;
            offset = 0;
            lineBuffer = new StringBuffer();
            continuation = false;
        }

        // A last line that ends in '\' is still reported when the input runs out.
        if (lineBuffer.length() > 0) {
            onLine(lineBuffer.toString(), totalOffset, totalOffset + offset - 1);
        }
    }

    protected void onLine(String parsedLine, int start, int end) {
    }
}
