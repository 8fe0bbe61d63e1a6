package com.bravetor.graphicalengine.generator.example;

import com.bravetor.graphicalengine.generator.ImageGenerator;

import java.io.File;
import java.util.Arrays;

/**
 * Runs the image generator on its command line, then prints the files of the output folder.
 */
public class ImageGeneratorExample {

	public static void main(String[] args) {
		ImageGenerator generator = new ImageGenerator();
		// Exits with status 1 after printing the errors, if any.
		generator.run(args);
		String outputFolder = generator.getSettings().outputFolder;
		if (outputFolder != null) {
			print(new File(outputFolder));
		}
	}

	private static void print(File folder) {
		File[] files = folder.listFiles();
		if (files != null) {
			Arrays.sort(files);
			for (File file : files) {
				if (file.isDirectory()) {
					print(file);
				} else {
					System.out.println("written: " + file.getPath() + " (" + file.length() + " bytes)");
				}
			}
		}
	}
}
