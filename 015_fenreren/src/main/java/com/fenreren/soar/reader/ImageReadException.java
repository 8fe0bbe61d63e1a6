package com.fenreren.soar.reader;

/**
 * A SOAR image file could not be read.
 */
public class ImageReadException extends Exception {

	private static final long serialVersionUID = 1L;

	public ImageReadException(String message) {
		super(message);
	}
}
