package com.bravetor.graphicalengine.generator;

import com.bravetor.tool.ui.generator.ImageConverter.OutputFile;
import com.bravetor.tool.ui.generator.ImageConverter.OutputFileType;

/**
 * An output file of the last run, read from a line of the image cache information file: source,
 * relative path, type and output format.
 */
public class CachedOutputFile extends OutputFile {

	public CachedOutputFile(ImageGenerator generator, String[] elements) {
		super(elements[1], OutputFileType.valueOf(elements[2]));
	}
}
