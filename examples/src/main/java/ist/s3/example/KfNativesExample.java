/*
 * Resolves native method names of two native classes to indices in one KfNativesPool, stores them
 * in INDICES, then drives those natives through the interpreter's operand stack against a kernel
 * with two installed features and prints what they return. Arguments go onto the stack before each
 * invokeNative, and results are popped right after, as an int or with popLong for a long.
 * Afterwards it links a class, preferring the entry-point class reported by getEntryPointClass
 * over a lookup by name. It then prints that class's fields, with static values or instance
 * offsets, its instance size and each vtable entry mapped back to a method. call only works for a
 * name that resolve has already put into INDICES.
 */
package ist.s3.example;

import iceTea.lang.Memories;
import ist.s3.S3;
import ist.s3.kf.Feature;
import ist.s3.kf.Kernel;
import ist.s3.kf.KfNativesPool;
import ist.s3.load.Class;
import ist.s3.load.FieldInfo;
import ist.s3.load.Loader;
import ist.s3.load.MethodInfo;
import ist.s3.load.Type;
import ist.s3.proc.Interpretor;
import ist.s3.proc.NativeInterface;
import ist.s3.symbols.SymbolsTable;

import java.util.HashMap;

/**
 * Does the interpreter's part for 024_s3 on the simulator stand-in: resolves kernel and dynamic-loader native names
 * with KfNativesPool.addr, runs them with invokeNative on a kernel with two features, then links a class (by default
 * the Thermometer below) into a Type and prints its fields, instance size and vtable.
 * Usage: KfNativesExample [class name, e.g. java/util/ArrayList]
 */
public class KfNativesExample {

	/** Sample classes to link. */
	public interface Calibrated {
		void calibrate(int offset);
	}

	public abstract static class Sensor {
		protected int id;

		public abstract int read();

		public int id() {
			return id;
		}
	}

	/**
	 * Its fields cover static final int and long constants, a plain static, and long, byte and
	 * reference instance fields next to the inherited id. Its methods include overrides of an
	 * abstract and an interface method and a private one, so the field listing and the vtable
	 * printout have varied members to show.
	 */
	public static class Thermometer extends Sensor implements Calibrated {
		public static final int MAX_CELSIUS = 125;
		public static final long SERIAL = 0x123456789AL;
		static int count;
		private long lastReading;
		private byte unit;
		private Object listener;

		@Override
		public int read() {
			return (int) lastReading + unit;
		}

		@Override
		public void calibrate(int offset) {
			lastReading += offset;
		}

		private void reset() {
			listener = null;
		}
	}

	static final SymbolsTable SYMBOLS = SymbolsTable.INSTANCE;
	/**
	 * One pool serves both resolve and call, so an index returned by addr is the one handed to
	 * invokeNative.
	 */
	static final KfNativesPool POOL = new KfNativesPool();
	/**
	 * Keys are the native class's simple name, a dot and the method name, such as
	 * "KernelNatives.getState"; a value of 0 means the pool did not know the name.
	 */
	static final HashMap<String, Integer> INDICES = new HashMap<>();
	/**
	 * Set at the start of main, before any call: call pushes onto this interpreter's stack and the
	 * natives pop from and push onto it.
	 */
	static Interpretor interpretor;

