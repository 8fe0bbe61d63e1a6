/*
 * Checks how KfNativesPool resolves native methods to indexes by class and name, and runs natives
 * by index against an Interpretor's stack. Arguments are pushed before invokeNative, and the tests
 * check the result left behind and the stack depth. Each test builds a fresh S3 and interpreter,
 * but S3.INSTANCE and its isKfEnabled flag are shared static state that some tests change.
 */
package ist.s3.kf;

import static org.junit.jupiter.api.Assertions.assertEquals;

import iceTea.lang.Memories;
import iceTea.lang.support.IceteaRuntimeSupport;
import ist.s3.S3;
import ist.s3.load.Class;
import ist.s3.load.Loader;
import ist.s3.load.MethodInfo;
import ist.s3.proc.Interpretor;
import ist.s3.proc.NativeInterface;
import ist.s3.symbols.SymbolsTable;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class KfNativesPoolTest {

	private final KfNativesPool pool = new KfNativesPool();
	private Loader loader;
	private Interpretor interpretor;

	@BeforeEach
	void setUp() {
		// The S3 is built with a 64 KiB memory size, which later appears as a feature's default
		// memory limit.
		loader = new S3(true, 64 * 1024, 2).kernelLoader;
		interpretor = new Interpretor(loader, Kernel.getInstance());
	}

	private int addr(String className, String name) {
		Class type = new Class(null, SymbolsTable.INSTANCE.intern(className), null, loader);
		// 0x109 is ACC_PUBLIC | ACC_STATIC | ACC_NATIVE. The pool returns a negative index for a
		// known native and 0 otherwise.
		return pool.addr(new MethodInfo(0x109, SymbolsTable.INSTANCE.intern(name), SymbolsTable.INSTANCE.intern("()V"), type, 0));
	}

	@Test
	void nativeNamesResolveOnlyOnTheirOwnClass() {
		// A native name resolves only on its own class: setOwner on DynamicLoaderNatives or on
		// Object gives 0, and so does a name that class does not declare.
		assertEquals(-342, addr("com/fenreren/kf/KernelNatives", "setOwner"));
		assertEquals(-446, addr("com/fenreren/kf/KernelNatives", "getReservedMemory"));
		assertEquals(-161, addr("com/fenreren/kf/DynamicLoaderNatives", "getInstalledFeatureDescriptor"));
		assertEquals(-449, addr("com/fenreren/kf/DynamicLoaderNatives", "loadStaticFeatureByName"));
		assertEquals(0, addr("com/fenreren/kf/KernelNatives", "openDynamicFeatureTransfer"));
		assertEquals(0, addr("com/fenreren/kf/DynamicLoaderNatives", "setOwner"));
		assertEquals(0, addr("com/fenreren/kf/KernelNatives", "reboot"));
		assertEquals(0, addr("java/lang/Object", "setOwner"));
	}

	@Test
	void setMemoryLimitPushesWhetherTheLimitWasTaken() {
		Feature feature = S3.INSTANCE.installFeature("alpha", "1", "a/Main");
		int javaFeature = interpretor.allocateObject(112, 0);
		interpretor.push(javaFeature);
		interpretor.push(0L);
		pool.invokeNative(-348, interpretor); // linkToNative
		interpretor.push(interpretor.allocateObject(400, 0));
		interpretor.push(javaFeature);
		// After setOwner, the 400-byte object pushed first is charged to the feature, so its
		// allocated memory becomes 400.
		pool.invokeNative(-342, interpretor); // setOwner
		long allocated = feature.getAllocatedMemory();
		assertEquals(400, allocated);

		interpretor.push(javaFeature);
		interpretor.push(allocated - 1);
		// A limit of 399, below the 400 already allocated, is refused: 0 is pushed and the limit
		// stays at the 64 KiB default.
		pool.invokeNative(-443, interpretor);
		assertEquals(0, interpretor.pop());
		assertEquals(64 * 1024, feature.getMemoryLimit());

		interpretor.push(javaFeature);
		interpretor.push(allocated);
		// A limit equal to the allocated memory is accepted: 1 is pushed and the limit becomes
		// 400.
		pool.invokeNative(-443, interpretor);
		assertEquals(1, interpretor.pop());
		assertEquals(allocated, feature.getMemoryLimit());

		interpretor.push(javaFeature);
		interpretor.push(64 * 1024 + 1L);
		// A limit above the 64 KiB size raises IllegalArgumentException, and the stack is left
		// empty with no result pushed.
		pool.invokeNative(-443, interpretor);
		assertEquals(0, interpretor.depth());
		assertEquals("java/lang/IllegalArgumentException", interpretor.exceptionClass);
	}

	@Test
	void installedFeatureDescriptorIsOneLongWithOrWithoutKf() {
		// The same native is run with KF on and then off; the flag is global to S3.INSTANCE.
		for (boolean kf : new boolean[] { true, false }) {
			S3.INSTANCE.isKfEnabled = kf;
			interpretor.push(1);
			pool.invokeNative(-161, interpretor);
			// The result is one long: 1 with KF enabled and -1 without. A depth of 0 afterwards
			// shows the argument was consumed and nothing else was pushed.
			assertEquals(kf ? 1L : -1L, interpretor.popLong());
			assertEquals(0, interpretor.depth());
		}
	}

	@Test
	void nativesWithoutAFeatureOrKfLeaveTheirOneResult() {
		// A one-char array holding 'a' becomes the resource name passed to getResourceAsStream.
		int chars = IceteaRuntimeSupport.allocateArray(1, 2);
		Memories.setChar(chars, 'a');
		interpretor.push(0);
		interpretor.pushObject(NativeInterface.newString__List_s3_load_Loader_2_3C(loader, chars));
		pool.invokeNative(-442, interpretor); // getResourceAsStream
		assertEquals(0, interpretor.pop());
		interpretor.push(1);
		interpretor.push(2);
		interpretor.push(0);
		pool.invokeNative(-360, interpretor); // getTargetSharedInterface
		assertEquals(0, interpretor.pop());
		// KF is disabled before closeDynamicFeatureTransfer, which still leaves its single 0
		// result.
		S3.INSTANCE.isKfEnabled = false;
		interpretor.push(1);
		pool.invokeNative(-430, interpretor); // closeDynamicFeatureTransfer
		assertEquals(0, interpretor.pop());
		assertEquals(0, interpretor.depth());
	}

	@Test
	void unknownIndexThrowsUnsatisfiedLinkError() {
		// 0 is the value addr returns for an unresolved native, so running index 0 raises
		// UnsatisfiedLinkError and leaves nothing on the stack.
		pool.invokeNative(0, interpretor);
		assertEquals("java/lang/UnsatisfiedLinkError", interpretor.exceptionClass);
		assertEquals(0, interpretor.depth());
	}
}
