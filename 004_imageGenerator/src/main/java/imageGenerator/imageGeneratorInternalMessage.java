/*
 * Message for internal errors with two templates; withParameter picks the first one, sets the
 * number as its only argument and returns the same instance for chaining.
 */
package imageGenerator;

public final class imageGeneratorInternalMessage extends imageGeneratorMessage {
    private static String[] messages = new String[]{
            "Internal limits reached (\\0).",
            "Unsupported feature (\\0)."
    };

    public final imageGeneratorInternalMessage withParameter(int parameter) {
        this.messageIndex = 0;
        this.messageArgs = new String[]{String.valueOf(parameter)};
        return this;
    }

    @Override
    public final String[] getMessages() {
        return messages;
    }
}
