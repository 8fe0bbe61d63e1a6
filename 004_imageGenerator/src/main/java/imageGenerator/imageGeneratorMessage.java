/*
 * Base for the generator's messages, which are unchecked exceptions: a subclass supplies its
 * template table through getMessages, and messageIndex and messageArgs pick and fill one template
 * in getFormattedMessage. By default a message is blocking, an error rather than a warning, and
 * carries no source range, and subclasses may override each of these.
 */
package imageGenerator;

public abstract class imageGeneratorMessage extends RuntimeException {

    public int messageIndex;
    public String[] messageArgs;

    public final String getFormattedMessage() {
        return formatMessage(this.messageIndex, this.messageArgs, this.getMessages());
    }

    public abstract String[] getMessages();

    public boolean isBlocking() {
        return true;
    }

    public boolean isWarning() {
        return false;
    }

    public String getSeverityLabel() {
        String prefix = null;
        // The label comes out as "WARNING" or "ERROR".
        return (prefix == null ? "" : prefix + " ") + (isWarning() ? "WARNING" : "ERROR");
    }

    public int getStartPosition() {
        // -1 means no position; with it, imageGeneratorMessageLog.formatContext prints no source
        // excerpt when a source is present.
        return -1;
    }

    public int getEndPosition() {
        return -1;
    }

    // Replaces each "\N" in the message template with the N-th parameter
    private static String formatMessage(int index, String[] parameters, String[] messages) {
        char[] message;
        try {
            // An index outside the template table yields "--error--" and no message text.
            message = messages[index].toCharArray();
        } catch (ArrayIndexOutOfBoundsException e) {
            return "--error--";
        }

        int len = message.length;
        int start = 0;

        while (start < len) {
            if (message[start] == '\\') {
                int paramIndex;
                try {
                    // Only the single character after the backslash is read as the argument
                    // number, so at most ten arguments can be addressed; a non-digit gives an
                    // index no argument array reaches, and the lookup below falls back to "??".
                    paramIndex = Integer.parseInt(new String(new char[]{message[start + 1]}));
                } catch (NumberFormatException e) {
                    paramIndex = 999999;
                }

                char[] parameter;
                try {
                    parameter = parameters[paramIndex].toCharArray();
                } catch (ArrayIndexOutOfBoundsException e) {
                    parameter = new char[]{'?', '?'};
                }

                int j = parameter.length;
                char[] output;
                // Splices the argument over the two-character marker: "Internal limits reached
                // (\0)." with argument "42" becomes "Internal limits reached (42)." and is one
                // character shorter.
                System.arraycopy(message, 0, output = new char[len - 2 + j], 0, start);
                System.arraycopy(parameter, 0, output, start, j);
                System.arraycopy(message, start + 2, output, start + j, output.length - start - j);
                len = len - 2 + j;
                // Skipping past the inserted text keeps a backslash inside an argument from being
                // expanded.
                start += j;
                message = output;
                continue;
            }
            ++start;
        }

        // Prefixes the template number, giving "[M0] - ..." for index 0.
        return "[M" + index + "] - " + String.valueOf(message);
    }
}
