/*
 * Drives DynamicFeatureLoader and DynamicFeatureLoader2 with whole feature images built by
 * HelloFeature, then reads the results back from the memory and counters of FeatureLoaderNatives.
 * An image reaches a loader in one of two ways: through Kernel.install, which finds LOADER because
 * boot registers it, or through the load helper, which passes the first 4 bytes and the rest of
 * the stream. The natives are erased before each test, so a test's first feature lands in slot 1
 * and the fixed addresses it checks hold. The refused helper checks that a rejected image left no
 * block allocated and no feature counted.
 */
package com.fenreren.kf;

import static org.junit.jupiter.api.Assertions.*;

import com.fenreren.kf.example.HelloFeature;

import ej.kf.AlreadyLoadedFeatureException;
import ej.kf.Feature;
import ej.kf.IncompatibleFeatureException;
import ej.kf.InvalidFormatException;
import ej.kf.Kernel;

import vmnatives.FeatureLoaderNatives;
import vmnatives.NativeStandIns;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The dynamic feature loaders on the natives' stand-in: install, relink at boot, uninstall, the format checks and the
 * relocations in memory. Features go to the first free custom slot: slot 1's ROM starts with a 64-byte custom header
 * (three ROM sections), then .text.
 */
class DynamicFeatureLoaderTest {

	static {
		// the kernel build's link constants, read when the loader class is initialized
		System.setProperty("com.bravetor.runtime.kf.link.symbol.prefix", "");
		// The static block runs before the LOADER field below is set, because static initializers
		// run in text order, so these values are in place when the loader class is first used.
		System.setProperty("com.bravetor.runtime.kf.link.chunk.relocations.count", "2");
		System.setProperty("com.bravetor.runtime.kf.link.transferbuffer.size", "16");
	}

	private static final long TEXT = FeatureLoaderNatives.ROM + 64;
	/**
	 * One loader instance is shared by every test and registered once. Only the natives are reset
	 * between tests.
	 */
	private static final DynamicFeatureLoader LOADER = new DynamicFeatureLoader();

	@BeforeAll
	static void boot() throws Exception {
		// The natives must be loaded before the first FeatureLoaderNatives call. Registering the
		// loader lets later Kernel.install calls reach it through the kernel.
		NativeStandIns.load();
		FeatureLoaderNatives.eraseAll();
		Kernel.addFeatureLoader(LOADER);
	}

	@BeforeEach
	void erase() {
		// After this erase the first load of a test goes to slot 1, and its descriptor is
		// linkedFeatures()[0].
		FeatureLoaderNatives.eraseAll();
	}

	private static byte[] hello(String uid) {
		// Each test passes its own uid. refusesAFeatureAlreadyInstalled reuses one on purpose to
		// get AlreadyLoadedFeatureException.
		return HelloFeature.abi0(HelloFeature.SOAR, "hello", uid, Kernel.getInstance().getUID());
	}

	/** The stand-in exceptions tell their code in their message. */
	private static void assertCode(int code, Exception e) {
		assertTrue(e.getMessage().contains("(code " + code + ")"), e.getMessage());
	}

	private static Feature load(CommonDynamicFeatureLoader loader, byte[] fo) throws Exception {
		// The helper reads the 4-byte prefix itself, because load takes those bytes plus a stream
		// that starts after them. For example, a 100-byte image goes in as 4 bytes and a 96-byte
		// remainder.
		InputStream in = new ByteArrayInputStream(fo);
		return loader.load(in.readNBytes(4), in);
	}

	@Test
	void installsAFeatureRelocatedInROM() throws Exception {
		Feature f = Kernel.install(new ByteArrayInputStream(hello("01")));
		try {
			assertEquals("hello", f.getName());
			assertEquals(Feature.State.INSTALLED, f.getState());
			assertTrue(Arrays.asList(Kernel.getAllLoadedFeatures()).contains(f));
			assertEquals(1, FeatureLoaderNatives.getCustomInstalledFeaturesCount());
			// No working-buffer block is left over, because this feature was relocated straight
			// into ROM.
			assertEquals(0, FeatureLoaderNatives.allocatedBlocks());
		} finally {
			Kernel.uninstall(f);
		}
	}

