package com.bravetor.tool.ui.generator;

import java.io.BufferedInputStream;

/**
 * An image to convert, as listed: its data, output format and options.
 */
public interface Image {

	BufferedInputStream getInputData();

	String[] getOptions();

	String getOutputFormat();

	String getRelativePath();

	String getName();
}
