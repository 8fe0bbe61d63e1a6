package imageGenerator;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * What a generator saw in its last run: a digest of each input, the properties it ran with and the
 * output files it left. Saved in the output folder as lines "I key digest", "P key value" and
 * "O path" (path in the output folder), tab separated.
 */
public class GeneratorCache {

	private final String fileName;
	private final Map savedInputs = new HashMap();
	private final Map savedProperties = new HashMap();
	private final Map inputs = new HashMap();
	private final List savedOutputs = new ArrayList();

	public GeneratorCache(String fileName) {
		this.fileName = fileName;
	}

	public String getFileName() {
		return fileName;
	}

	public Map getSavedProperties() {
		return savedProperties;
	}

	public List getSavedOutputs() {
		return savedOutputs;
	}

	public void load(File file) throws IOException {
		try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
			String line;
			while ((line = reader.readLine()) != null) {
				String[] fields = line.split("\t", 3);
				if (fields.length == 2 && fields[0].equals("O")) {
					savedOutputs.add(fields[1]);
				} else if (fields.length == 3) {
					(fields[0].equals("P") ? savedProperties : savedInputs).put(fields[1], fields[2]);
				}
			}
		}
	}

	public void save(File file, Map properties, List outputs) throws IOException {
		try (BufferedWriter writer = new BufferedWriter(new FileWriter(file))) {
			write(writer, "P", properties);
			write(writer, "I", inputs);
			for (Iterator i = outputs.iterator(); i.hasNext();) {
				writer.write("O\t" + i.next());
				writer.newLine();
			}
		}
	}

	private static void write(BufferedWriter writer, String kind, Map entries) throws IOException {
		for (Iterator i = entries.entrySet().iterator(); i.hasNext();) {
			Map.Entry entry = (Map.Entry) i.next();
			writer.write(kind + "\t" + entry.getKey() + "\t" + entry.getValue());
			writer.newLine();
		}
	}

	/**
	 * Reads the input to its end and closes it.
	 */
	public void record(String key, InputStream input) throws IOException {
		try (InputStream in = input) {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				digest.update(buffer, 0, n);
			}
			StringBuilder hex = new StringBuilder();
			for (byte b : digest.digest()) {
				hex.append(Integer.toHexString((b & 0xff) | 0x100).substring(1));
			}
			inputs.put(key, hex.toString());
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
	}

	/**
	 * An input not recorded in this run, or new since the last one, counts as modified.
	 */
	public boolean isModified(String key) {
		Object digest = inputs.get(key);
		return digest == null || !digest.equals(savedInputs.get(key));
	}
}
