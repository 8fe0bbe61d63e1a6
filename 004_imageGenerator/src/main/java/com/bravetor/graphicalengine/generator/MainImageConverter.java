/*
 * Takes an image only when its format is RAW, then builds the writer before reading any pixels, so
 * an unsupported bpp declines the image without reading its data. A missing display extension or
 * undecodable data stops the image with an error, while a null return lets the generator try its
 * next converter.
 */
package com.bravetor.graphicalengine.generator;

import com.bravetor.tool.ui.generator.Image;
import com.bravetor.tool.ui.generator.ImageConverter;
import com.bravetor.tool.ui.generator.MicroUIRawImageGeneratorExtension;

import imageGenerator.ExtensionRegistry;
import imageGenerator.ImageGeneratorException;
import imageGenerator.ImageGeneratorSupport;
import imageGenerator.imageGeneratorByteRawFormat;
import imageGenerator.imageGeneratorPackedRawFormat;
import imageGenerator.imageGeneratorRawFormat;
import imageGenerator.imageGeneratorRawOptions;

import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Converts the images listed with the RAW format: decoded with javax.imageio, written as raw
 * pixels of 1, 2, 4 or 8 bits (imageGeneratorRawFormat) at the same path in the output folder.
 * The bpp, byte order and layouts are the display's, unless the image's options (-bpp,
 * -endianness, -layout, -byte) say otherwise; the pixel values come from the display's
 * MicroUIRawImageGeneratorExtension.
 */
public class MainImageConverter implements ImageConverter {

	@Override
	public OutputFile generate(Image image, File outputFolder) throws IOException {
		// The comparison is exact; ImageEntry upper-cases formats, so "raw" in a list file still
		// matches.
		if (!image.getOutputFormat().equals("RAW")) {
			return null;
		}
		ImageGenerator generator = ImageGenerator.instance;
		imageGeneratorRawOptions options = new imageGeneratorRawOptions();
		options.parseArgs(image.getOptions());
		// Each setting not given in the options falls back to ImageGenerator.instance; without
		// -bpp, generator.getBpp() is used.
		int bpp = options.bpp == null ? generator.getBpp() : ImageGeneratorSupport.toBpp(options.bpp);
		boolean bigEndian = options.endianness == null ? generator.isBigEndianMode()
				: ImageGeneratorSupport.toBigEndian(options.endianness);
		boolean memXY = options.layout == null ? generator.isMemXY() : ImageGeneratorSupport.toColumn(options.layout);
		boolean byteXY = options.byteMode == null ? generator.isByteXY() : ImageGeneratorSupport.toColumn(options.byteMode);
		// Any other depth, such as 16, declines the image with null rather than failing.
		if (bpp != 1 && bpp != 2 && bpp != 4 && bpp != 8) {
			return null;
		}

		List extensions = ExtensionRegistry.find(MicroUIRawImageGeneratorExtension.class);
		// No registered extension is an error for this image, not a decline, since no later
		// converter is tried.
		if (extensions.isEmpty()) {
			throw error(8);
		}
		MicroUIRawImageGeneratorExtension extension = (MicroUIRawImageGeneratorExtension) extensions.get(0);
		// 8 bpp uses the byte writer; 1, 2 and 4 bpp use the packed writer given that bpp.
		imageGeneratorRawFormat format = bpp == 8 ? new imageGeneratorByteRawFormat(extension)
				: new imageGeneratorPackedRawFormat(extension, bpp);

		BufferedImage decoded;
		try (InputStream in = image.getInputData()) {
			// ImageIO.read returns null when no installed reader recognizes the data, which
			// becomes an error below.
			decoded = ImageIO.read(in);
		}
		if (decoded == null) {
			throw error(9);
		}
		// FileOutputStream creates no parent folders, so the image's folder must already exist in
		// the output folder.
		try (OutputStream out = new BufferedOutputStream(
				new FileOutputStream(new File(outputFolder, image.getRelativePath())))) {
			format.write(out, decoded, bigEndian, memXY, byteXY, generator.needsPadding());
		}
		return new OutputFile(image.getRelativePath(), OutputFileType.RESOURCE);
	}

	/**
	 * Builds a non-warning error of the given kind, with no arguments set here.
	 */
	private static ImageGeneratorException error(int code) {
		ImageGeneratorException error = new ImageGeneratorException(false);
		error.kind = code;
		return error;
	}

	@Override
	public String[] getListFileExtensions() {
		return null;
	}
}
