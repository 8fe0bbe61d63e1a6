package imageGenerator;

import com.fenreren.product.ProductInfo;

import java.io.PrintStream;

/**
 * Settings of the image generator: the list files read are those whose name ends with
 * listFileSuffix.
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
		out.print("-listFileSuffix <suffix>\n\tend of the names of the list files read (default: images.list)\n");
		super.printUsage(out);
	}
}
