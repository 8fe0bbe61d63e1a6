package com.fenreren.kf.example;

import com.fenreren.kf.DynamicFeatureLoader;

import ej.kf.Feature;
import ej.kf.Kernel;

import vmnatives.FeatureLoaderNatives;
import vmnatives.NativeStandIns;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * A short kernel: registers the dynamic feature loader, installs a feature from a .fo file (by default one it writes
 * with {@link HelloFeature}), prints it and the relocated words of its header, lists the features, starts and stops
 * it, uninstalls it, then tries a truncated copy of the file.
 */
public class FeatureLoaderExample {

	private static final String[] HEADER_FIELDS = { "name", "version", "uid", "provider", "entry point" };

	public static void main(String[] args) throws Exception {
		// The kernel build's link constants, unless given with -D: no symbol prefix, the relocated symbols printed.
		setDefault("com.bravetor.runtime.kf.link.symbol.prefix", "");
		setDefault("com.bravetor.runtime.kf.link.debug.enabled", "true");
		setDefault("com.bravetor.runtime.kf.link.chunk.relocations.count", "4");
		setDefault("com.bravetor.runtime.kf.link.transferbuffer.size", "64");
		NativeStandIns.load();

		File file;
		if (args.length > 0) {
			file = new File(args[0]);
		} else {
			file = new File("target/hello.fo");
			Files.write(file.toPath(), HelloFeature.abi0(HelloFeature.SOAR, "hello", "48454c4c4f",
					Kernel.getInstance().getUID()));
			System.out.println("wrote " + file + " (" + file.length() + " bytes)");
		}

		Kernel.addFeatureStateListener((f, previous) -> System.out
				.println("  [kernel] " + f.getName() + ": " + previous + " -> " + f.getState()));
		Kernel.addFeatureLoader(new DynamicFeatureLoader());

		System.out.println("install " + file);
		Feature feature;
		try (InputStream in = new FileInputStream(file)) {
			feature = Kernel.install(in);
		}
		System.out.println("installed " + feature + ", uid " + hex(feature.getUID()) + ", provider "
				+ feature.getProvider().getValue(0) + ", " + feature.getAllocatedMemory() + " bytes");
		long header = descriptorOf(feature);
		System.out.printf("features header at 0x%08x (ROM 0x%08x..):%n", header, FeatureLoaderNatives.ROM);
		for (int i = 0; i < HEADER_FIELDS.length; i++) {
			long address = FeatureLoaderNatives.readU4(header + 4 * i) & 0xffff_ffffL;
			System.out.printf("  %-11s -> 0x%08x \"%s\"%n", HEADER_FIELDS[i], address,
					FeatureLoaderNatives.readString(address));
		}

		System.out.println("features: " + Arrays.toString(Kernel.getAllLoadedFeatures()));
		feature.start();
		while (feature.getThreads().length > 0) {
			Thread.sleep(10);
		}
		feature.stop();
		Kernel.uninstall(feature);
		System.out.println("features: " + Arrays.toString(Kernel.getAllLoadedFeatures()));

		byte[] bytes = Files.readAllBytes(file.toPath());
		File truncated = new File("target/hello-truncated.fo");
		Files.write(truncated.toPath(), Arrays.copyOf(bytes, bytes.length / 2));
		System.out.println("install " + truncated + " (" + truncated.length() + " bytes)");
		try (InputStream in = new FileInputStream(truncated)) {
			Kernel.install(in);
		} catch (Exception e) {
			System.out.println("  " + e);
		}
	}

	/** The descriptor the loader gave the feature: the address of its features header. */
	private static long descriptorOf(Feature feature) {
		for (long d : FeatureLoaderNatives.linkedFeatures()) {
			if (Kernel.getFeatureByDescriptor(d) == feature) {
				return d;
			}
		}
		return 0;
	}

	private static void setDefault(String key, String value) {
		if (System.getProperty(key) == null) {
			System.setProperty(key, value);
		}
	}

	private static String hex(byte[] bytes) {
		StringBuilder s = new StringBuilder();
		for (byte b : bytes) {
			s.append(String.format("%02x", b));
		}
		return s.toString();
	}
}
