package examples.soar;

import com.bravetor.soar.FeatureOptimizer;
import com.bravetor.soar.FeatureOptimizerException;
import com.bravetor.soar.KernelMetadataProvider;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Start of the FeatureOptimizer: does the host's part, which is to hand it the kernel metadata
 * (.kdat) and the feature's streams. Builds the feature .fso named on the command line into a .fo
 * linked against the kernel whose metadata is named first, and prints the kernel UID. Its settings
 * are the constants the FeatureOptimizer reads (system properties here), defaulted to a
 * little-endian target.
 */
public class FeatureOptimizerExample {

	public static void main(String[] args) throws IOException {
		if (args.length != 3) {
			System.out.println("usage: FeatureOptimizerExample <kernel.kdat> <feature.fso> <feature.fo>");
			System.exit(2);
		}
		final String kdat = args[0];
		defaultProperty("arch.endianness", "little");
		defaultProperty("arch.symbol.prefix", "");
		defaultProperty("com.bravetor.soar.verbose.enabled", "false");
		defaultProperty("com.bravetor.soar.mapfreecapacity.max", "4096");

		KernelMetadataProvider metadata = new KernelMetadataProvider() {
			@Override
			public InputStream openInputStream(int offset) throws IOException {
				InputStream in = new FileInputStream(kdat);
				in.skip(offset);
				return in;
			}

			@Override
			public String toString() {
				return kdat;
			}
		};
		try {
			FeatureOptimizer optimizer = new FeatureOptimizer(metadata);
			System.out.println("kernel UID: " + hex(optimizer.getKernelUID()));
			try (InputStream fso = Files.newInputStream(Paths.get(args[1]));
					OutputStream fo = Files.newOutputStream(Paths.get(args[2]))) {
				optimizer.build(fso, fo);
			}
			System.out.println("written: " + args[2] + " (" + Files.size(Paths.get(args[2])) + " bytes)");
		} catch (FeatureOptimizerException e) {
			System.out.println("feature optimizer error " + e.getErrorCode() + ": " + e.getMessage());
			System.exit(1);
		}
	}

	private static void defaultProperty(String key, String value) {
		if (System.getProperty(key) == null) {
			System.setProperty(key, value);
		}
	}

	private static String hex(byte[] bytes) {
		StringBuilder b = new StringBuilder();
		for (byte x : bytes) {
			b.append(String.format("%02x", x & 0xFF));
		}
		return b.toString();
	}
}
