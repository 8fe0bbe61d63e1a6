/*
 * Turns list files into image entries and reads display properties into checked values.
 * createEntries collects the list files and reads each as UTF-8. A line scanner then calls
 * addEntry for each line, which splits out path, format and options, finds the file in the source
 * folders and stores the entry by path in one shared ordered map. List errors are added to the
 * generator's error handler and reading goes on, while a bad property value is thrown. Every
 * method uses the ImageGenerator singleton.
 */
package imageGenerator;

import com.bravetor.graphicalengine.generator.ImageGenerator;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the image generator's list files and properties.
 * <p>
 * A list file names one image a line, by its path in the source folders, then optionally ':' and
 * the output format, then ':' and the options of that image (such as "-bpp 4"):
 * "/images/logo.png:RAW:-bpp 4". Blank lines and lines starting with '#' are skipped.
 * <p>
 * The properties (file given by -propertiesFile) describe the display: endianness (big, little),
 * arch, bpp, pixel (the LCD format), layout and byte (line, column) and alignment.
 */
public final class ImageGeneratorSupport {

	private ImageGeneratorSupport() {
	}

	public static void log(int level, String message) {
		ImageGenerator.instance.log(level, message);
	}

	/**
	 * The images of the settings' list file, else of the list files ending with the list file
	 * suffix in the source folders. Errors are reported to the generator.
	 */
	public static ImageEntry[] createEntries(File[] sourceFolders) {
		ImageGenerator generator = ImageGenerator.instance;
		ImageGeneratorSettings settings = generator.getConfig();
		List lists = new ArrayList();
		// A non-blank listFile setting replaces the suffix search: it is trimmed, and a name that
		// is not an existing file gives error 7 and no images.
		if (settings.listFile != null && settings.listFile.trim().length() > 0) {
			File listFile = new File(settings.listFile.trim());
			if (listFile.isFile()) {
				lists.add(listFile);
			} else {
				generator.getErrorHandler().add(error(7, settings.listFile));
			}
		} else {
			for (File folder : sourceFolders) {
				findLists(folder, settings.listFileSuffix, lists);
			}
		}
		// Keyed by image path, so insertion order is the order in which images are first listed.
		Map entries = new LinkedHashMap();
		for (Object list : lists) {
			readList((File) list, sourceFolders, entries);
		}
		return (ImageEntry[]) entries.values().toArray(new ImageEntry[0]);
	}

	private static void findLists(File folder, String suffix, List lists) {
		// This is null when the folder is not a readable directory, and the folder is then
		// skipped. Sorting by name makes the list order, and so the entry order, repeatable.
		// Subfolders are searched where they sort.
		File[] files = folder.listFiles();
		if (files != null) {
			Arrays.sort(files);
			for (File file : files) {
				if (file.isDirectory()) {
					findLists(file, suffix, lists);
				} else if (file.getName().endsWith(suffix)) {
					lists.add(file);
				}
			}
		}
	}

	private static void readList(File list, final File[] sourceFolders, final Map entries) {
		ImageGenerator generator = ImageGenerator.instance;
		final char[] content;
		try {
			content = new String(Files.readAllBytes(list.toPath()), StandardCharsets.UTF_8).toCharArray();
		} catch (IOException e) {
			// An unreadable list gets error 1 with its path, and the other lists are still read.
			generator.getErrorHandler().add(error(1, list.getPath()));
			return;
		}
		final String name = list.getPath();
		new imageGeneratorLineScanner(content) {
			@Override
			protected void onLine(String line, int start, int end) {
				addEntry(line, start, end, content, name, sourceFolders, entries);
			}
		}.scan();
	}

