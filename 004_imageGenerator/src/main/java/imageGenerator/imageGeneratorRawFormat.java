package imageGenerator;

import com.bravetor.tool.ui.generator.MicroUIRawImageGeneratorExtension;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Raw image of 1, 2, 4 or 8 bits a pixel, the values given by the display's extension. Written as
 * an 8-byte header (width, height, format code, layout flags, stride: 16-bit values in the byte
 * order asked) then the pixels, line after line, each line taking stride bytes.
 */
public abstract class imageGeneratorRawFormat {
    public final int bpp;
    private final MicroUIRawImageGeneratorExtension extension;

    public imageGeneratorRawFormat(MicroUIRawImageGeneratorExtension extension, int bpp) {
        this.extension = extension;
        this.bpp = bpp;
    }

    public abstract int getFormatCode();

    /**
     * @param memXY lines are columns (else rows).
     * @param byteXY a byte holds one pixel of each of 8/bpp successive lines (else 8/bpp successive
     *            pixels of one line).
     * @param bigEndian 16-bit values high byte first, and the first pixel in the high bits of a byte.
     * @param padding each line is padded to a multiple of 4 bytes.
     */
    public final void write(OutputStream out, BufferedImage image, boolean bigEndian, boolean memXY, boolean byteXY,
            boolean padding) throws IOException {
        int width = image.getWidth();
        int height = image.getHeight();
        int lineLength = memXY ? height : width;
        int lineCount = memXY ? width : height;
        int perByte = 8 / bpp;
        int stride = byteXY ? lineLength : (lineLength * bpp + 7) / 8;
        int rows = byteXY ? (lineCount + perByte - 1) / perByte : lineCount;
        if (padding) {
            stride = (stride + 3) & ~3;
        }
        writeShort(out, width, bigEndian);
        writeShort(out, height, bigEndian);
        out.write(getFormatCode());
        out.write((memXY ? 1 : 0) | (byteXY ? 2 : 0));
        writeShort(out, stride, bigEndian);
        int mask = (1 << bpp) - 1;
        for (int row = 0; row < rows; row++) {
            byte[] bytes = new byte[stride];
            for (int j = 0; j < stride; j++) {
                int value = 0;
                for (int k = 0; k < perByte; k++) {
                    int line = byteXY ? row * perByte + k : row;
                    int index = byteXY ? j : j * perByte + k;
                    if (line < lineCount && index < lineLength) {
                        int argb = memXY ? image.getRGB(line, index) : image.getRGB(index, line);
                        int pixel = extension.convertARGBColorToDisplayColor(argb, bpp) & mask;
                        value |= pixel << (bigEndian ? 8 - (k + 1) * bpp : k * bpp);
                    }
                }
                bytes[j] = (byte) value;
            }
            out.write(bytes);
        }
    }

    private static void writeShort(OutputStream out, int value, boolean bigEndian) throws IOException {
        out.write(bigEndian ? value >> 8 : value);
        out.write(bigEndian ? value : value >> 8);
    }
}
