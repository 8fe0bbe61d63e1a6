/*
 * Converts a build's image sources into output files, reusing outputs from a previous run when a
 * source is unchanged. generate() clears the per-run maps and reads target properties in
 * initialize(). It then loads the cache info file, which maps each source description to its
 * earlier output and format. Next it groups the discovered ImageConverter extensions by list-file
 * extension, and for each group tries converters on every image entry until one returns an
 * OutputFile. The collected outputs feed a resource list, a linker fragment, an immutables list
 * and a rewritten cache info file, and isOutputFile also reads them.
 */
package com.bravetor.graphicalengine.generator;

import com.bravetor.tool.ui.generator.ImageConverter;
import com.bravetor.tool.ui.generator.ImageConverter.OutputFile;
import com.bravetor.tool.ui.generator.ImageConverter.OutputFileType;

import imageGenerator.ErrorReporter;
import imageGenerator.ExtensionRegistry;
import imageGenerator.GeneratorCache;
import imageGenerator.GeneratorException;
import imageGenerator.GeneratorSettings;
import imageGenerator.ImageConfiguration;
import imageGenerator.ImageEntry;
import imageGenerator.ImageGeneratorCache;
import imageGenerator.ImageGeneratorException;
import imageGenerator.ImageGeneratorSettings;
import imageGenerator.ImageGeneratorSupport;
import imageGenerator.SourceLocation;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Image generator.
 */
public final class ImageGenerator extends com.fenreren.generator.AbstractGenerator {

	/**
	 * Field delimiter of the cache info file, used both when writing it and when splitting it
	 * back, so both sides must agree; it is the platform path separator.
	 */
	private static final String pathSeparator = File.pathSeparator;

	/**
	 * The last created instance.
	 */
	public static ImageGenerator instance;

	/**
	 * Target properties, filled by initialize() before any group runs; memXY and byteXY are read
	 * only when bpp is nonzero and otherwise keep their previous value, false on a new instance.
	 */
	private int bpp;
	private int lcdFormat;
	private int alignment;
	private int arch;
	private boolean isBigEndian;
	private boolean memXY;
	private boolean byteXY;

	/**
	 * Keyed by source description; holds the fourth field of a cache line, or "" when the line has
	 * fewer than four fields.
	 */
	private final Map savedFormats = new HashMap(); // saved output formats, from previous generation
	/**
	 * Keyed by the first field of each cache line; consulted by processGroup to skip regeneration.
	 */
	private final Map cachedOutputFiles = new HashMap(); // output files from previous generation
	/**
	 * Holds the ImageEntry for each source description; writeCacheInfo reads each entry's output
	 * format from it.
	 */
	private final Map convertersByName = new HashMap(); // converters from current generation (by source name)
	/**
	 * Filled by generateWith or by reuse of a cached output; drives all output writing and
	 * isOutputFile.
	 */
	private final Map outputFiles = new HashMap(); // output files from current generation

	/**
	 * Default Constructor
	 */
	public ImageGenerator() {

		// Each construction replaces the static reference, so it points at the most recently
		// created generator.
		instance = this;
	}

	@Override
	public GeneratorCache createCache() {
		return new ImageGeneratorCache();
	}

	@Override
	public com.fenreren.product.ProductInfo createProductInfo() {
		return new ImageGeneratorSettings();
	}

	public ImageGeneratorSettings getConfig() {
		return (ImageGeneratorSettings) super.getSettings();
	}

