/*
 * Raw image format for pixels smaller than a byte: the bpp given to the constructor goes to the
 * base format, and getFormatCode maps 1, 2 and 4 bpp to codes 12, 11 and 7.
 */
package imageGenerator;

import com.bravetor.tool.ui.generator.MicroUIRawImageGeneratorExtension;

public final class imageGeneratorPackedRawFormat extends imageGeneratorRawFormat {
    public imageGeneratorPackedRawFormat(MicroUIRawImageGeneratorExtension extension, int bpp) {
        super(extension, bpp);
    }

    @Override
    public final int getFormatCode() {
        switch(bpp) {
            case 1:
                return 12;
            case 2:
                return 11;
            case 4:
                return 7;
            default:
                // Any other bpp has no code here and throws a RuntimeException with no message.
                throw new RuntimeException();
        }
    }
}
