package com.bravetor.graphicalengine.generator;

import com.bravetor.tool.ui.generator.ImageConverter;

import java.util.ArrayList;
import java.util.List;

/**
 * The converters tried, in order, on the images of the list files named after the group.
 */
public class ConverterGroup {

	private final String name;
	private final List converters = new ArrayList();

	public ConverterGroup(String name) {
		this.name = name;
	}

	public void add(ImageConverter converter) {
		converters.add(converter);
	}

	public List getConverters() {
		return converters;
	}

	public String getName() {
		return name;
	}
}