	@Test
	void relinksInstalledFeaturesAtBoot() throws Exception {
		load(LOADER, hello("02"));
		FeatureLoaderNatives.reboot();
		// After the reboot, loadInstalledFeatures must relink the feature that is still in ROM.
		// The kernel then maps the first linked descriptor back to a Feature.
		LOADER.loadInstalledFeatures();
		Feature relinked = Kernel.getFeatureByDescriptor(FeatureLoaderNatives.linkedFeatures()[0]);
		assertEquals("hello", relinked.getName());
		Kernel.uninstall(relinked);
		assertEquals(0, FeatureLoaderNatives.getCustomInstalledFeaturesCount());
	}

	@Test
	void refusesAtBootFeaturesInstalledForAnotherKernel() throws Exception {
		load(LOADER, hello("03"));
		// setProperty returns the previous value, so the finally block can restore it or clear it
		// if there was none. The image was signed with the old kernel UID, so the relink must fail
		// with code 1.
		String uid = System.setProperty("ej.kf.kernel.uid", "00000002");
		try {
			FeatureLoaderNatives.reboot();
			assertCode(1, assertThrows(IncompatibleFeatureException.class, LOADER::loadInstalledFeatures));
		} finally {
			if (uid == null) {
				System.clearProperty("ej.kf.kernel.uid");
			} else {
				System.setProperty("ej.kf.kernel.uid", uid);
			}
		}
	}

	@Test
	void uninstallFreesTheFeatureArea() throws Exception {
		Feature f = Kernel.install(new ByteArrayInputStream(hello("04")));
		Kernel.uninstall(f);
		assertFalse(Arrays.asList(Kernel.getAllLoadedFeatures()).contains(f));
		assertEquals(0, FeatureLoaderNatives.getCustomInstalledFeaturesCount());
		assertEquals(0, FeatureLoaderNatives.linkedFeatures().length);
		// Installing uid "04" again checks that uninstall left nothing behind that would make the
		// same image clash.
		Kernel.uninstall(Kernel.install(new ByteArrayInputStream(hello("04"))));
	}

	@Test
	void installsInTheWorkingBufferWhenNoFeatureAreaIsFree() throws Exception {
		Feature[] inSlots = new Feature[FeatureLoaderNatives.SLOTS];
		for (int i = 0; i < inSlots.length; i++) {
			// This fills every feature area with uids "10", "11" and so on, so the next load has
			// no free area.
			inSlots[i] = load(LOADER, hello("1" + i));
		}
		Feature f = load(LOADER, hello("20"));
		// The feature that did not fit is linked after the SLOTS features that did. Its descriptor
		// lies in the working buffer, and that buffer's blocks stay allocated until unload.
		long descriptor = FeatureLoaderNatives.linkedFeatures()[inSlots.length];
		assertTrue(descriptor >= FeatureLoaderNatives.WORKING_BUFFER);
		assertEquals("hello", FeatureLoaderNatives.readString(FeatureLoaderNatives.readU4(descriptor)));
		assertTrue(FeatureLoaderNatives.allocatedBlocks() > 0);
		assertTrue(LOADER.unload(f));
		assertEquals(0, FeatureLoaderNatives.allocatedBlocks());
	}

	@Test
	void appliesRelocationsInMemory() throws Exception {
		Feature f = load(LOADER, hello("05"));
		// The first .text word is relocated to the kernel API address.
		assertEquals(HelloFeature.KERNEL_API, FeatureLoaderNatives.readU4(TEXT));
		// counter + 4, counter being the start of slot 1's RAM
		assertEquals(FeatureLoaderNatives.FEATURE_RAM + 4, FeatureLoaderNatives.readU4(TEXT + 4));
		// type_Hello as an offset in the types header
		assertEquals(4, FeatureLoaderNatives.readU4(TEXT + 8));
		long header = FeatureLoaderNatives.linkedFeatures()[0];
		// In the header, the word at offset 0 points to the name string and the word at offset 8
		// points to the uid string.
		assertEquals("hello", FeatureLoaderNatives.readString(FeatureLoaderNatives.readU4(header)));
		assertEquals("05", FeatureLoaderNatives.readString(FeatureLoaderNatives.readU4(header + 8)));
		LOADER.unload(f);
	}

