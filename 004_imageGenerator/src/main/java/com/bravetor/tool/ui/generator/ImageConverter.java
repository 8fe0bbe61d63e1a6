package com.bravetor.tool.ui.generator;

import java.io.File;
import java.io.IOException;

/**
 * Converts listed images into files of the output folder. The generator tries its converters in
 * turn; the first one that returns an output file has converted the image.
 */
public interface ImageConverter {

	/**
	 * Where an output file goes: linked as a resource or listed as an immutable.
	 */
	enum OutputFileType {
		RESOURCE, IMMUTABLE
	}

	/**
	 * A file written in the output folder, named by its path there.
	 */
	class OutputFile {

		private final String relativePath;
		private final OutputFileType type;

		public OutputFile(String relativePath, OutputFileType type) {
			this.relativePath = relativePath;
			this.type = type;
		}

		public String getRelativePath() {
			return relativePath;
		}

		public OutputFileType getType() {
			return type;
		}
	}

	/**
	 * @return the output file written, or null when this converter does not take the image.
	 */
	OutputFile generate(Image image, File outputFolder) throws IOException;

	/**
	 * @return the extensions of the list files this converter reads (such as "fonts.list"), or null
	 *         for the images lists.
	 */
	String[] getListFileExtensions();
}
