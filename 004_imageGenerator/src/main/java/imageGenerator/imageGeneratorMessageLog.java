/*
 * Collects generator messages together with the source text and name each refers to, counting
 * errors and warnings, and prints them with a caret-underlined excerpt of the source line. add
 * stores entries in parallel arrays that grow together; printAll prints every entry in order,
 * reports whether any was blocking and then empties the log by resetting count. formatContext
 * finds the line with imageGeneratorItem.binarySearchLine over break offsets that
 * computeLineOffsets builds once per content array and caches by array identity. setDefaultSource
 * supplies the source used by the one-argument add.
 */
package imageGenerator;

import java.io.PrintStream;

public class imageGeneratorMessageLog {
    /**
     * messages, sources and sourceNames are parallel arrays indexed by count, which is the index
     * of the last entry and -1 when the log is empty.
     */
    public imageGeneratorMessage[] messages = new imageGeneratorMessage[10];
    public char[][] sources = new char[10][];
    public String[] sourceNames = new String[10];
    public int count = -1;
    private int errorCount;
    private int warningCount;
    private char[] defaultSource;
    private String defaultSourceName;
    /**
     * Keyed by the content array's identity, so the same array is scanned for line breaks only
     * once.
     */
    private imageGeneratorIdentityMap lineOffsetCache = new imageGeneratorIdentityMap();

    public imageGeneratorMessageLog() {
        this.warningCount = 0;
        this.errorCount = 0;
    }

    public final void add(char[] source, String sourceName, imageGeneratorMessage message) {
        try {
            this.messages[++this.count] = message;
        } catch (ArrayIndexOutOfBoundsException e) {
            // Growth happens when a write fails: at count 10 all three arrays become 110 long, and
            // sources and sourceNames take the new length of messages so they stay parallel.
            System.arraycopy(this.messages, 0, this.messages = new imageGeneratorMessage[this.count + 100], 0, this.count);
            System.arraycopy(this.sources, 0, this.sources = new char[this.messages.length][], 0, this.count);
            System.arraycopy(this.sourceNames, 0, this.sourceNames = new String[this.messages.length], 0, this.count);
            this.messages[this.count] = message;
        }

        this.sources[this.count] = source;
        this.sourceNames[this.count] = sourceName;
        // A message that is not a warning counts as an error.
        if (message.isWarning()) {
            ++this.warningCount;
        } else {
            ++this.errorCount;
        }

    }

    public final void add(imageGeneratorMessage message) {
        // Until setDefaultSource is called the source and name are null, and formatContext then
        // prints nothing for the excerpt.
        this.add(this.defaultSource, this.defaultSourceName, message);
    }

    public void printMessage(PrintStream stream, imageGeneratorMessage message, int id, char[] source, String sourceName) {
        // Prints a header such as "1 : ERROR :", then the filled template, then the source
        // excerpt.
        stream.println(id + " : " + message.getSeverityLabel() + " :");
        stream.println(message.getFormattedMessage());
        stream.println(this.formatContext(message.getStartPosition(), message.getEndPosition(), source, sourceName));
    }