	@Override
	public void generate() {

		// All four maps are emptied so a generator reused for another run carries no stale
		// entries; the cache file is then read again.
		savedFormats.clear();
		cachedOutputFiles.clear();
		convertersByName.clear();
		outputFiles.clear();

		try {

			// Initialize the generator and return if fails
			if (!initialize()) {
				// initialize() has already recorded the cause in errors.
				return;
			}

			prepare();

			// Load output file info from saved cache
			ImageGenerator self = this;
			if (isCacheEnabled()) {

				File file = self.getCacheInfoFile();

				try {

					// If the cache info file does not exist, FileReader throws an IOException, so
					// a first run only logs and continues with empty caches, and every source is
					// regenerated.
					try (BufferedReader reader = new BufferedReader(new FileReader(file))) {

						String line;
						while ((line = reader.readLine()) != null) {
							// A line "a.png:out/a.bin:RESOURCE:fmt" split on ":" gives four
							// fields; the first is the map key for both caches.
							String[] elements = line.split(pathSeparator);
							CachedOutputFile outputFile = new CachedOutputFile(self, elements);
							self.cachedOutputFiles.put(elements[0], outputFile);
							// A three-field line stores "", so the format check in processGroup
							// then forces regeneration unless the entry's format is also "".
							String format = (elements.length > 3) ? (elements[3]) : "";
							self.savedFormats.put(elements[0], format);
						}
					}

				} catch (IOException e) {
					// A read failure is only logged; entries loaded before the failure stay in the
					// caches.
					self.log(1, "Cannot read image cache information file" + file + " " + e.toString());
				}
			}

			ImageGenerator self1 = this;

			// Collect image converters
			ExtensionRegistry.reset();
			// mainConverter is placed first in every group; processAllConverter closes the single
			// group and the default group.
			MainImageConverter mainConverter = new MainImageConverter();
			FinalImageConverter processAllConverter = new FinalImageConverter();
			// The registry is reset before the lookup so the converter list is gathered afresh for
			// this run.
			List converters = ExtensionRegistry.find(ImageConverter.class);
			ConverterGroup[] groups;
			String list = (((GeneratorSettings) self1.settings).listFile);
			// A nonblank listFile puts every converter into one group; otherwise converters are
			// split by their list-file extensions.
			if (list != null && list.trim().length() > 0) {

				// A list file is set: all converters go in one group
				groups = singleGroup(converters, mainConverter, processAllConverter);
			} else {
				groups = self1.splitGroups(converters, mainConverter, processAllConverter);
			}

			// Groups run in array order, and each one changes listFileSuffix before its sources
			// are read.
			for (ConverterGroup group : groups) {
				processGroup(group);
			}

			// Errors from any group stop the run before output lists and cache info are written,
			// so the previous cache file stays as it was.
			if (this.errors.hasErrors()) {
				return;
			}

			// Copy the output elements to an array
			OutputFile[] outputArray = (OutputFile[]) outputFiles.values().toArray(new OutputFile[0]);

			ImageGenerator self2 = this;
			String destdir;
			// Output lists are written only when at least one output exists and an output folder
			// is set; the cache info file is written regardless.
			if (outputArray != null && outputArray.length != 0 && (destdir = ((GeneratorSettings) self2.settings).outputFolder) != null) {


				// For arch 8 and above the resource list is written with the configured alignment.
				if (self2.arch >= 8) {
					com.fenreren.generator.ResourceEntry[] pack = self2.toResourceEntries(outputArray);
					self2.writeResourceList(pack, "generated_images", self2.alignment);
				} else {
					self2.writeResourceList(self2.toResourceEntries(outputArray), "generated_images");
				}

				self2.writeLscFragment(outputArray, destdir);
				self2.writeImmutablesList(outputArray, destdir);
			}

			this.writeCacheInfo();
			finish();

		} catch (Throwable e) {
			// Any Throwable is printed and recorded as an unexpected error; finish() is then
			// skipped.
			e.printStackTrace();
			this.errors.add(new ImageGeneratorException().unexpectedError());
		}
	}

	/**
	 * Writes one line per current output: key, relative path, type and the entry's output format,
	 * joined by pathSeparator, which is the layout generate() parses back. Every key in
	 * outputFiles was first stored in convertersByName by processGroup, so the entry lookup finds
	 * a value.
	 */
	private void writeCacheInfo() {

		if (isCacheEnabled()) {

			File file = getCacheInfoFile();

			try {

				// FileWriter truncates the file, so sources that produced no output this run drop
				// out of the cache and are regenerated next time.
				try (BufferedWriter writer = new BufferedWriter(new FileWriter(file))) {
					for (Iterator i = outputFiles.keySet().iterator(); i.hasNext();) {
						String key = (String) i.next();
						writer.write(key);
						writer.write(pathSeparator);
						OutputFile outputFile = (OutputFile) outputFiles.get(key);
						writer.write(outputFile.getRelativePath());
						writer.write(pathSeparator);
						writer.write(outputFile.getType().toString());
						writer.write(pathSeparator);
						writer.write(((ImageEntry) convertersByName.get(key)).getOutputFormat());
						writer.newLine();
					}
				}

			} catch (IOException e) {
				log(1, "Cannot create image cache information file " + e.toString());
			}
		}
	}