	public static void main(String[] args) {
		S3 s3 = new S3(true, 256 * 1024, 4);
		Loader loader = s3.kernelLoader;
		interpretor = new Interpretor(loader, Kernel.getInstance());
		// Object becomes the superclass of both native classes built below.
		Class object = (Class) loader.lookForAnyTypeNamed(loader.langObjectName(), true);

		System.out.println("== native names -> indices");
		// These classes carry only a name and Object as superclass; they serve as the declaring
		// type of the MethodInfo that resolve builds.
		Class kernelNatives = new Class(null, SYMBOLS.intern("com/fenreren/kf/KernelNatives"), object, loader);
		Class loaderNatives = new Class(null, SYMBOLS.intern("com/fenreren/kf/DynamicLoaderNatives"), object, loader);
		// setOwner is resolved for both classes; the class prefix keeps the two keys apart in
		// INDICES.
		for (String name : new String[] { "getMaxNbInstalledFeatures", "getInstalledFeatureDescriptor", "transferDynamicFeature", "setOwner" }) {
			resolve(loaderNatives, name);
		}
		for (String name : new String[] { "linkToNative", "setStarted", "getState", "kill", "setCriticality", "getCriticality", "setOwner",
				"getOwner", "getAllocatedMemory", "setMemoryLimit", "getMemoryLimit", "getEntryPointClass", "reboot" }) {
			resolve(kernelNatives, name);
		}

		System.out.println("== kernel with two features");
		// Called with no arguments; the native leaves its result on the stack, which the next line
		// pops.
		call("DynamicLoaderNatives.getMaxNbInstalledFeatures");
		System.out.println("max installed features: " + interpretor.pop());
		String entryPoint = args.length > 0 ? args[0] : Thermometer.class.getName().replace('.', '/');
		// Both features get the same entry-point class name, taken from the first argument or
		// derived from Thermometer's binary name.
		Feature[] features = { s3.installFeature("alpha", "1.0.0", entryPoint), s3.installFeature("beta", "2.1.0", entryPoint) };
		int[] javaFeatures = new int[2];
		for (int i = 0; i < 2; i++) {
			// the app side makes one Java feature object per feature and links it to its descriptor
			call("DynamicLoaderNatives.getInstalledFeatureDescriptor", i);
			// The descriptor is a long and is read with popLong. It is pushed back after the
			// object, so linkToNative receives the object first and then the descriptor.
			long descriptor = interpretor.popLong();
			// The returned int address is the handle for this feature's Java object in every later
			// native call.
			javaFeatures[i] = interpretor.allocateObject(112, 0);
			interpretor.push(javaFeatures[i]);
			interpretor.push(descriptor);
			call("KernelNatives.linkToNative");
		}
		int alpha = javaFeatures[0], beta = javaFeatures[1];
		call("KernelNatives.setStarted", alpha);
		// beta gets criticality 8 and is then killed, while alpha is only started, so the loop
		// below prints two different states.
		call("KernelNatives.setCriticality", beta, 8);
		call("KernelNatives.kill", beta);
		for (int i = 0; i < 2; i++) {
			call("KernelNatives.getState", javaFeatures[i]);
			int state = interpretor.pop();
			call("KernelNatives.getCriticality", javaFeatures[i]);
			System.out.println(features[i].nameString() + ": state " + state + ", criticality " + interpretor.pop());
		}
		// Three objects of different sizes: two get alpha as owner and one gets beta. getOwner
		// returns the Java feature object, which getFeatureFromJavaFeature turns back into a
		// Feature for its name.
		int[] objects = { interpretor.allocateObject(96, 0), interpretor.allocateObject(200, 0), interpretor.allocateObject(80, 0) };
		call("KernelNatives.setOwner", objects[0], alpha);
		call("KernelNatives.setOwner", objects[1], alpha);
		call("KernelNatives.setOwner", objects[2], beta);
		for (int o : objects) {
			call("KernelNatives.getOwner", o);
			System.out.println("owner of object @" + o + ": " + s3.getFeatureFromJavaFeature(interpretor.pop()).nameString());
		}
		call("KernelNatives.getAllocatedMemory", alpha);
		long allocated = interpretor.popLong();
		System.out.println("alpha allocated memory: " + allocated);
		// If alpha had 1000 bytes allocated, the limits tried would be 500 and then 4096.
		// setMemoryLimit leaves an int result, and getMemoryLimit leaves a long.
		for (long limit : new long[] { allocated / 2, 4096 }) {
			// These pushes are made by hand because call only pushes ints and the limit is a long.
			interpretor.push(alpha);
			interpretor.push(limit);
			call("KernelNatives.setMemoryLimit");
			int updated = interpretor.pop();
			call("KernelNatives.getMemoryLimit", alpha);
			System.out.println("setMemoryLimit(alpha, " + limit + ") -> " + updated + ", limit now " + interpretor.popLong());
		}
		call("KernelNatives.getEntryPointClass", alpha);
		int jlc = interpretor.pop();
		// A handle of 0 means no class. Otherwise the word at byte address jlc + 72 is read; the
		// shift by 2 turns a byte address into an int index, so for jlc 1000 the index is 268.
		Type entry = jlc == 0 ? null : NativeInterface.getTypeFromId(Memories.intMemory[(jlc + 72) >> 2]);
		System.out.println("alpha entry point class: " + entry);
		call("KernelNatives.reboot");
		// The pending exception left by the reboot call is printed, and exceptionObject is then
		// cleared, so the linking below starts with no exception pending.
		System.out.println("unknown native -> pending " + interpretor.exceptionClass);
		interpretor.exceptionObject = 0;

		System.out.println("== linking " + entryPoint);
		// If getEntryPointClass gave no type, the class is looked up by name, and that lookup can
		// return null.
		Type type = entry != null ? entry : loader.lookForAnyTypeNamed(SYMBOLS.intern(entryPoint), true);
		if (type == null) {
			System.out.println("class not found: " + entryPoint);
			return;
		}
		// Linking has to come first: the instance size, field addresses and vtable read below
		// depend on it.
		type.verificationPreparationAndLink(true);
		System.out.println(type + (type.superclass == null ? "" : " extends " + type.superclass) + ", instance size " + type.getInstanceSize());
		for (FieldInfo f : type.getFields()) {
			String decl = SYMBOLS.name(f.descriptor) + ' ' + f.type + '.' + SYMBOLS.name(f.name);
			if (f.isStatic()) {
				// Category 2 fields are read as 8 bytes and the others as an int. For a static
				// field, addr is a memory address; for an instance field it is an offset, which is
				// printed with a leading "+".
				long value = f.category == 2 ? Memories.getLong((int) f.addr) : Memories.getInt((int) f.addr);
				System.out.println("  static " + decl + " = " + value);
			} else {
				System.out.println("  +" + f.addr + ' ' + decl);
			}
		}
		int vtable = type.vtable;
		// The vtable length is kept in the int just before the table, and entry i is an 8-byte
		// address at vtable + i * 8; for a vtable at 4096 the length sits at int index 1023.
		int length = Memories.intMemory[(vtable - 4) >> 2];
		System.out.println("vtable (" + length + " entries):");
		for (int i = 0; i < length; i++) {
			System.out.println("  [" + i + "] " + methodAt(type, Memories.getLong(vtable + i * 8)));
		}
	}

