/*
 * Parses command-line options for raw image output: each of its seven flags stores its value in
 * the matching field and returns true. Values are kept as raw strings, with no checking done here.
 * Any other option goes to the inherited ProductOptions parser.
 */
package imageGenerator;

public class imageGeneratorRawOptions extends com.fenreren.product.ProductOptions {
    public String endianness;
    public String architecture;
    public String bpp;
    public String pixelFormat;
    public String layout;
    public String byteMode;
    public String alignment;

    @Override
    public final boolean parseOptionWithValue(String option, String value) {
        if (option.equals("-endianness")) {
            this.endianness = value;
            return true;
        } else if (option.equals("-arch")) {
            this.architecture = value;
            return true;
        } else if (option.equals("-bpp")) {
            this.bpp = value;
            return true;
        } else if (option.equals("-pixel")) {
            this.pixelFormat = value;
            return true;
        } else if (option.equals("-layout")) {
            this.layout = value;
            return true;
        } else if (option.equals("-byte")) {
            this.byteMode = value;
            return true;
        } else if (option.equals("-alignment")) {
            this.alignment = value;
            return true;
        } else {
            // Whatever the base parser does with the option, this method reports it as not
            // handled.
            super.parseOptionWithValue(option, value);
            return false;
        }
    }
}
