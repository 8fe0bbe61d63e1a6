/*
 * Exercises ImageGenerator end to end. Each test writes source PNGs, a list file and display
 * properties into a temporary folder and runs the generator with command-line options. It then
 * checks the bytes of the converted files, the generated list files and the error collector.
 * generateList always writes to the same out folder, so repeated runs in one test see the previous
 * outputs, which the skip-and-remove test relies on. One test registers extra converters through a
 * META-INF/services file that is visible only to a temporary context class loader.
 */
package com.bravetor.graphicalengine.generator;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bravetor.tool.ui.generator.Image;
import com.bravetor.tool.ui.generator.ImageConverter;
import com.fenreren.product.error.ErrorCollector;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ImageGeneratorTest {

	@TempDir
	Path dir;

	/** A converter of the extern list extension "xyz" that takes the format A. */
	public static class XyzConverter implements ImageConverter {
		private final String format;

		/**
		 * The public no-argument constructor is what lets the class be instantiated when it is
		 * named in the services file.
		 */
		public XyzConverter() {
			this("A");
		}

		XyzConverter(String format) {
			this.format = format;
		}

		@Override
		public OutputFile generate(Image image, File outputFolder) {
			return image.getOutputFormat().equals(this.format)
					? new OutputFile(image.getRelativePath(), OutputFileType.RESOURCE) : null;
		}

		@Override
		public String[] getListFileExtensions() {
			return new String[] { ".xyz" };
		}
	}

	/** A second converter of the extension "xyz", for the format B. */
	public static class OtherXyzConverter extends XyzConverter {
		/**
		 * Same ".xyz" list extension, but it only accepts format "B", which is the format the
		 * extern list entry requests.
		 */
		public OtherXyzConverter() {
			super("B");
		}
	}

	private ImageGenerator generate(String... args) {
		ImageGenerator generator = new ImageGenerator();
		// Options must be parsed before generate runs, and the generator is returned so that tests
		// can inspect its error handler.
		generator.getOptions().parseArgs(args);
		generator.generate();
		return generator;
	}

	private ImageGenerator generateList(String list, String properties) throws IOException {
		Files.write(dir.resolve("test.images.list"), list.getBytes(StandardCharsets.UTF_8));
		Files.write(dir.resolve("display.properties"), properties.getBytes(StandardCharsets.UTF_8));
		// No list suffix is passed; the list file is named test.images.list and the properties
		// file is passed explicitly.
		return generate("-sourcePath", dir.toString(), "-propertiesFile", dir.resolve("display.properties").toString(),
				"-outputFolder", dir.resolve("out").toString());
	}

	/** An image whose pixels are white, except the black ones listed as x, y pairs. */
	private void image(String name, int width, int height, int... black) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		// A new TYPE_INT_RGB image starts all black, so every pixel is whitened before the listed
		// ones are set back to black.
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				image.setRGB(x, y, Color.WHITE.getRGB());
			}
		}
		// black is read as x, y pairs, so an odd count would index past its end.
		for (int i = 0; i < black.length; i += 2) {
			image.setRGB(black[i], black[i + 1], Color.BLACK.getRGB());
		}
		ImageIO.write(image, "png", dir.resolve(name).toFile());
	}

	private byte[] output(String name) throws IOException {
		return Files.readAllBytes(dir.resolve("out").resolve(name));
	}

	private static void assertNoErrors(ImageGenerator generator) {
		assertFalse(generator.getErrorHandler().hasErrors());
	}

	private static int onlyErrorKind(ImageGenerator generator) {
		ErrorCollector errors = generator.getErrorHandler();
		// The check requires lastIndex to be 0 before returning the kind of the first error.
		assertEquals(0, errors.lastIndex);
		return errors.errors[0].kind;
	}

	@Test
	void convertsTheExampleListAndWritesTheLists() throws IOException {
		Path out = dir.resolve("out");
		// Paths are relative to the working directory, so this test must run from the project
		// root, where the example folder sits.
		ImageGenerator generator = generate("-sourcePath", "examples/imageGenerator", "-propertiesFile",
				"examples/imageGenerator/display.properties", "-outputFolder", out.toString());
		assertNoErrors(generator);

		// 8x8 at 4 bpp: header (width, height little-endian, format 7), then 4 bytes a line
		byte[] square = output("images/square.png");
		// 8 pixels at 4 bits make 32 bits, so each line is 4 bytes: 8 header bytes plus 8 lines ×
		// 4 = 40.
		assertEquals(8 + 8 * 4, square.length);
		// Width 8, height 8, format 7 and a line stride of 4, each written as a little-endian
		// 16-bit value.
		assertArrayEquals(new byte[] { 8, 0, 8, 0, 7, 0, 4, 0 }, Arrays.copyOf(square, 8));
		// The logo output must be byte-for-byte identical to its source file.
		assertArrayEquals(Files.readAllBytes(Path.of("examples/imageGenerator/images/logo.png")), output("images/logo.png"));

		List<String> resources = Files.readAllLines(out.resolve("generated_images.list"));
		assertEquals(4, resources.size());
		assertTrue(resources.contains("/images/bar.png:4"));
		String lscf = new String(output("generated_images.lscf"), StandardCharsets.ISO_8859_1);
		assertTrue(lscf.contains("symbol=\"_java_rodata_resource_java_Pimages_circle.png\""));
		assertTrue(Files.exists(out.resolve("generated_images.immutables.list")));
		assertTrue(Files.readAllLines(out.resolve("image_cache_info")).contains(
				String.join(File.pathSeparator, "/images/bar.png", "/images/bar.png", "RESOURCE", "RAW")));
	}

	@Test
	void writesEachBppWithItsFormatCodeByteOrderAndLayout() throws IOException {
		image("first.png", 8, 1, 1, 0, 2, 0, 3, 0, 4, 0, 5, 0, 6, 0, 7, 0); // only the first pixel white
		for (String name : new String[] { "w1.png", "w2.png", "w4.png", "w8.png" }) {
			image(name, 8, 2);
		}
		image("top.png", 1, 8, 0, 1, 0, 2, 0, 3, 0, 4, 0, 5, 0, 6, 0, 7); // only the top pixel white
		// The per-image "-bpp" options override the bpp=1 in the properties; the last two entries
		// also change byte order and layout.
		ImageGenerator generator = generateList(String.join("\n", "w1.png:raw:-bpp 1", "w2.png:raw:-bpp 2",
				"w4.png:raw:-bpp 4", "w8.png:raw:-bpp 8", "first.png:raw:-bpp 1 -endianness big",
				"top.png:raw:-bpp 1 -byte column"), "bpp=1\n");
		assertNoErrors(generator);
		byte ff = (byte) 0xff;
		// At 1 bpp, 8 white pixels fill one byte of 0xff, so each of the 2 lines is 1 byte, and
		// the stride field is 1.
		assertArrayEquals(new byte[] { 8, 0, 2, 0, 12, 0, 1, 0, ff, ff }, output("w1.png"));
		// At 2 bpp, a line is 2 bytes, so 2 lines give 4 bytes of 0xff.
		assertArrayEquals(new byte[] { 8, 0, 2, 0, 11, 0, 2, 0, ff, ff, ff, ff }, output("w2.png"));
		assertEquals(7, output("w4.png")[4]);
		assertEquals(8 + 2 * 4, output("w4.png").length);
		assertEquals(8, output("w8.png")[4]);
		assertEquals(8 + 2 * 8, output("w8.png").length);
		// big endian: 16-bit values high byte first, the first pixel in the high bit
		assertArrayEquals(new byte[] { 0, 8, 0, 1, 12, 0, 0, 1, (byte) 0x80 }, output("first.png"));
		// a byte holds one pixel of each of 8 lines: the top line in the low bit
		assertArrayEquals(new byte[] { 1, 0, 8, 0, 12, 2, 1, 0, 1 }, output("top.png"));
	}

	@Test
	void padsLinesToFourBytesOnAnRgb565DisplayInLineLayout() throws IOException {
		image("bar.png", 3, 2);
		// 3 pixels at 4 bpp take 12 bits, which rounds up to 2 bytes; padding then widens each
		// line to 4 bytes.
		ImageGenerator generator = generateList("bar.png:RAW", "bpp=4\npixel=4\nlayout=line\n");
		assertNoErrors(generator);
		assertTrue(generator.needsPadding());
		byte[] raw = output("bar.png");
		assertEquals(4, raw[6]); // stride: 2 bytes of pixels padded to 4
		assertEquals(8 + 2 * 4, raw.length);

		generator = generateList("bar.png:RAW", "bpp=4\npixel=4\nlayout=column\n");
		raw = output("bar.png");
		// In column layout a column holds 2 pixels at 4 bpp, exactly 1 byte, so 3 columns give 3
		// bytes and no padding is added.
		assertEquals(1, raw[6]); // 3 columns of 2 pixels: 1 byte each, no padding
		assertEquals(8 + 3, raw.length);
	}

	@Test
	void skipsAnUnchangedImageConvertsAModifiedOneAndRemovesAnUnlistedOne() throws IOException {
		image("a.png", 2, 2);
		assertNoErrors(generateList("a.png:RAW", "bpp=8\n"));
		Path converted = dir.resolve("out/a.png");
		// The converted file is overwritten with a marker byte; if the next run skips the
		// unchanged image, the marker stays.
		Files.write(converted, new byte[] { 42 });

		assertNoErrors(generateList("a.png:RAW", "bpp=8\n"));
		assertArrayEquals(new byte[] { 42 }, Files.readAllBytes(converted));

		// Adding one black pixel changes the source, so the next run must replace the marker with
		// a full 2×2 conversion at 8 bpp: 8 + 4 bytes.
		image("a.png", 2, 2, 0, 0);
		assertNoErrors(generateList("a.png:RAW", "bpp=8\n"));
		assertEquals(8 + 2 * 2, Files.readAllBytes(converted).length);

		// an image no longer listed: its output goes, other files of the folder stay
		Files.write(dir.resolve("out/notes.txt"), new byte[] { 1 });
		image("b.png", 2, 2);
		// Listing only b.png makes a.png's output disappear, while notes.txt, which no list
		// produced, stays.
		assertNoErrors(generateList("b.png:RAW", "bpp=8\n"));
		assertFalse(Files.exists(converted));
		assertTrue(Files.exists(dir.resolve("out/notes.txt")));
	}

	@Test
	void convertsWithEveryConverterOfAnExternListExtension() throws IOException {
		image("a.png", 2, 2);
		// The extern list asks for format "B" for a.png; the converter declaring format A returns
		// null for it, and only OtherXyzConverter produces an output.
		Files.write(dir.resolve("test.externxyz"), "a.png:B".getBytes(StandardCharsets.UTF_8));
		Path services = Files.createDirectories(dir.resolve("services/META-INF/services"));
		Files.write(services.resolve(ImageConverter.class.getName()), (XyzConverter.class.getName() + "\n"
				+ OtherXyzConverter.class.getName()).getBytes(StandardCharsets.UTF_8));
		Thread thread = Thread.currentThread();
		ClassLoader loader = thread.getContextClassLoader();
		// The services folder is added through a new context class loader whose parent is the
		// previous one, and the finally block restores the old loader for later tests.
		thread.setContextClassLoader(new URLClassLoader(new URL[] { dir.resolve("services").toUri().toURL() }, loader));
		try {
			assertNoErrors(generate("-sourcePath", dir.toString(), "-listFileSuffix", "list", "-outputFolder",
					dir.resolve("out").toString()));
		} finally {
			thread.setContextClassLoader(loader);
		}
	}

	@Test
	void reportsError14WithoutOutputFolder() {
		// No output folder is given, so the run must end with error 14, whose first argument is
		// the string "null".
		ImageGenerator generator = generate("-sourcePath", dir.toString());
		assertEquals(14, onlyErrorKind(generator));
		assertEquals("null", generator.getErrorHandler().errors[0].arguments[0]);
	}

	@Test
	void reportsError16OnTheFormatNoConverterTakes() throws IOException {
		image("a.png", 2, 2);
		ImageGenerator generator = generateList("# one image\na.png:BMP", "bpp=8\n");
		assertEquals(16, onlyErrorKind(generator));
		assertTrue(generator.getErrorHandler().describeLocation(generator.getErrorHandler().errors[0].getStart(),
				generator.getErrorHandler().errors[0].getEnd(), generator.getErrorHandler().sources[0], "list")
				.startsWith("(line 2 of list)"));
		// After this error, no generated_images.list is written.
		assertFalse(Files.exists(dir.resolve("out/generated_images.list")));
	}
}
