// Stand-in for the simulator's interpreter thread: an operand stack (a long takes two slots), a pending exception and a context-owner stack; it runs no bytecode.
package ist.s3.proc;

import iceTea.lang.Memories;
import ist.s3.S3;
import ist.s3.allocator.ObjectSP;
import ist.s3.kf.Feature;
import ist.s3.kf.Kernel;
import ist.s3.kf.Module;
import ist.s3.load.Class;
import ist.s3.load.Loader;
import ist.s3.load.MethodInfo;
import ist.s3.load.Type;
import ist.s3.symbols.SymbolsTable;
import ist.s3.threads.S3Scheduler;

import java.util.ArrayDeque;

public class Interpretor {

	public boolean isWaitingForGC;
	public int exceptionObject;
	/** Class name of the pending exception. */
	public String exceptionClass;
	public boolean blocking;
	private final int[] stack = new int[256];
	private int sp;
	private final Loader loader;
	private final ArrayDeque<Module> contextOwners = new ArrayDeque<>();

	public Interpretor(Loader loader, Module owner) {
		this.loader = loader;
		contextOwners.push(owner);
		S3Scheduler.setCurrentThread(this);
	}

	public void push(int value) {
		stack[sp++] = value;
	}

	public void push(long value) {
		stack[sp++] = (int) (value >>> 32);
		stack[sp++] = (int) value;
	}

	public void pushObject(int object) {
		push(object);
	}

	public int pop() {
		return stack[--sp];
	}

	public long popLong() {
		int low = stack[--sp];
		return ((long) stack[--sp] << 32) | (low & 0xFFFFFFFFL);
	}

	public int popObject() {
		return pop();
	}

	/** Number of slots on the operand stack. */
	public int depth() {
		return sp;
	}

	public Loader getLoader() {
		return loader;
	}

	public SymbolsTable symbols() {
		return loader.symbols;
	}

	public void throwNew(Loader loader, iceTea.lang.String className, int message) {
		Type t = loader.lookForAnyTypeNamed(loader.symbols.intern(className.value), false);
		exceptionObject = S3.INSTANCE.allocator.allocate(S3.INSTANCE.microJvm.objectHeaderSize + 8, t == null ? 0 : t.id);
		Memories.intMemory[(exceptionObject + 72) >> 2] = message;
		exceptionClass = className.value;
	}

	public boolean exceptionCheck() {
		return exceptionObject != 0;
	}

	/** Prepares and links the type and marks it initialized (the stand-in runs no static initializer). */
	public void classInitialize(Type type) {
		type.verificationPreparationAndLink(true);
		if (exceptionCheck()) {
			type.initializationState = Type.ErroneousState;
			return;
		}
		if (type instanceof Class) {
			((Class) type).size = type.getInstanceSize();
		}
		type.initializationState = Type.FullyInitialized;
	}

	public Module getCurrentContextOwner() {
		return contextOwners.peek();
	}

	public void kernelEnter() {
		contextOwners.push(Kernel.getInstance());
	}

	public void kernelExit() {
		contextOwners.pop();
	}

	/** Index of the installed feature named by a char array, or -1. */
	public int getFeatureIndexByName(int name) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < Memories.intMemory[(name - 4) >> 2]; i++) {
			b.append(Memories.getChar(name + i * 2));
		}
		Feature[] features = S3.INSTANCE.features;
		for (int i = 0; i < features.length; i++) {
			if (features[i] != null && features[i].nameString().contentEquals(b)) {
				return i;
			}
		}
		return -1;
	}

	public void blockingOperationOn() {
		blocking = true;
	}

	public void blockingOperationOff() {
		blocking = false;
	}

	public int allocateObject(Class type) {
		return allocateObject(type.getInstanceSize(), type.id);
	}

	/** A new object owned by the current context owner; never smaller than a header and one slot. */
	public int allocateObject(int size, int classId) {
		int object = S3.INSTANCE.allocator.allocate(Math.max(size, S3.INSTANCE.microJvm.objectHeaderSize + 8), classId);
		ObjectSP.setOwner(object, getCurrentContextOwner());
		return object;
	}

	/** The stand-in rewrites no bytecode: checkcasts keep their plain form. */
	public void addFastCastToBytecodesFrom(MethodInfo m) {
	}
}
