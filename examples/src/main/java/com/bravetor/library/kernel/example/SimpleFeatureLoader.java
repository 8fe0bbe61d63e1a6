package com.bravetor.library.kernel.example;

import com.fenreren.kf.IFeatureLoader;

import ej.kf.Feature;
import ej.kf.InvalidFormatException;
import ej.kf.Principal;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A minimal feature format for the examples, standing until the dynamic feature loader (016) is built: the 4 bytes
 * "KFEX", then properties in UTF-8: name, version, provider (a distinguished name) and entry (the class of the
 * {@code ej.kf.FeatureEntryPoint} the feature runs, found on the class path). The UID is the first 8 bytes of the
 * SHA-256 of the whole binary.
 */
public class SimpleFeatureLoader implements IFeatureLoader {

	static final byte[] SIGNATURE = { 'K', 'F', 'E', 'X' };

	private static final AtomicLong DESCRIPTORS = new AtomicLong();

	/**
	 * Writes a feature binary.
	 */
	public static byte[] write(String name, String version, String entryPoint) {
		StringBuilder text = new StringBuilder().append("name=").append(name).append('\n').append("version=")
				.append(version).append('\n').append("provider=CN=").append(name).append(", O=Examples\n")
				.append("entry=").append(entryPoint).append('\n');
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(SIGNATURE);
		out.writeBytes(text.toString().getBytes(StandardCharsets.UTF_8));
		return out.toByteArray();
	}

	@Override
	public boolean canLoad(byte[] signature) {
		return Arrays.equals(SIGNATURE, signature);
	}

	@Override
	public boolean canUnload() {
		return true;
	}

	@Override
	public Feature load(byte[] signature, InputStream is) throws IOException, InvalidFormatException {
		byte[] body = is.readAllBytes();
		Properties properties = new Properties();
		properties.load(new InputStreamReader(new ByteArrayInputStream(body), StandardCharsets.UTF_8));
		String name = properties.getProperty("name", "");
		String entry = properties.getProperty("entry", "");
		if (name.isEmpty() || entry.isEmpty()) {
			throw new InvalidFormatException(2, "name and entry are required");
		}
		byte[] uid;
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			digest.update(signature);
			uid = Arrays.copyOf(digest.digest(body), 8);
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
		long descriptor = DESCRIPTORS.incrementAndGet();
		Feature.writeHeader(descriptor, name, properties.getProperty("version", "0.0.0"), uid,
				new Principal(properties.getProperty("provider", "CN=" + name)), entry,
				signature.length + body.length);
		return new Feature(this, descriptor, 0);
	}

	@Override
	public void loadInstalledFeatures() {
		// nothing is linked in place: every feature comes through install
	}

	@Override
	public boolean unload(Feature feature) {
		return true;
	}
}
