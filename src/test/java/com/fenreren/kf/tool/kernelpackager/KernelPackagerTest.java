/*
 * Runs KernelPackager in two ways. One goes through KernelPackagerTask on a kernel object that
 * SoarOptimizerTask builds from SharedObjectMaker's output. The other is direct, on small
 * executables that gcc compiles from inline assembly written by kernel and section. That assembly
 * puts UID bytes between START and END and puts the build properties in a .debug.soar section.
 * Each error test expects exactly one reported error, and some also check that no output directory
 * was written. The gcc tests need gcc on the PATH and assert that it exits with 0.
 */
package com.fenreren.kf.tool.kernelpackager;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import examples.soar.SharedObjectMaker;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.types.PropertySet;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.bravetor.soar.optimizer.SoarOptimizerTask;
import com.fenreren.product.error.ErrorCollector;
import com.fenreren.product.error.ReportableError;

/**
 * Packages the kernel the optimizer builds; the error cases on kernel executables that gcc builds from a
 * few lines of assembly.
 */
class KernelPackagerTest {

	private static final String START = "_java_signature_start";
	private static final String END = "_java_signature_end";
	/**
	 * The escaping is doubled so the text survives three stages. Java's "\\\\n" becomes
	 * backslash-backslash-n in the C source, the C literal turns that into backslash-n in the
	 * assembly, and .ascii turns that into a real newline between the two properties.
	 */
	private static final String PROPERTIES = "kernel.name=k1\\\\nkernel.version=2.0\\\\n";

	@TempDir
	Path dir;

	/** A data section holding the given symbols, each followed by the given bytes. */
	private static String section(String name, String flags, String... symbolsAndBytes) {
		// In the same way, the Java text \\\" becomes \" in C and a plain quote in the assembly,
		// and \\n becomes a newline in the assembly.
		StringBuilder s = new StringBuilder(".section " + name + ",\\\"" + flags + "\\\"\\n");
		// The array holds pairs: a symbol at each even index and its bytes at the odd index after
		// it.
		for (int i = 0; i < symbolsAndBytes.length; i += 2) {
			// Each symbol is made global and placed as a label right before its .byte line, so its
			// address is the start of those bytes.
			s.append(".globl ").append(symbolsAndBytes[i]).append("\\n").append(symbolsAndBytes[i]).append(":\\n");
			// .byte takes the comma list as it is, so "1,2" lays down two bytes.
			s.append(".byte ").append(symbolsAndBytes[i + 1]).append("\\n");
		}
		return s.toString();
	}

	private File kernel(String properties, String... sections) throws IOException, InterruptedException {
		StringBuilder asm = new StringBuilder();
		for (String s : sections) {
			asm.append(s);
		}
		// The properties section comes last, and the text then switches back to .text after the
		// inline block.
		asm.append(".section .debug.soar,\\\"\\\"\\n.ascii \\\"").append(properties).append("\\\"\\n.text\\n");
		Path c = dir.resolve("kernel.c");
		// All the assembly goes into one top-level __asm__ statement inside a minimal C program.
		Files.writeString(c, "__asm__(\"" + asm + "\");\nint main(void) { return 0; }\n");
		File exe = dir.resolve("kernel.elf").toFile();
		// inheritIO sends gcc's own messages to the test output if the compile fails.
		Process gcc = new ProcessBuilder("gcc", "-o", exe.getPath(), c.toString()).inheritIO().start();
		assertEquals(0, gcc.waitFor());
		return exe;
	}

	private KernelPackager run(File executable) {
		KernelPackager packager = new KernelPackager();
		KernelPackagerOptions options = packager.getOptions();
		options.executableFile = executable.getPath();
		options.outputDir = dir.resolve("out").toString();
		options.outputName = "k";
		// execute reports problems to the packager's error handler, and the error tests read them
		// from there.
		packager.execute();
		return packager;
	}

	private static ReportableError onlyError(KernelPackager packager) {
		ErrorCollector errors = packager.getErrorHandler();
		// A lastIndex of 0 means exactly one error was collected.
		assertEquals(0, errors.lastIndex, "one error");
		return errors.errors[0];
	}

