/*
 * Builds ordered arrays of Symbol labels for VM-internal Java names: built-in exception classes,
 * other known classes, kernel methods and error-code fields. Class names use the slash-separated
 * internal form or array descriptors, methods use Class.name followed by a JVM descriptor, and
 * fields use Class.field. lookupKnownClasses appends the whole exception array after its own
 * entries, so the exception list's length and order decide every position from index 14 on. Each
 * method builds a fresh array with fresh newLabel calls on every call and keeps no state.
 */
package ist.microjvm;

import LANVETO.core.Symbol;
import LANVETO.base.core.factory.ValueFactory;

public class KernelRefs {

	/**
	 * Fills 19 slots exactly, then grows the array twice by copying, once by one entry and once by
	 * four, for 24 entries in all, with IllegalMonitorStateException at index 19 and
	 * IllegalAccessError at index 23; a twentieth name added to the first block would overflow the
	 * 19-slot array.
	 */
	static public Symbol[] lookupBuiltinExceptions() {
		Symbol[] res = new Symbol[19];

		int index = 0;
		res[index++] = ValueFactory.newLabel("java/lang/OutOfMemoryError");
		res[index++] = ValueFactory.newLabel("java/lang/NullPointerException");
		res[index++] = ValueFactory.newLabel("java/lang/IndexOutOfBoundsException");
		res[index++] = ValueFactory.newLabel("java/lang/ArrayIndexOutOfBoundsException");
		res[index++] = ValueFactory.newLabel("java/lang/NegativeArraySizeException");
		res[index++] = ValueFactory.newLabel("java/lang/ArrayStoreException");
		res[index++] = ValueFactory.newLabel("java/lang/IllegalAccessException");
		res[index++] = ValueFactory.newLabel("java/lang/IllegalArgumentException");
		res[index++] = ValueFactory.newLabel("java/lang/InstantiationException");
		res[index++] = ValueFactory.newLabel("java/lang/InterruptedException");
		res[index++] = ValueFactory.newLabel("java/lang/ArithmeticException");
		res[index++] = ValueFactory.newLabel("java/lang/NumberFormatException");
		res[index++] = ValueFactory.newLabel("java/lang/ClassCastException");
		res[index++] = ValueFactory.newLabel("java/lang/ClassNotFoundException");
		res[index++] = ValueFactory.newLabel("java/lang/UnsatisfiedLinkError");
		res[index++] = ValueFactory.newLabel("java/lang/StackOverflowError");
		res[index++] = ValueFactory.newLabel("com/is2t/vm/support/InternalLimitsError");
		res[index++] = ValueFactory.newLabel("ej/sni/NativeIOException");
		res[index++] = ValueFactory.newLabel("ej/sni/NativeException");

		// copy to increase length
		Symbol[] newres = new Symbol[res.length + 1];
		System.arraycopy(res, 0, newres, 0, res.length);
		res = newres;
		res[res.length-1] = ValueFactory.newLabel("java/lang/IllegalMonitorStateException");

		// copy to increase length
		newres = new Symbol[res.length + 4];
		System.arraycopy(res, 0, newres, 0, res.length);
		res = newres;
		res[res.length-4] = ValueFactory.newLabel("ej/kf/DeadFeatureException");
		res[res.length-3] = ValueFactory.newLabel("ej/kf/ProxyInvocationException");
		res[res.length-2] = ValueFactory.newLabel("java/lang/IllegalStateException");
		res[res.length-1] = ValueFactory.newLabel("java/lang/IllegalAccessError");

		return res;
	}

	/**
	 * Fills 14 of its 16 slots, then copies only those 14, the value of index, into a 14 + 24 = 38
	 * slot result, so the two spare null slots are dropped and the exception list starts at index
	 * 14 with OutOfMemoryError.
	 */
	static public Symbol[] lookupKnownClasses() {
		Symbol[] res = new Symbol[16];

		int index = 0;
		res[index++] = ValueFactory.newLabel("java/lang/Object");
		res[index++] = ValueFactory.newLabel("[Ljava/lang/Object;");
		res[index++] = ValueFactory.newLabel("[Ljava/lang/String;");
		res[index++] = ValueFactory.newLabel("[Ljava/lang/Thread;");
		res[index++] = ValueFactory.newLabel("java/lang/Class");
		res[index++] = ValueFactory.newLabel("java/lang/String");
		res[index++] = ValueFactory.newLabel("java/lang/Thread");
		res[index++] = ValueFactory.newLabel("com/is2t/vm/support/io/DebugOutputStream");
		res[index++] = ValueFactory.newLabel("com/is2t/vm/support/io/MemoryInputStream");
		res[index++] = ValueFactory.newLabel("[I");
		res[index++] = ValueFactory.newLabel("java/lang/ref/WeakReference");
		res[index++] = ValueFactory.newLabel("ej/kf/Feature");
		res[index++] = ValueFactory.newLabel("ej/sni/NativeResource");
		res[index++] = ValueFactory.newLabel("ej/sni/AutoCloseWeakRef");

		Symbol[] tmp = lookupBuiltinExceptions();
		Symbol[] res0 = new Symbol[index + tmp.length];
		System.arraycopy(res, 0, res0, 0, index);
		System.arraycopy(tmp, 0, res0, index, tmp.length);

		return res0;
	}

	/**
	 * The five base methods fill res exactly, so resetting index to res.length gives 5, and the
	 * three appended methods land at indices 5, 6 and 7 of the 8-slot result; this relies on every
	 * slot of res being written.
	 */
	static public Symbol[] lookupKernelMethods() {
		Symbol[] res = new Symbol[5];

		int index = 0;
		res[index++] = ValueFactory.newLabel("java/lang/Thread.runWrapper()V");
		res[index++] = ValueFactory.newLabel("java/lang/Thread.callWrapper()V");
		res[index++] = ValueFactory.newLabel("java/lang/Thread.clinitWrapper(I)V");
		res[index++] = ValueFactory.newLabel("java/lang/Throwable.printStackTrace()V");
		res[index++] = ValueFactory.newLabel("java/lang/AbstractMethodError.throwAbstractMethodError()V");

		Symbol[] res0 = new Symbol[index + 3];
		System.arraycopy(res, 0, res0, 0, index);
		index = res.length;
		res0[index++] = ValueFactory.newLabel("com/fenreren/kf/KernelSupport.uncaughtException(Ljava/lang/Throwable;)V");
		res0[index++] = ValueFactory.newLabel("ej/kf/Kernel.bind(Ljava/lang/Object;Ljava/lang/Class;Lej/kf/Feature;)Ljava/lang/Object;");
		res0[index++] = ValueFactory.newLabel("com/fenreren/kf/KernelNatives.throwDeadFeatureException()V");
		return res0;
	}

	/**
	 * Copies the written prefix into an array sized by index; with both slots filled, the result
	 * holds the same two names in the same order.
	 */
	static public Symbol[] lookupErrorCodeFields() {
		Symbol[] res = new Symbol[2];
		int index = 0;
		res[index++] = ValueFactory.newLabel("ej/sni/NativeIOException.errorCode");
		res[index++] = ValueFactory.newLabel("ej/sni/NativeException.errorCode");

		Symbol[] res0 = new Symbol[index];
		System.arraycopy(res, 0, res0, 0, index);
		return res0;
	}

}
