/*
 * Holds a generator's command line settings: the parse methods fill the public fields from the
 * options they recognize and pass any other option on to ProductOptions, and printUsage lists them
 * before the inherited usage.
 */
package imageGenerator;

import com.fenreren.product.ProductOptions;

import java.io.PrintStream;

/**
 * Settings of a generator, given as command line options.
 */
public class GeneratorSettings extends ProductOptions {

	public String listFile;
	/**
	 * Null until -outputFolder is parsed; AbstractGenerator.prepare and finish skip the cache
	 * while it is null, and trim it before use.
	 */
	public String outputFolder;
	/**
	 * Folders holding the list files and the images they name, separated by File.pathSeparator.
	 */
	public String sourcePath;
	public String propertiesFile;
	/**
	 * Without -noCache, inputs are compared with the cache; with it, every input counts as
	 * modified and no cache is saved.
	 */
	public boolean cacheEnabled = true;

	@Override
	public boolean parseOption(String opt) {
		if (opt.equals("-noCache")) {
			cacheEnabled = false;
			return true;
		}
		return super.parseOption(opt);
	}

	@Override
	public boolean parseOptionWithValue(String opt, String value) {
		if (opt.equals("-listFile")) {
			listFile = value;
		} else if (opt.equals("-outputFolder")) {
			outputFolder = value;
		} else if (opt.equals("-sourcePath")) {
			sourcePath = value;
		} else if (opt.equals("-propertiesFile")) {
			propertiesFile = value;
		} else {
			return super.parseOptionWithValue(opt, value);
		}
		return true;
	}

	@Override
	public void printUsage(PrintStream out) {
		out.print("-sourcePath <folders>\n\tfolders of the list files and images (default: the list file's folder, else the current one)\n"
				+ "-listFile <file>\n\tthe one list file to read\n"
				+ "-propertiesFile <file>\n\tthe display's properties\n"
				+ "-outputFolder <folder>\n\twhere the outputs are written\n"
				+ "-noCache\n\tgenerate every input, keep no cache\n");
		super.printUsage(out);
	}
}