	static void resolve(Type natives, String name) {
		// Builds a method with fixed flags and the descriptor "()V" for the given name, and the
		// pool maps it to an index.
		MethodInfo m = new MethodInfo(0x109, SYMBOLS.intern(name), SYMBOLS.intern("()V"), natives, 0);
		int index = POOL.addr(m);
		// Drops the package prefix of the class name, so the key reads like
		// "DynamicLoaderNatives.setOwner"; an index of 0 is still stored and is printed as
		// "unknown".
		String key = SYMBOLS.name(natives.name()).substring("com/fenreren/kf/".length()) + '.' + name;
		INDICES.put(key, index);
		System.out.println(key + " -> " + (index == 0 ? "unknown" : String.valueOf(index)));
	}

	static void call(String nativeName, int... args) {
		// Arguments are pushed in the order given, so the first one ends up deepest on the stack.
		for (int a : args) {
			interpretor.push(a);
		}
		POOL.invokeNative(INDICES.get(nativeName), interpretor);
	}

	static String methodAt(Type type, long addr) {
		// Searches the type and then each superclass in turn, so a method declared in the subclass
		// is found before an inherited one with the same address; an address that matches no
		// method prints as "@" followed by the address.
		for (Type t = type; t != null; t = t.superclass) {
			for (MethodInfo m : t.methods) {
				if (m.addr == addr) {
					return t + "." + SYMBOLS.name(m.name) + SYMBOLS.name(m.descriptor);
				}
			}
		}
		return "@" + addr;
	}
}
