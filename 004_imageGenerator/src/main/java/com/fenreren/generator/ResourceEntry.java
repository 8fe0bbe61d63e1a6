package com.fenreren.generator;

/**
 * A file of the output folder that the application reads as a resource, named by its path there.
 */
public class ResourceEntry {

	private final String path;

	public ResourceEntry(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}
}
