/*
 * Raw image format for 8 bits per pixel: passes 8 as the bpp to the base format and reports format
 * code 8.
 */
package imageGenerator;

import com.bravetor.tool.ui.generator.MicroUIRawImageGeneratorExtension;

public final class imageGeneratorByteRawFormat extends imageGeneratorRawFormat {
    public imageGeneratorByteRawFormat(MicroUIRawImageGeneratorExtension extension) {
        super(extension, 8);
    }

    @Override
    public final int getFormatCode() {
        return 8;
    }
}
