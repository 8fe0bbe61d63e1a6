/*
 * Builds the tool's 19-entry error template table: it copies the first eight base messages,
 * replaces entry 6 with an image-path message, and fills entries 8 to 18 with the tool's own
 * errors. Markers such as \0 are filled by imageGeneratorMessage's formatter from the message's
 * arguments.
 */
package imageGenerator;

public final class imageGeneratorToolMessages extends imageGeneratorBaseMessages {
    protected static String[] getErrorMessages() {
        String[] baseMessages = imageGeneratorBaseMessages.getBaseMessages();
        String[] messages = new String[19];
        // Needs at least eight base messages, otherwise arraycopy throws
        // IndexOutOfBoundsException.
        System.arraycopy(baseMessages, 0, messages, 0, 8);
        messages[6] = "Invalid image path";
        messages[8] = "A MicroUIRawImageGeneratorExtension implementation is required to generate the MicroUI raw image.";
        messages[9] = "Cannot read the image file.";
        // The Java literal '\\0' is the two characters backslash and 0, the formatter's marker for
        // the first argument.
        messages[10] = "Specified endianness is invalid: '\\0'. Valid values are 'big' and 'little'.";
        messages[11] = "Specified bpp is invalid: '\\0'. Valid values are 0 (custom display), 1, 2, 4, 8, 16, 24 and 32.";
        messages[12] = "Specified LCD format is invalid: '\\0'. Valid values are 0 (custom display), 2 (ARGB8888), 3 (RGB888), 4 (RGB565), 5 (ARGB1555), 6 (ARGB4444), 13 (C4), 14 (C2) and 15 (C1).";
        messages[13] = "Specified layout is invalid: '\\0'. Valid values are 'line' and 'column'.";
        messages[14] = "Invalid output folder: not specified or cannot access to it: \\0";
        messages[15] = "Specified alignment is invalid: '\\0'. Valid values are '1, 2, 4, 8, 16, 32, 64, 128, 256, 512'.";
        messages[16] = "Cannot convert image in specified format (verify image input and output formats)";
        // Uses three arguments, placed in the order \0, \1, \2.
        messages[17] = "File '\\0' is listed at least two times with two differents output format: '\\1' and '\\2'.";
        // \1 appears before \0 here; the digits are argument positions, not the order in which
        // they appear in the text.
        messages[18] = "Stride value '\\1' specified in Image Generator plugin cannot be used to encode the image (check memory alignment; default stride is '\\0').";
        return messages;
    }
}
