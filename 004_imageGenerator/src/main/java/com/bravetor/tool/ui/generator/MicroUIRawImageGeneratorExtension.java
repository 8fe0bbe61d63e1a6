package com.bravetor.tool.ui.generator;

/**
 * The display's part in writing raw images: the pixel value the display stores for a color.
 */
public interface MicroUIRawImageGeneratorExtension {

	/**
	 * @param argb a color, 8 bits each of alpha, red, green and blue.
	 * @param bpp the bits a pixel takes.
	 * @return the pixel value, in the low bpp bits.
	 */
	int convertARGBColorToDisplayColor(int argb, int bpp);
}
