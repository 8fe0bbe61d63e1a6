package com.bravetor.graphicalengine.generator.example;

import com.bravetor.tool.ui.generator.MicroUIRawImageGeneratorExtension;

/**
 * The example display's extension: a gray-level display, a pixel is the color's luminance scaled
 * to bpp bits.
 */
public class GrayDisplayExtension implements MicroUIRawImageGeneratorExtension {

	@Override
	public int convertARGBColorToDisplayColor(int argb, int bpp) {
		int red = (argb >> 16) & 0xff;
		int green = (argb >> 8) & 0xff;
		int blue = argb & 0xff;
		int luminance = (red * 299 + green * 587 + blue * 114) / 1000;
		return (luminance * ((1 << bpp) - 1) + 127) / 255;
	}
}
