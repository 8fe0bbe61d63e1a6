package com.fenreren.generator;

import com.fenreren.product.AbstractProduct;
import com.fenreren.product.ProductInfo;
import com.fenreren.product.ProductOptions;
import com.fenreren.product.error.ErrorCollector;

import imageGenerator.GeneratorCache;
import imageGenerator.GeneratorException;
import imageGenerator.GeneratorSettings;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Base class for generators: a product that turns the inputs found in source folders into files of
 * an output folder. A cache in the output folder keeps a digest of each input and the properties of
 * the last run, so unchanged inputs need not be generated again. It also names the output files
 * written: those that are no longer outputs are removed when a run ends without errors.
 */
public abstract class AbstractGenerator extends AbstractProduct {

	protected ProductInfo settings;
	protected ErrorCollector errors;
	private GeneratorCache cache;
	private final Map properties = new HashMap();
	private boolean processAll = true;
	private boolean failed;

	public AbstractGenerator() {
		super();
		this.errors = this.errorHandler;
		this.cache = createCache();
	}

	public abstract GeneratorCache createCache();

	public abstract ProductInfo createProductInfo();

	public abstract void generate();

	protected abstract GeneratorException newErrorResult(boolean errorIsFatal);

	/**
	 * Tells whether a file of the class path belongs to this generator: when one is newer than the
	 * cache, every input is generated again.
	 */
	protected abstract boolean isGeneratorFile(File file);

	@Override
	protected ProductOptions createOptions() {
		// Called from the constructor of AbstractProduct: the settings are the options.
		this.settings = createProductInfo();
		return (ProductOptions) this.settings;
	}

	/**
	 * Generates; the command line prints the errors, which empties them, then calls finish again.
	 */
	@Override
	public void execute() {
		generate();
		failed = errors.hasErrors();
	}

	public GeneratorSettings getSettings() {
		return (GeneratorSettings) settings;
	}

	public ProductInfo getProductInfoView() {
		return settings;
	}

	public void log(int level, String message) {
		info(level, message);
	}

	public boolean isCacheEnabled() {
		return getSettings().cacheEnabled;
	}

	public boolean mustProcessAll() {
		return processAll;
	}

	/**
	 * Loads the cache of the last run. Everything is generated again without one, when the
	 * properties differ from the saved ones or when a generator file is newer.
	 */
	@Override
	protected void prepare() {
		// The command line calls this before parsing the options: there is no output folder yet.
		if (getSettings().outputFolder == null) {
			return;
		}
		cache = createCache();
		processAll = true;
		File file = getCacheFile();
		if (isCacheEnabled() && file.isFile()) {
			try {
				cache.load(file);
				processAll = !collectedProperties().equals(cache.getSavedProperties()) || isGeneratorNewer(file.lastModified());
			} catch (IOException e) {
				log(1, "Cannot read generator cache " + file + " " + e.toString());
			}
		}
	}

	/**
	 * Removes the outputs of the last run that are no longer outputs and saves the cache. Nothing is
	 * done after errors, so the cache of the last run stays.
	 */
	@Override
	protected void finish() {
		if (failed || errors.hasErrors() || getSettings().outputFolder == null || !isCacheEnabled()) {
			return;
		}
		File folder = new File(getSettings().outputFolder.trim());
		for (Object path : cache.getSavedOutputs()) {
			File file = new File(folder, (String) path);
			if (!isOutputFile(file) && file.delete()) {
				log(1, "Removed " + file);
			}
		}
		List outputs = new ArrayList();
		collectOutputs(folder, "", outputs);
		File file = getCacheFile();
		try {
			cache.save(file, collectedProperties(), outputs);
		} catch (IOException e) {
			errors.add(newErrorResult(false).withPath(file.getPath()));
		}
	}

	private void collectOutputs(File folder, String path, List outputs) {
		File[] files = folder.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					collectOutputs(file, path + file.getName() + "/", outputs);
				} else if (isOutputFile(file)) {
					outputs.add(path + file.getName());
				}
			}
		}
	}

	/**
	 * The properties whose change makes every input be generated again; none at this level.
	 */
	protected void collectProperties(Map properties) {
	}

	private Map collectedProperties() {
		Map result = new HashMap();
		collectProperties(result);
		return result;
	}

	private boolean isGeneratorNewer(long time) {
		String[] entries = System.getProperty("java.class.path", "").split(File.pathSeparator);
		for (String entry : entries) {
			File file = new File(entry);
			if (isGeneratorFile(file) && file.lastModified() > time) {
				return true;
			}
		}
		return false;
	}

	protected boolean isOutputFile(File file) {
		return file.equals(getCacheFile());
	}

	private File getCacheFile() {
		return new File(getSettings().outputFolder.trim(), cache.getFileName());
	}

	/**
	 * The source folders: the settings' source path, else the folder of the list file, else the
	 * current folder.
	 */
	public File[] getImageSources() {
		GeneratorSettings config = getSettings();
		String path = config.sourcePath;
		if (path == null) {
			File parent = config.listFile == null ? null : new File(config.listFile).getAbsoluteFile().getParentFile();
			return new File[] { parent == null ? new File(".") : parent };
		}
		String[] folders = path.split(File.pathSeparator);
		File[] result = new File[folders.length];
		for (int i = 0; i < folders.length; i++) {
			result[i] = new File(folders[i]);
		}
		return result;
	}

	/**
	 * Keeps the digest of an input for the cache; the stream is read to its end and closed.
	 */
	public void recordInput(String key, InputStream input) {
		try {
			cache.record(key, input);
		} catch (IOException e) {
			log(1, "Cannot read " + key + " " + e.toString());
		}
	}

	/**
	 * True when the recorded input differs from the one of the last run, or without cache.
	 */
	public boolean isModified(String key) {
		return !isCacheEnabled() || cache.isModified(key);
	}

	/**
	 * Reads the properties file of the settings, if any.
	 */
	public void parseProperties() {
		properties.clear();
		String file = getSettings().propertiesFile;
		if (file != null) {
			Properties loaded = new Properties();
			try (InputStream in = new FileInputStream(file)) {
				loaded.load(in);
			} catch (IOException e) {
				GeneratorException error = newErrorResult(true);
				error.kind = 4;
				error.arguments = new String[] { file };
				throw error;
			}
			for (String key : loaded.stringPropertyNames()) {
				properties.put(key, loaded.getProperty(key).trim());
			}
		}
	}

	/**
	 * @return the value read by parseProperties, or null.
	 */
	public String getProperty(String key) {
		return (String) properties.get(key);
	}

	protected void writeResourceList(ResourceEntry[] entries, String name) {
		writeResourceList(entries, name, 0);
	}

	/**
	 * Writes &lt;name&gt;.list in the output folder, one resource path a line; with an alignment,
	 * each path is followed by ':' and the alignment.
	 */
	protected void writeResourceList(ResourceEntry[] entries, String name, int alignment) {
		File file = new File(getSettings().outputFolder.trim(), name + ".list");
		try (BufferedWriter writer = new BufferedWriter(new FileWriter(file))) {
			for (ResourceEntry entry : entries) {
				writer.write(alignment > 0 ? entry.getPath() + ":" + alignment : entry.getPath());
				writer.newLine();
			}
		} catch (IOException e) {
			errors.add(newErrorResult(false).withPath(file.getPath()));
		}
	}
}
