package imageGenerator;

/**
 * Texts of the errors every generator reports; tool messages extend the table from index 8.
 */
public class imageGeneratorBaseMessages {
    protected static String[] getBaseMessages() {
        String[] messages = new String[8];
        messages[0] = "Unexpected error.";
        messages[1] = "Cannot read file '\\0'.";
        messages[2] = "Cannot write file '\\0'.";
        messages[3] = "Invalid line in list file: '\\0'.";
        messages[4] = "Cannot read properties file '\\0'.";
        messages[5] = "Specified value of '\\0' is invalid: '\\1'.";
        messages[6] = "Invalid path";
        messages[7] = "List file not found: '\\0'.";
        return messages;
    }
}
