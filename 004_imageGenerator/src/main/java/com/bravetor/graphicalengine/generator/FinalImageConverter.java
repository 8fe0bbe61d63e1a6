/*
 * Copies an image listed without output format, byte for byte, to its relative path in the output
 * folder and reports it as a resource; images with any format are left to other converters.
 */
package com.bravetor.graphicalengine.generator;

import com.bravetor.tool.ui.generator.Image;
import com.bravetor.tool.ui.generator.ImageConverter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The last converter tried: an image listed without output format is copied as it is.
 */
public class FinalImageConverter implements ImageConverter {

	@Override
	public OutputFile generate(Image image, File outputFolder) throws IOException {
		// Any listed format, RAW included, makes this converter decline by returning null.
		if (image.getOutputFormat().length() != 0) {
			return null;
		}
		try (InputStream in = image.getInputData()) {
			// REPLACE_EXISTING lets a rerun overwrite the copy of the last run instead of failing
			// on it.
			Files.copy(in, new File(outputFolder, image.getRelativePath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		return new OutputFile(image.getRelativePath(), OutputFileType.RESOURCE);
	}

	@Override
	public String[] getListFileExtensions() {
		return null;
	}
}
