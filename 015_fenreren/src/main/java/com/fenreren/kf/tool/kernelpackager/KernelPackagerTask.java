/*
 * An Ant task that stores each attribute in the options object that getOptions returns;
 * createProduct supplies a new KernelPackager.
 */
package com.fenreren.kf.tool.kernelpackager;

import com.fenreren.product.AbstractProduct;
import com.fenreren.product.AbstractProductTask;

/**
 * Ant task running the {@link KernelPackager}.
 */
public class KernelPackagerTask extends AbstractProductTask {

	@Override
	protected AbstractProduct createProduct() {
		return new KernelPackager();
	}

	/**
	 * The cast succeeds only if the base task's options object is a KernelPackagerOptions;
	 * otherwise every setter throws ClassCastException.
	 */
	@Override
	public KernelPackagerOptions getOptions() {
		return (KernelPackagerOptions) super.getOptions();
	}

	public void setExecutableFile(String fileName) {
		this.getOptions().executableFile = fileName;
	}

	public void setOutputDir(String dirName) {
		this.getOptions().outputDir = dirName;
	}

	public void setOutputName(String name) {
		this.getOptions().outputName = name;
	}

	public void setUidKey(String key) {
		this.getOptions().uidKey = key;
	}

	/**
	 * The symbol names go through setters because those fields are private, unlike the file
	 * fields.
	 */
	public void setUidSymbolStart(String name) {
		this.getOptions().setUidSymbolStart(name);
	}

	public void setUidSymbolEnd(String name) {
		this.getOptions().setUidSymbolEnd(name);
	}
}