	private static void addEntry(String line, int start, int end, char[] content, String listName,
			File[] sourceFolders, Map entries) {
		// Splits at the first two colons: "/images/logo.png:RAW:-bpp 4" gives the path, format
		// "RAW" and options "-bpp 4". With one colon the options are empty, and with none the
		// format is empty too.
		int colon = line.indexOf(':');
		String path = (colon < 0 ? line : line.substring(0, colon)).trim();
		String rest = colon < 0 ? "" : line.substring(colon + 1);
		int optionsColon = rest.indexOf(':');
		String format = (optionsColon < 0 ? rest : rest.substring(0, optionsColon)).trim();
		String options = optionsColon < 0 ? "" : rest.substring(optionsColon + 1).trim();

		int pathStart = start;
		while (pathStart < end && Character.isWhitespace(content[pathStart])) {
			++pathStart;
		}
		int lineNumber = 1;
		for (int i = 0; i < start; i++) {
			if (content[i] == '\n' || (content[i] == '\r' && (i + 1 >= content.length || content[i + 1] != '\n'))) {
				++lineNumber;
			}
		}
		int formatStart = colon < 0 ? pathStart : pathStart + colon + 1;
		// Each line has its reporter, which tells whether an error was reported for that image.
		ErrorReporter reporter = new ErrorReporter(ImageGenerator.instance.getErrorHandler(), listName);
		ImageConfiguration configuration = new ImageConfiguration(reporter, new SourceLocation(content, lineNumber),
				pathStart, pathStart + Math.max(path.length() - 1, 0), formatStart, Math.max(end - 1, formatStart));
		reporter.setLocation(content, lineNumber);

		File file = null;
		// The first source folder holding the file wins; an empty path matches none and gets error
		// 6.
		for (File folder : sourceFolders) {
			File candidate = new File(folder, path);
			if (path.length() > 0 && candidate.isFile()) {
				file = candidate;
				break;
			}
		}
		if (file == null) {
			GeneratorException error = configuration.getErrorTemplates()[0];
			error.kind = 6;
			reporter.report(error);
			return;
		}
		// An empty format becomes the literal "", which the exception compares by reference to
		// show "original". "-bpp 4" splits into {"-bpp", "4"}.
		ImageEntry entry = new ImageEntry(configuration, new imageGeneratorImageSource(path, file),
				format.length() == 0 ? "" : format, options.length() == 0 ? new String[0] : options.split("\\s+"));
		// A path listed again with the same format is ignored. With another format the first entry
		// stays, and error 17 names the path and both formats.
		ImageEntry listed = (ImageEntry) entries.get(path);
		if (listed == null) {
			entries.put(path, entry);
		} else if (!listed.getOutputFormat().equals(entry.getOutputFormat())) {
			reporter.report(((ImageGeneratorException) configuration.getErrorTemplates()[1]).withArguments(path,
					listed.getOutputFormat(), entry.getOutputFormat()));
		}
	}

	public static boolean readBigEndian(ImageGenerator generator) {
		return toBigEndian(read(generator, "endianness", "little"));
	}

	public static int readArch(ImageGenerator generator) {
		String value = read(generator, "arch", "0");
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			throw error(5, "arch", value);
		}
	}

	public static int readLcdFormat(ImageGenerator generator) {
		String value = read(generator, "pixel", "0");
		int format = toInt(value, 12);
		// Accepts 0, 2 to 6 and 13 to 15; a value that is not a number gives error 12 through
		// toInt.
		if (format != 0 && (format < 2 || format > 6) && (format < 13 || format > 15)) {
			throw error(12, value);
		}
		return format;
	}

	public static int readAlignment(ImageGenerator generator) {
		String value = read(generator, "alignment", "4");
		int alignment = toInt(value, 15);
		// Requires a power of two from 1 to 512: 6 fails because 6 & 5 is 4, and 8 passes because
		// 8 & 7 is 0.
		if (alignment < 1 || alignment > 512 || (alignment & (alignment - 1)) != 0) {
			throw error(15, value);
		}
		return alignment;
	}

	public static int readBpp(ImageGenerator generator) {
		return toBpp(read(generator, "bpp", "0"));
	}

	public static boolean readMemXY(ImageGenerator generator) {
		return toColumn(read(generator, "layout", "line"));
	}

	public static boolean readByteXY(ImageGenerator generator) {
		return toColumn(read(generator, "byte", "line"));
	}

	/**
	 * "big" or "little" (error 10).
	 */
	public static boolean toBigEndian(String value) {
		if (value.equals("big") || value.equals("little")) {
			return value.equals("big");
		}
		throw error(10, value);
	}

	/**
	 * 0 (custom display), 1, 2, 4, 8, 16, 24 or 32 (error 11).
	 */
	public static int toBpp(String value) {
		int bpp = toInt(value, 11);
		// 12 fails because 12 % 8 is 4; 6 fails because 6 & 5 is 4.
		if (bpp > 8 ? bpp % 8 != 0 || bpp > 32 : (bpp & (bpp - 1)) != 0) {
			throw error(11, value);
		}
		return bpp;
	}

	/**
	 * "column" is true, "line" false (error 13).
	 */
	public static boolean toColumn(String value) {
		if (value.equals("column") || value.equals("line")) {
			return value.equals("column");
		}
		throw error(13, value);
	}

	private static int toInt(String value, int code) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			throw error(code, value);
		}
	}

	private static String read(ImageGenerator generator, String key, String defaultValue) {
		String value = generator.getProperty(key);
		return value == null ? defaultValue : value;
	}

	/**
	 * The error is never a warning; callers either throw it or add it to the error handler.
	 */
	private static ImageGeneratorException error(int code, String... arguments) {
		ImageGeneratorException error = new ImageGeneratorException(false);
		error.kind = code;
		error.arguments = arguments;
		return error;
	}
}