	/**
	 * The cache file lives inside the output folder, so removing that folder also removes the
	 * cache and forces full regeneration.
	 */
	private File getCacheInfoFile() {

		File buildDirectory = new File(((ImageGeneratorSettings) super.getSettings()).outputFolder);

		return new File(buildDirectory, "image_cache_info");
	}

	private void processGroup(ConverterGroup group) {

		// When this is true, every entry is regenerated whatever its cache state.
		boolean processAll = mustProcessAll();
		List groupConverters = group.getConverters();

		((ImageGeneratorSettings) super.getSettings()).listFileSuffix = "." + group.getName();

		ImageConfiguration configuration;
		// Entries are rebuilt for each group after the suffix is set to "." plus the group name,
		// e.g. ".images.list" for the default group, or "." for the single unnamed group.
		ImageEntry converters[] = ImageGeneratorSupport.createEntries(getImageSources());

		for (ImageEntry converterD : converters) {

			String sourceDescription = converterD.getSourceDescription();
			// A later group seeing the same source description replaces the earlier entry.
			convertersByName.put(sourceDescription, converterD);
			ImageGeneratorSupport.log(1, "Converting " + sourceDescription);

			configuration = converterD.getConfiguration();
			ErrorReporter reporter = configuration.getErrorReporter();

			recordInput(sourceDescription, converterD.getInputData());

			// Find relevant cached file info (may have been successfully
			// generated)
			OutputFile cachedOutputFile = (OutputFile) cachedOutputFiles.get(sourceDescription);
			// Only regenerate if all converters are processed, the source
			// has been modified, cached output is absent or output format has changed
			if (processAll || isModified(sourceDescription) || cachedOutputFile == null
					|| !converterD.getOutputFormat().equals(savedFormats.get(sourceDescription))) {

				// Regeneration happens when all must be processed, the source changed, no cached
				// output exists, or the format differs, e.g. saved "A" against current "B";
				// otherwise the cached output is reused unchanged.
				if (!generateWith(converterD, groupConverters)) {

					// A missing output is reported only when the entry expects one and no error
					// has already been reported for it.
					if (converterD.hasOutputFormat() && !reporter.hasErrors()) {

						// No converter produced an output: report it
						GeneratorException[] configurationParts = configuration.getErrorTemplates();

						SourceLocation configurationPart = configuration.getLocation();
						// The report points at the configuration's own source location.
						reporter.setLocation(configurationPart.getSource(), configurationPart.getLine());

						// The second error template is used and given kind 16 before being
						// reported.
						ImageGeneratorException configPart = (ImageGeneratorException) configurationParts[1];
						configPart.kind = 16;
						reporter.report(configPart);
					}
				}

			} else {
				// Reuse cached output
				outputFiles.put(sourceDescription, cachedOutputFile);
			}
		}
	}

	@Override
	protected void collectProperties(Map properties) {

		// The superclass properties go in first; the target values are added as strings and
		// replace any entries with the same keys.
		super.collectProperties(properties);

		properties.put("isBigEndian", Boolean.toString(isBigEndian));
		properties.put("arch", Integer.toString(arch));
		properties.put("bpp", Integer.toString(bpp));
		properties.put("lcdFormat", Integer.toString(lcdFormat));
		properties.put("alignment", Integer.toString(alignment));
		properties.put("memXY", Boolean.toString(memXY));
		properties.put("byteXY", Boolean.toString(byteXY));
	}

	// Build a single group from all the converters
	private static ConverterGroup[] singleGroup(List converters, ImageConverter converterA,
			ImageConverter setBatchSizeConverter) {

		// The group has an empty name, so processGroup sets the suffix to ".".
		ConverterGroup group = new ConverterGroup("");
		group.add(converterA);

		for (Iterator k = converters.iterator(); k.hasNext();) {
			ImageConverter converter = (ImageConverter) k.next();

			group.add(converter);
		}

		group.add(setBatchSizeConverter);

		return new ConverterGroup[]{group};
	}

