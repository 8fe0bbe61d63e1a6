/*
 * Runs SoarOptimizerTask on shared objects that SharedObjectMaker writes into a per-test temporary
 * directory, then reads the outputs back. The kernel helper writes kernel.so, runs the task and
 * returns the metadata file, which featureOptimizer opens through a KernelMetadataProvider for the
 * feature build. Error cases go through failure, which captures standard output because the
 * BuildException message alone does not say what went wrong. Every kernel output uses the output
 * name "kernel", so the tests look for kernel.o, kernel.kdat, kernel.optimizermap and kernel.map.
 */
package examples.soar;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bravetor.soar.FeatureOptimizer;
import com.bravetor.soar.FeatureOptimizerException;
import com.bravetor.soar.KernelMetadataProvider;
import com.bravetor.soar.optimizer.SoarOptimizerTask;
import com.bravetor.symbol.ByteSymbolTable;
import com.fenreren.e.elf.ElfReader;
import com.fenreren.e.tree.ElfModule;
import com.fenreren.e.tree.StringTable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.SequenceInputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The optimizer's two jobs on the example's shared objects: the Ant task builds a kernel, the
 * FeatureOptimizer a feature against that kernel's metadata; then their error paths.
 */
class OptimizerJobsTest {

	/**
	 * JUnit gives each test method a fresh directory, so outputs from one test are never seen by
	 * another.
	 */
	@TempDir
	Path dir;

	/**
	 * These are JVM-wide system properties set once before any test, and they stay set for
	 * anything that runs afterwards in the same JVM.
	 */
	@BeforeAll
	static void constants() {
		System.setProperty("arch.endianness", "little");
		System.setProperty("arch.symbol.prefix", "");
		System.setProperty("com.bravetor.soar.verbose.enabled", "false");
		System.setProperty("com.bravetor.soar.mapfreecapacity.max", "4096");
	}

	/**
	 * A null shared object leaves the filename unset, which kernelJobErrorsEndTheBuild relies on
	 * to get the missing-value error.
	 */
	private SoarOptimizerTask task(String sharedObject) {
		SoarOptimizerTask task = new SoarOptimizerTask();
		task.setProject(new Project());
		if (sharedObject != null) {
			task.setSharedObjectFilename(sharedObject);
		}
		task.setOutputDir(dir.toString());
		task.setOutputName("kernel");
		task.setEndianness("little");
		return task;
	}

	/**
	 * The .so is always written as kernel.so, and the task writes its outputs under the name
	 * "kernel" in the same directory. If the build fails, execute throws and no path is returned.
	 */
	private Path kernel(SharedObjectMaker maker) throws Exception {
		Path so = dir.resolve("kernel.so");
		maker.write(so);
		task(so.toString()).execute();
		return dir.resolve("kernel.kdat");
	}

	/**
	 * Each call opens a new stream on the metadata file and skips to the requested offset, so the
	 * optimizer can read any part of the file as often as it needs.
	 */
	private static FeatureOptimizer featureOptimizer(Path kdat) throws FeatureOptimizerException {
		return new FeatureOptimizer(new KernelMetadataProvider() {
			@Override
			public InputStream openInputStream(int offset) throws java.io.IOException {
				InputStream in = new FileInputStream(kdat.toFile());
				in.skip(offset);
				return in;
			}
		});
	}

	/** Runs the task, which must fail, and returns the errors it printed. */
	private static String failure(SoarOptimizerTask task) {
		// The original stream is saved so the finally block can restore it even when the assertion
		// fails; otherwise later tests would print into this buffer.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Autoflush makes sure everything printed has reached the buffer before it is read.
		System.setOut(new PrintStream(printed, true));
		try {
			// Every failure carries the same generic message, so the specific error can only be
			// checked in the captured output.
			assertEquals("Terminated with errors", assertThrows(BuildException.class, task::execute).getMessage());
		} finally {
			System.setOut(out);
		}
		return printed.toString();
	}

	@Test
	void kernelJobWritesRelocatedObjectMetadataAndMaps() throws Exception {
		kernel(SharedObjectMaker.kernel());
		ByteSymbolTable symbols = new ByteSymbolTable();
		// The reader fills this table, and the lookups below add names to the same table, so a
		// section name resolves against what the reader loaded.
		ElfModule object = new ElfReader(symbols).loadImage("kernel.o", Files.readAllBytes(dir.resolve("kernel.o")));
		assertEquals(1, object.getType()); // relocatable
		// the compiled methods and the linker tables
		assertNotNull(object.findByName(symbols.addSymbol(".soar.text".getBytes())));
		assertNotNull(object.findByName(symbols.addSymbol(".soar.runtime".getBytes())));
		// Only a lower bound on the metadata size is checked, not its contents.
		assertTrue(Files.size(dir.resolve("kernel.kdat")) >= 3072);
		assertTrue(Files.readString(dir.resolve("kernel.optimizermap")).contains("examples"));
		assertTrue(Files.readString(dir.resolve("kernel.map")).contains("<lscmap"));
	}