	@Test
	void antTaskPackagesTheKernelTheOptimizerBuilt() throws Exception {
		// This writes kernel.so into dir, where the optimizer below reads it.
		SharedObjectMaker.main(new String[] { dir.toString() });
		Project project = new Project();
		project.setProperty("kernel.name", "k1");
		project.setProperty("kernel.version", "2.0");
		PropertySet buildProperties = new PropertySet();
		buildProperties.setProject(project);
		// The set takes the project properties that start with "kernel.", which are the two set
		// above.
		buildProperties.appendPrefix("kernel.");
		SoarOptimizerTask optimizer = new SoarOptimizerTask();
		optimizer.setProject(project);
		optimizer.setSharedObjectFilename(dir.resolve("kernel.so").toString());
		optimizer.setOutputDir(dir.toString());
		optimizer.setOutputName("kernel");
		optimizer.setEndianness("little");
		optimizer.addBuildPropertySet(buildProperties);
		optimizer.execute();

		Path kernel = dir.resolve("kernel.o");
		KernelPackagerTask task = new KernelPackagerTask();
		task.setExecutableFile(kernel.toString());
		task.setOutputDir(dir.resolve("out").toString());
		task.setOutputName("k");
		// The UID is written under the key "uid" instead of the key the packager uses by default.
		task.setUidKey("uid");
		task.execute();

		// The packaged .out file is a byte-for-byte copy of the kernel object.
		assertArrayEquals(Files.readAllBytes(kernel), Files.readAllBytes(dir.resolve("out/k.out")));
		Properties written = new Properties();
		try (FileInputStream in = new FileInputStream(dir.resolve("out/k.properties").toFile())) {
			written.load(in);
		}
		// the UID the kernel's shared object carries: "KERNEL01"
		assertEquals("4b45524e454c3031", written.getProperty("uid"));
		assertEquals("k1", written.getProperty("kernel.name"));
		assertEquals("2.0", written.getProperty("kernel.version"));
	}

	@Test
	void missingUidSymbolIsReportedAndNothingIsWritten() throws Exception {
		// START appears but END does not, so the error is of kind 6 and names END.
		KernelPackager packager = run(kernel(PROPERTIES, section(".rodata.uid", "a", START, "1,2")));
		ReportableError error = onlyError(packager);
		assertEquals(6, error.kind);
		assertEquals(END, error.arguments[0]);
		assertTrue(error.render().contains(END));
		assertFalse(dir.resolve("out").toFile().exists());
	}

	@Test
	void uidSymbolsInTwoSectionsAreRejected() throws Exception {
		KernelPackager packager = run(kernel(PROPERTIES,
				section(".rodata.uid", "a", START, "1,2"), section(".data.uid", "aw", END, "0")));
		ReportableError error = onlyError(packager);
		assertEquals(7, error.kind);
		assertArrayEquals(new String[] { END, "3" }, error.arguments);
	}

	@Test
	void uidEndingItsSectionIsPackagedAndEndBeforeStartIsReported() throws Exception {
		// END is placed right after START's two bytes, at the end of the section, so the UID is
		// those bytes 1 and 2. With no uid key set, the UID is written as "0102" under kernel.uid.
		run(kernel(PROPERTIES, section(".rodata.uid", "a", START, "1,2") + ".globl " + END + "\\n" + END + ":\\n"));
		Properties written = new Properties();
		try (FileInputStream in = new FileInputStream(dir.resolve("out/k.properties").toFile())) {
			written.load(in);
		}
		assertEquals("0102", written.getProperty("kernel.uid"));

		// Here END comes before START, so the error's first argument is END.
		KernelPackager packager = run(kernel(PROPERTIES, section(".rodata.uid", "a", END, "1", START, "2")));
		assertArrayEquals(new String[] { END, "1" }, onlyError(packager).arguments);
	}

	@Test
	void buildPropertiesWithoutKernelNameAreRejected() throws Exception {
		// The build properties lack kernel.name, so the error is of kind 9 and nothing is written.
		KernelPackager packager = run(kernel("kernel.version=2.0\\\\n",
				section(".rodata.uid", "a", START, "1,2", END, "0")));
		assertEquals(9, onlyError(packager).kind);
		assertFalse(dir.resolve("out").toFile().exists());
	}

	@Test
	void aFileThatIsNotElfIsReportedOnThatFile() throws Exception {
		Path text = dir.resolve("kernel.txt");
		Files.writeString(text, "not an executable, just some text\n");
		KernelPackager packager = run(text.toFile());
		ReportableError error = onlyError(packager);
		assertEquals("ELF LOADER ERROR", error.getLabel());
		// The error is tied to the path of the file given, not to a fixed name.
		assertEquals(text.toString(), packager.getErrorHandler().sourceNames[0]);
	}
}