	@Test
	void appliesSoarRelocationsInChunks() throws Exception {
		DynamicFeatureLoader2 loader = new DynamicFeatureLoader2();
		Feature f = load(loader, HelloFeature.abi1("hello2", "06", Kernel.getInstance().getUID()));
		// custom header with two ROM sections (52 bytes), then the code: the features header, statics + 4, type 4,
		// the kernel address
		long code = FeatureLoaderNatives.ROM + 52;
		// The start of the code is itself the linked descriptor.
		assertEquals(code, FeatureLoaderNatives.linkedFeatures()[0]);
		assertEquals("hello2", FeatureLoaderNatives.readString(FeatureLoaderNatives.readU4(code)));
		assertEquals(FeatureLoaderNatives.FEATURE_RAM + 4, FeatureLoaderNatives.readU4(code + 20));
		assertEquals(4, FeatureLoaderNatives.readU4(code + 24));
		assertEquals(HelloFeature.KERNEL_API, FeatureLoaderNatives.readU4(code + 28));
		loader.unload(f);
	}

	// ---- format checks: each failure leaves nothing allocated ----

	private static <T extends Exception> T refused(Class<T> type, CommonDynamicFeatureLoader loader, byte[] fo) {
		// assertThrows hands back the exception so that callers can still check its message or
		// code.
		T e = assertThrows(type, () -> load(loader, fo));
		assertEquals(0, FeatureLoaderNatives.allocatedBlocks());
		assertEquals(0, FeatureLoaderNatives.getCustomInstalledFeaturesCount());
		return e;
	}

	@Test
	void refusesABadElfHeader() {
		byte[] fo = hello("07");
		// Byte 4 of an ELF header is its class, and 3 is not one of the classes the ELF standard
		// defines.
		fo[4] = 3; // EI_CLASS
		assertTrue(refused(InvalidFormatException.class, LOADER, fo).getMessage().contains("ELF ERROR[0](1)"));
		// The image is rebuilt so that the second check sees only the e_type change, at offset 16.
		fo = hello("07");
		fo[16] = 2; // e_type ET_EXEC
		assertTrue(refused(InvalidFormatException.class, LOADER, fo).getMessage().contains("ELF ERROR[5]"));
	}

	@Test
	void refusesAnotherMachine() {
		byte[] fo = HelloFeature.abi0(0x28, "hello", "08", Kernel.getInstance().getUID());
		InvalidFormatException e = refused(InvalidFormatException.class, LOADER, fo);
		// Any machine other than HelloFeature.SOAR is refused with code 2, and the message names
		// the machine found.
		assertCode(2, e);
		assertTrue(e.getMessage().contains("ELF ERROR[4](0x28,"));
	}

	@Test
	void refusesAFeatureWithoutKernelSignature() {
		// Passing no kernel UID leaves the image without the kernel signature symbol, so linking
		// fails as an unknown symbol that names it.
		byte[] fo = HelloFeature.abi0(HelloFeature.SOAR, "hello", "09", null);
		InvalidFormatException e = refused(InvalidFormatException.class, LOADER, fo);
		assertCode(CommonDynamicFeatureLoader.UNKNOWN_SYMBOL, e);
		assertTrue(e.getMessage().contains("_java_kernel_signature_start"));
	}

	@Test
	void refusesAFeatureBuiltForAnotherKernelOrAbi() {
		byte[] fo = HelloFeature.abi0(HelloFeature.SOAR, "hello", "10", new byte[] { 0, 0, 0, 2 });
		// These bytes differ from the running kernel's UID, which gives code 1. An abi0 image
		// given to DynamicFeatureLoader2 gives code 3 instead.
		assertCode(1, refused(IncompatibleFeatureException.class, LOADER, fo));
		assertCode(3, refused(IncompatibleFeatureException.class, new DynamicFeatureLoader2(), hello("10")));
	}

	@Test
	void refusesATruncatedFeature() {
		byte[] fo = hello("11");
		// Cutting off the last 40 bytes ends the stream early, and the EOFException shows up
		// inside the InvalidFormatException message.
		InvalidFormatException e = refused(InvalidFormatException.class, LOADER, Arrays.copyOf(fo, fo.length - 40));
		assertTrue(e.getMessage().contains("EOFException"));
	}

	@Test
	void refusesAFeatureAlreadyInstalled() throws Exception {
		Feature f = Kernel.install(new ByteArrayInputStream(hello("12")));
		try {
			AlreadyLoadedFeatureException e = assertThrows(AlreadyLoadedFeatureException.class,
					() -> Kernel.install(new ByteArrayInputStream(hello("12"))));
			// The exception carries the feature that is already installed, and the count staying
			// at 1 shows nothing was added.
			assertSame(f, e.getFeature());
			assertEquals(1, FeatureLoaderNatives.getCustomInstalledFeaturesCount());
		} finally {
			Kernel.uninstall(f);
		}
	}
}