    // Returns the source line holding the given range, underlined with '^'
    public final String formatContext(int start, int end, char[] content, String sourceName) {
        // A range ending before its start is treated as a single character.
        if (end < start) {
            end = start;
        }

        if (content == null) {
            return sourceName == null ? "" : "(in " + sourceName + ")";
        } else if (start < 0) {
            return "";
        } else {
            int idx = 0;

            try {
                char[] snippet;
                int startCol;
                int endCol;
                int[] lineOffsets = this.computeLineOffsets(content);
                int numLines = lineOffsets.length;
                int len = lineOffsets.length;
                int found;
                // idx becomes the index of the last break before start, or -1 when start lies
                // before the first break; for "ab\ncd" the offsets are [2], start 1 gives -2 and
                // so idx -1, and start 4 gives -1 and so idx 0.
                idx = (len == 0 ? 0 : (found = imageGeneratorItem.binarySearchLine(lineOffsets, 0, len - 1, start)) == -2 ? 0 : (found == -1 ? len : found + 1)) - 1;
                if (idx == -1) {
                    startCol = start;
                    if (numLines == 0) {
                        snippet = content;
                        endCol = end;
                    } else {
                        // The first line runs up to the first break, and the underline end is
                        // clipped to it.
                        len = lineOffsets[0];
                        System.arraycopy(content, 0, snippet = new char[len], 0, len);
                        endCol = end >= len ? len - 1 : end;
                    }
                } else {
                    int lineStart = lineOffsets[idx] + 1;
                    startCol = start - lineStart;
                    int l;
                    // The last line runs from just after the final break to the end of the
                    // content; for "ab\ncd" with start 4 the snippet is "cd" with startCol 1.
                    if (idx == numLines - 1) {
                        endCol = end - lineStart;
                        l = content.length - lineOffsets[numLines - 1] - 1;
                        System.arraycopy(content, lineOffsets[numLines - 1] + 1, snippet = new char[l], 0, l);
                    } else {
                        // A middle line ends just before the next break, and an end past that
                        // break is clipped to the line.
                        l = lineOffsets[idx + 1];
                        endCol = (end >= l ? l - 1 : end) - lineStart;
                        l = l - lineStart;
                        System.arraycopy(content, lineStart, snippet = new char[l], 0, l);
                    }
                }

                // For a "\r\n" pair the stored break is the '\n', so the snippet ends with '\r';
                // it is dropped, and an underline ending on it is pulled back one column.
                if (snippet.length > 0 && snippet[snippet.length - 1] == '\r') {
                    len = snippet.length;
                    System.arraycopy(snippet, 0, snippet = new char[len - 1], 0, len - 1);
                    if (endCol == len - 1) {
                        --endCol;
                    }
                }

                // Tabs are copied into the underline so carets stay under the right characters
                // whatever the tab width, and columns before startCol are padded.
                char[] underline = new char[endCol + 1];

                int col = endCol + 1;
                while (--col >= startCol) {
                    if (snippet[col] == '\t') {
                        underline[col] = '\t';
                    } else {
                        underline[col] = '^';
                    }
                }

                int padding = startCol;
                while (--padding >= 0) {
                    if (snippet[padding] == '\t') {
                        underline[padding] = '\t';
                    } else {
                        underline[padding] = ' ';
                    }
                }

                // idx + 2 is the 1-based line number, since idx -1 stands for the first line.
                return "(line " + (idx + 2) + " of " + sourceName + ")\n" + new String(snippet) + "\n" + new String(underline);
            } catch (ArrayIndexOutOfBoundsException ignored) {
                // A position outside the extracted line or content replaces the excerpt with dots.
                return "(line " + (idx + 2) + " of " + sourceName + ")\n" + "..........";
            }
        }
    }

    // Offsets of the line breaks in the content; a "\r\n" pair counts as one break
    private int[] computeLineOffsets(char[] content) {
        Object cached = this.lineOffsetCache.get(content);
        if (cached != null) {
            return (int[]) cached;
        } else {
            // The first guess is one break per ten characters; content under ten characters starts
            // with no room, and the first break grows the array to 500.
            int[] lineEnds = new int[content.length / 10];
            int lineNumber = -1;
            // Starting at -2 keeps a '\n' at position 0 from being taken as the second half of a
            // "\r\n" pair.
            int previousCr = -2;
            int cursor = -1;
            int totalLength = content.length;

            while (++cursor < totalLength) {
                char current = content[cursor];
                if (current == '\n') {
                    // The '\n' of a "\r\n" pair overwrites the offset recorded for the '\r', so
                    // the pair counts as one break.
                    if (previousCr == cursor - 1) {
                        lineEnds[lineNumber] = cursor;
                    } else {
                        try {
                            lineEnds[++lineNumber] = cursor;
                        } catch (ArrayIndexOutOfBoundsException e) {
                            System.arraycopy(lineEnds, 0, lineEnds = new int[lineNumber + 500], 0, lineNumber);
                            lineEnds[lineNumber] = cursor;
                        }
                    }
                } else if (current == '\r') {
                    previousCr = cursor;

                    try {
                        lineEnds[++lineNumber] = cursor;
                    } catch (ArrayIndexOutOfBoundsException e) {
                        System.arraycopy(lineEnds, 0, lineEnds = new int[lineNumber + 500], 0, lineNumber);
                        lineEnds[lineNumber] = cursor;
                    }
                }
            }

            // Trims to the breaks found; content without breaks gives an empty array.
            System.arraycopy(lineEnds, 0, lineEnds = new int[lineNumber + 1], 0, lineNumber + 1);
            this.lineOffsetCache.put(content, lineEnds);
            return lineEnds;
        }
    }

    public final boolean printAll(PrintStream stream) {
        // An empty log prints nothing and reports no blocking message.
        if (this.count == -1) {
            return false;
        } else {
            boolean blocking = false;
            int c = 0;

            // Messages are numbered from 1 in the order they were added.
            for(int i = 0; i <= this.count; ++i) {
                imageGeneratorMessage m = this.messages[i];
                ++c;
                this.printMessage(stream, m, c, this.sources[i], this.sourceNames[i]);
                blocking |= this.messages[i].isBlocking();
            }

            // Resetting count empties the log; old entries are overwritten by later adds, while
            // the error and warning counters are left as they are.
            this.count = -1;
            return blocking;
        }
    }

    public final boolean hasBlockingMessages() {
        for(int i = this.count + 1; --i >= 0;) {
            if (this.messages[i].isBlocking()) {
                return true;
            }
        }

        return false;
    }

    public final void setDefaultSource(char[] defaultSource, String defaultSourceName) {
        this.defaultSource = defaultSource;
        this.defaultSourceName = defaultSourceName;
    }
}
