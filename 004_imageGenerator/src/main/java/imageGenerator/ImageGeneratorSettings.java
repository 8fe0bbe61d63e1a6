package imageGenerator;

import com.fenreren.product.ProductInfo;

import java.io.PrintStream;

/**
 * Settings of the image generator: listFileSuffix chooses the list files read, those ending with
 * images.list (the default) or, for any other suffix, the converters' extern lists.
 */
public class ImageGeneratorSettings extends GeneratorSettings implements ProductInfo {

	public String listFileSuffix = "images.list";

	@Override
	public boolean parseOptionWithValue(String opt, String value) {
		if (opt.equals("-listFileSuffix")) {
			listFileSuffix = value;
			return true;
		}
		return super.parseOptionWithValue(opt, value);
	}

	@Override
	public void printUsage(PrintStream out) {
		out.print("-listFileSuffix <suffix>\n\timages.list (the default) reads *images.list files; any other suffix reads the converters' extern lists\n");
		super.printUsage(out);
	}
}
