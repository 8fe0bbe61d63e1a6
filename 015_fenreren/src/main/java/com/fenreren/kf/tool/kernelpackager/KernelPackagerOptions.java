package com.fenreren.kf.tool.kernelpackager;

import com.fenreren.product.ProductOptions;

import java.io.PrintStream;

/**
 * Options of the kernel packager. The three file options have no default and are required.
 */
public class KernelPackagerOptions extends ProductOptions {

	public String executableFile;
	public String outputDir;
	public String outputName;

	/**
	 * Key of the kernel UID (hex) in the written properties file.
	 */
	public String uidKey = "kernel.uid";

	/**
	 * The kernel UID lies between these two symbols of the executable, in one data section.
	 */
	private String uidSymbolStart = "_java_signature_start";
	private String uidSymbolEnd = "_java_signature_end";

	public String getUidSymbolStart() {
		return this.uidSymbolStart;
	}

	public String getUidSymbolEnd() {
		return this.uidSymbolEnd;
	}

	public void setUidSymbolStart(String name) {
		this.uidSymbolStart = name;
	}

	public void setUidSymbolEnd(String name) {
		this.uidSymbolEnd = name;
	}

	@Override
	public boolean parseOptionWithValue(String opt, String value) {
		if (opt.equals("-executableFile")) {
			this.executableFile = value;
		} else if (opt.equals("-outputDir")) {
			this.outputDir = value;
		} else if (opt.equals("-outputName")) {
			this.outputName = value;
		} else if (opt.equals("-uidKey")) {
			this.uidKey = value;
		} else if (opt.equals("-uidSymbolStart")) {
			this.uidSymbolStart = value;
		} else if (opt.equals("-uidSymbolEnd")) {
			this.uidSymbolEnd = value;
		} else {
			return false;
		}
		return true;
	}

	@Override
	public void printUsage(PrintStream out) {
		super.printUsage(out);
		out.print("-executableFile <file>\n\tthe kernel executable (ELF)\n"
				+ "-outputDir <dir> -outputName <name>\n\twrites <dir>/<name>.out and <dir>/<name>.properties\n"
				+ "-uidKey <key>\n\tkey of the kernel UID in the properties (default kernel.uid)\n"
				+ "-uidSymbolStart <symbol> -uidSymbolEnd <symbol>\n\tsymbols around the kernel UID (default _java_signature_start, _java_signature_end)\n");
	}
}