	// split converters with distinct list file extensions into different groups
	private ConverterGroup[] splitGroups(List converters, ImageConverter converterA,
			ImageConverter setBatchSizeConverter) {

		// The prefix depends on the suffix current before any group runs: a converter listing
		// extension "foo" joins group "foo", or "externfoo" when the suffix does not end with
		// "images.list".
		boolean usesImagesList = usesImagesList();
		String prefix = usesImagesList ? "" : "extern";
		String groupName = usesImagesList ? "images.list" : "externimages.list";

		// Start with the default group
		ConverterGroup defaultGroup = new ConverterGroup(groupName);
		defaultGroup.add(converterA);

		// Distribute converters into groups depending on list extension
		ArrayList groups = new ArrayList();

		for (Iterator k = converters.iterator(); k.hasNext();) {

			ImageConverter converter = (ImageConverter) k.next();
			// A converter that yields no usable extension joins the default group.
			if (addToGroups(converter, groups, converterA, prefix)) {
				// No extension found
				defaultGroup.add(converter);
			}
		}

		defaultGroup.add(setBatchSizeConverter);
		// The default group is appended after all extension groups, so it is processed after them.
		groups.add(defaultGroup);

		// Add a group with the default group's converters when the list file is not an images list
		if (!usesImagesList) {

			// This extra group copies the default group's converters in order and runs after it.
			ConverterGroup combinedGroup = new ConverterGroup("imagesext.list");
			for (Iterator k = defaultGroup.getConverters().iterator(); k.hasNext();) {

				ImageConverter converter = (ImageConverter) k.next();
				combinedGroup.add(converter);
			}
			groups.add(combinedGroup);
		}

		// Build array and return it
		ConverterGroup[] result = (ConverterGroup[]) groups.toArray(new ConverterGroup[0]);
		return result;
	}

	private boolean usesImagesList() {

		String listFileOption = ((ImageGeneratorSettings) super.getSettings()).listFileSuffix;
		return listFileOption.endsWith("images.list");
	}

	private boolean addToGroups(ImageConverter converter, ArrayList groups, ImageConverter converterA,
			String namePrefix) {

		// Returns true when no extension placed the converter anywhere. A converter with several
		// extensions joins each matching group, and a newly created group gets converterA first.
		boolean defaultGroup = true;
		String[] extensions = converter.getListFileExtensions();
		if (extensions != null) {

			for (String listExtension : extensions) {

				String extension = toExtension(listExtension);
				if (extension != null) {

					ConverterGroup group = null;

					for (Iterator i = groups.iterator(); i.hasNext();) {
						ConverterGroup testGroup = (ConverterGroup) i.next();
						if (testGroup.getName().equals(namePrefix + extension)) {
							group = testGroup;
							break;
						}
					}

					if (group == null) {
						group = new ConverterGroup(namePrefix + extension);
						group.add(converterA);
						groups.add(group);
					}
					group.add(converter);
					defaultGroup = false;
				}
			}
		}
		return defaultGroup;
	}

	/**
	 * Trims, strips one leading dot and maps an empty result to null: " .png " gives "png", while
	 * "." or "" gives null, the latter through the caught exception from charAt on an empty
	 * string.
	 */
	private static String toExtension(String extension) {

		if (extension != null) {
			try {
				String result = extension.trim();
				if ('.' == result.charAt(0)) {
					result = result.substring(1);
				}
				if (result.length() <= 0) {
					result = null;
				}
				return result;
			} catch (Exception e) {
				// Ignore
			}
		}
		return null;
	}

	private boolean initialize() {

		try {
			// Properties are parsed first because each read below takes this generator as its
			// source.
			parseProperties();

			isBigEndian = ImageGeneratorSupport.readBigEndian(this);

			arch = ImageGeneratorSupport.readArch(this);

			lcdFormat = ImageGeneratorSupport.readLcdFormat(this);

			this.alignment = ImageGeneratorSupport.readAlignment(this);

			this.bpp = ImageGeneratorSupport.readBpp(this);

			if (bpp != 0) {
				memXY = ImageGeneratorSupport.readMemXY(this);
				byteXY = ImageGeneratorSupport.readByteXY(this);
			}

			// Make sure the output folder exists
			ImageGeneratorSupport.log(8, "check output folder");
			String outputFolder = ((ImageGeneratorSettings) super.getSettings()).outputFolder;
			try {

				// A null folder makes trim() throw, which becomes a kind 14 error with argument
				// "null". A false return from mkdirs is not reported here.
				outputFolder = outputFolder.trim();
				File outputDir = new File(outputFolder);
				outputDir.mkdirs();

			} catch (Throwable t) {

				ImageGeneratorException error = new ImageGeneratorException(false);
				error.kind = 14;
				error.arguments = new String[]{outputFolder == null ? "null" : outputFolder};
				throw error;
			}

			// Errors recorded by the property reads also stop the run.
			if (this.errors.hasErrors()) {
				return false;
			}

			return true;

		} catch (ImageGeneratorException e) {
			this.errors.add(e);
			return false;
		}
	}

