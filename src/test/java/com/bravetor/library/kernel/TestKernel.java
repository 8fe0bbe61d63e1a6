package com.bravetor.library.kernel;

import com.bravetor.library.kernel.example.DeployClient;
import com.bravetor.library.kernel.example.KernelStart;

import vmnatives.FeatureLoaderNatives;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * One kernel started by the example start for all tests, on free ports, with an evaluation URL in its settings, on a
 * device whose feature areas are erased.
 */
public final class TestKernel {

	public static final File STORAGE;
	public static final KernelStart.Started KERNEL;

	static {
		try {
			STORAGE = Files.createTempDirectory("kernel-storage").toFile();
			Files.write(new File(STORAGE, "appconnect_settings").toPath(),
					"repositoryUrl=http://127.0.0.1/forge\n".getBytes(StandardCharsets.ISO_8859_1));
			FeatureLoaderNatives.eraseAll();
			KERNEL = KernelStart.start(STORAGE, 0, 0);
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	private TestKernel() {
	}

	public static InputStream feature(String name, String entryPoint) {
		return new ByteArrayInputStream(DeployClient.feature(name, "1.0.0", entryPoint));
	}
}