	@Test
	void featureJobLinksAgainstTheKernelMetadata() throws Exception {
		Path kdat = kernel(SharedObjectMaker.kernel());
		Path fso = dir.resolve("feature.fso");
		SharedObjectMaker.feature().write(fso);
		FeatureOptimizer optimizer = featureOptimizer(kdat);
		// The UID read back from the metadata must equal the one the maker wrote into the kernel
		// shared object.
		assertArrayEquals(SharedObjectMaker.KERNEL_UID, optimizer.getKernelUID());
		ByteArrayOutputStream fo = new ByteArrayOutputStream();
		// build reads the whole feature shared object from the input stream and writes the
		// optimized feature image to the output stream.
		optimizer.build(new ByteArrayInputStream(Files.readAllBytes(fso)), fo);
		ByteSymbolTable symbols = new ByteSymbolTable();
		ElfModule feature = new ElfReader(symbols).loadImage("feature.fo", fo.toByteArray());
		// The feature carries the kernel UID in its .kernel.uid section, which ties it to the
		// kernel it was built against.
		StringTable uid = (StringTable) feature.findByName(symbols.addSymbol(".kernel.uid".getBytes()));
		assertArrayEquals(SharedObjectMaker.KERNEL_UID, uid.data);
		// the methods were re-emitted into the code section, their source section is dropped
		assertNull(feature.findByName(symbols.addSymbol(".soar.code".getBytes())));
	}

	@Test
	void featureJobReadsAStreamThatArrivesInPieces() throws Exception {
		Path kdat = kernel(SharedObjectMaker.kernel());
		Path fso = dir.resolve("feature.fso");
		SharedObjectMaker.feature().write(fso);
		byte[] bytes = Files.readAllBytes(fso);
		ByteArrayOutputStream whole = new ByteArrayOutputStream(), pieces = new ByteArrayOutputStream();
		// Each build gets its own optimizer, so nothing carries over from the whole-stream run to
		// the piecewise run.
		featureOptimizer(kdat).build(new ByteArrayInputStream(bytes), whole);
		// like a pipe or socket, only the first piece is available at first
		featureOptimizer(kdat).build(new SequenceInputStream(new ByteArrayInputStream(bytes, 0, 64),
				new ByteArrayInputStream(bytes, 64, bytes.length - 64)), pieces);
		// A SequenceInputStream never returns bytes from both parts in one read, so the first read
		// yields at most 64 bytes. Identical output shows that build keeps reading until the
		// stream ends.
		assertArrayEquals(whole.toByteArray(), pieces.toByteArray());
	}

	@Test
	void kernelRebuiltAgainstItsFormerMetadata() throws Exception {
		// Moving the metadata away leaves kernel.so in place, and the rebuild writes a new
		// kernel.kdat without overwriting the former one.
		Path former = Files.move(kernel(SharedObjectMaker.kernel()), dir.resolve("former.kdat"));
		SoarOptimizerTask task = task(dir.resolve("kernel.so").toString());
		task.setFeaturePortabilityControlMetadataPath(former.toString());
		task.execute();
		// Only the presence of the object file is checked; the rebuilt metadata is not compared
		// with the former one.
		assertTrue(Files.exists(dir.resolve("kernel.o")));
	}

	@Test
	void kernelJobErrorsEndTheBuild() throws Exception {
		// Three separate failures: no shared object set, a path that does not exist, and a shared
		// object naming a type the optimizer cannot find.
		assertTrue(failure(task(null)).contains("No value set for 'sharedObjectFilename'"));
		assertTrue(failure(task(dir.resolve("none.so").toString())).contains("Cannot read file"));
		Path bad = dir.resolve("bad.so");
		SharedObjectMaker.bad().write(bad);
		assertTrue(failure(task(bad.toString())).contains("Type 'examples.Circle' not found"));
		// The directory is fresh for this test, so the missing object file shows that none of the
		// failed runs wrote one.
		assertTrue(!Files.exists(dir.resolve("kernel.o")));
	}

	@Test
	void featureOfAnotherKernelFails() throws Exception {
		// a kernel without the class the feature extends
		SharedObjectMaker other = SharedObjectMaker.kernel();
		// Square and the first entry of selectors are removed before the kernel is written, so the
		// feature shared object refers to something this kernel lacks.
		other.types.removeIf(t -> t.name.equals("examples/Square"));
		other.selectors.remove(0);
		Path kdat = kernel(other);
		Path fso = dir.resolve("feature.fso");
		SharedObjectMaker.feature().write(fso);
		// The feature build throws instead of writing output, and its message names the missing
		// class; the message is passed to assertTrue so it is shown if the check fails.
		FeatureOptimizerException e = assertThrows(FeatureOptimizerException.class,
				() -> featureOptimizer(kdat).build(Files.newInputStream(fso), new ByteArrayOutputStream()));
		assertTrue(e.getMessage().contains("examples.Square"), e.getMessage());
	}

	@Test
	void asmVerifyFileErrorsEndTheBuild() throws Exception {
		// an abstract class has no virtual table
		SharedObjectMaker maker = SharedObjectMaker.kernel();
		// The extra type is public, abstract and part of the API, and its superclass is
		// java/lang/Object.
		maker.types.add(new SharedObjectMaker.Type("examples/Base", SharedObjectMaker.PUBLIC | SharedObjectMaker.ABSTRACT
				| SharedObjectMaker.API, "java/lang/Object"));
		Path so = dir.resolve("kernel.so");
		maker.write(so);
		SoarOptimizerTask missing = task(so.toString());
		// A missing verify file produces the same "Cannot read file" error as a missing shared
		// object.
		missing.setASMVerifyFilename(dir.resolve("none.asmverify").toString());
		assertTrue(failure(missing).contains("Cannot read file"));
		SoarOptimizerTask noTable = task(so.toString());
		noTable.setASMVerifyFilename(Files.writeString(dir.resolve("kernel.asmverify"),
				"VIRTUAL_TABLE examples/Base -> M-java/lang/Object-hashCode-()I\n").toString());
		assertTrue(failure(noTable).contains("Line 1: VTable not owned by the declared type"));
	}
}