	// Tries the group's converters until one generates the image
	private boolean generateWith(ImageEntry image, List groupConverters) {

		// Returns true only when a converter produced an output; the first such converter wins and
		// the rest are not tried.
		boolean generated = false;
		File outputFolder = new File(((ImageGeneratorSettings) super.getSettings()).outputFolder);
		try {
			// The parent directory of the expected output is created before any converter writes.
			new File(outputFolder, image.getRelativePath()).getParentFile().mkdirs();
			for (Iterator i = groupConverters.iterator(); i.hasNext();) {
				ImageConverter converter = (ImageConverter) i.next();
				OutputFile outputFile;
				// Entries already marked converted are skipped, and a converter returning null
				// passes the entry to the next one.
				if (!image.isConverted() && (outputFile = converter.generate(image, outputFolder)) != null) {
					outputFiles.put(image.getSourceDescription(), outputFile);
					image.setConverted();
					generated = true;
					break;
				}
			}
		} catch (IOException e) {
			// An IOException becomes an error carrying the output's absolute path, and the method
			// returns false.
			this.errors.add(new ImageGeneratorException()
					.withPath(new File(outputFolder, image.getRelativePath()).getAbsolutePath()));
		} catch (ImageGeneratorException e) {
			this.errors.add(e);
		}
		return generated;
	}

	@Override
	protected GeneratorException newErrorResult(boolean errorIsFatal) {

		// The flag is ignored; the returned error is always built with false.
		return new ImageGeneratorException(false);
	}

	@Override
	protected boolean isGeneratorFile(File file) {

		// Files whose names start with one of the three prefixes count as generator files.
		String fileName = file.getName();
		if ((!fileName.startsWith("imageGenerator") && !fileName.startsWith("imagegenerator")
				&& !fileName.startsWith("imageio-"))) {

			return false;
		}
		return true;
	}

	@Override
	protected boolean isOutputFile(File file) {

		String fileName = file.getName();
		// Besides the superclass's files, names starting with "image_cache_info" count, and
		// "generated_images" names count only when outputs exist; any other file must equal one
		// output's path under the output folder, compared with File.equals.
		if (super.isOutputFile(file)) {
			return true;
		}
		if ((!fileName.startsWith("generated_images") || outputFiles.isEmpty()) && !fileName.startsWith("image_cache_info")) {

			// Check whether the file is one of the generated output files
			File cachedOutputFile = file;

			String outputFolder = ((ImageGeneratorSettings) super.getSettings()).outputFolder;

			boolean outputFound = false;
			for (Iterator i = outputFiles.keySet().iterator(); i.hasNext();) {
				String key = (String) i.next();
				OutputFile outputFile = (OutputFile) outputFiles.get(key);
				File toBeGeneratedFile = new File(outputFolder, outputFile.getRelativePath());
				if (toBeGeneratedFile.equals(cachedOutputFile)) {
					outputFound = true;
					break;
				}
			}

			return outputFound;

		} else {
			return true;
		}
	}

	public int getBpp() {
		return this.bpp;
	}

	public int getLcdFormat() {
		return this.lcdFormat;
	}

	public int getAlignment() {
		return this.alignment;
	}

	public boolean isBigEndianMode() {
		return this.isBigEndian;
	}

	public boolean isByteXY() {
		return this.byteXY;
	}

	public boolean isMemXY() {
		return this.memXY;
	}

	/**
	 * Return true if memXY is not set and the LCD format is 4
	 * @return true if memXY is not set and the LCD format is 4
	 */
	public boolean needsPadding() {

		ImageGenerator self = this;
		// Padding is needed only for LCD format 4 when memXY is false.
		return !self.memXY && this.lcdFormat == 4;
	}

