package com.bravetor.graphicalengine.generator;

import com.bravetor.tool.ui.generator.ImageConverter.OutputFile;
import com.fenreren.generator.ResourceEntry;

/**
 * A converted image listed as a resource.
 */
public class OutputFileResourceEntry extends ResourceEntry {

	public OutputFileResourceEntry(ImageGenerator generator, OutputFile file) {
		super(file.getRelativePath());
	}
}