	@Override
	public GeneratorSettings getSettings() {
		return (ImageGeneratorSettings) super.getSettings();
	}

	@Override
	public com.fenreren.product.ProductInfo getProductInfoView() {
		return (ImageGeneratorSettings) super.getSettings();
	}

	private com.fenreren.generator.ResourceEntry[] toResourceEntries(OutputFile[] outputFiles) {

		List result = new ArrayList();

		for (OutputFile file : outputFiles) {
			// Only RESOURCE outputs become resource entries; IMMUTABLE ones go to the immutables
			// list.
			if (OutputFileType.RESOURCE == file.getType()) {
				result.add(new OutputFileResourceEntry(this, file));
			}
		}

		return (com.fenreren.generator.ResourceEntry[]) result.toArray(new com.fenreren.generator.ResourceEntry[0]);
	}

	private void writeLscFragment(OutputFile[] outputFiles, String outputDirectory) {

		// Written in ISO-8859-1 ("8859_1") as an XML fragment: one section, then a padding and
		// sectionRef pair for each resource.
		File output = new File(outputDirectory, "generated_images.lscf");

		try {

			try (BufferedWriter writer = new BufferedWriter(
					new OutputStreamWriter(new FileOutputStream(output), "8859_1"))) {

				writer.write("<lscFragment>");
				writer.newLine();

				// Add the image section
				writer.write(
						"<defSection name=\".rodata.images\" start=\"0\" end=\"0x7fffffff\" align=\"" + alignment + "\"/>");
				writer.newLine();

				// Add image data to layout
				writer.write("<memoryLayout ranges=\".rodata.images\" image=\"true\">");
				writer.newLine();

				for (int i = 0; i < outputFiles.length; i++) {

					OutputFile outputFile = outputFiles[i];
					if (OutputFileType.RESOURCE == outputFile.getType()) {

						String resourcePath = outputFile.getRelativePath();
						// One leading slash is dropped so the symbol does not start with a
						// separator.
						if (resourcePath.startsWith("/")) {
							resourcePath = resourcePath.substring(1);
						}
						// Underscores are escaped to "_1" before separators become "_", so
						// "img/a_b.bin" gives "_java_rodata_resource_java_Pimg_a_1b.bin";
						// reversing the order would escape the separator underscores too.
						String resourceName = "_java_rodata_resource_java_P"
								+ resourcePath.replace("_", "_1").replace("/", "_").replace("\\", "_");

						// Add padding
						writer.write("<padding align=\"" + alignment + "\"/>\n");

						writer.write("<sectionRef name=\"*\" symbol=\"");
						writer.write(resourceName);
						writer.write("\"/>");
						writer.newLine();
					}
				}

				writer.write("</memoryLayout>");
				writer.newLine();
				writer.write("</lscFragment>");
				writer.flush();

			}

		} catch (Throwable e) {
			// Any failure is recorded against the output directory, and the fragment may be left
			// partly written.
			this.errors.add(new GeneratorException().withPath(outputDirectory));
		}
	}

	private void writeImmutablesList(OutputFile[] outputFiles, String outputDirectory) {

		// Holds one relative path per line for IMMUTABLE outputs only.
		String fileName = outputDirectory + File.separator + "generated_images.immutables.list";

		try {

			try (FileWriter writer = new FileWriter(fileName)) {
				try (BufferedWriter buffwriter = new BufferedWriter(writer)) {
					try (PrintWriter printwriter = new PrintWriter(buffwriter)) {

						for (OutputFile outputFile : outputFiles) {
							if (OutputFileType.IMMUTABLE == outputFile.getType()) {
								String resourcePath = outputFile.getRelativePath();
								// Backslashes become "/" before the leading-slash check; an empty
								// path throws from charAt and is recorded as an error for this
								// file.
								resourcePath = resourcePath.replace('\\', '/');
								if (resourcePath.charAt(0) == '/') {
									resourcePath = resourcePath.substring(1);
								}

								printwriter.println(resourcePath);
							}
						}
					}
				}
			}

		} catch (Exception e) {
			errors.add(new GeneratorException().withPath(fileName));
		}
	}
}
