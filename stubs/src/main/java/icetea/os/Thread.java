// Stand-in for the simulator's host thread: alloca arrays come from the same allocator and stay until the end.
package icetea.os;

import iceTea.lang.support.IceteaRuntimeSupport;

public class Thread {

	private static final ThreadLocal<Thread> CURRENT = ThreadLocal.withInitial(Thread::new);

	public static Thread currentThread() {
		return CURRENT.get();
	}

	public int allocateArray(int length, int elementSize) {
		return IceteaRuntimeSupport.allocateArray(length, elementSize);
	}

	public int allocateArrayNoInit(int length, int elementSize) {
		return IceteaRuntimeSupport.allocateArrayNoInit(length, elementSize);
	}

	public Object[] allocaArray(Object[] array) {
		return array;
	}

	public void freeAllocaObjects(int allocaPtr) {
	}
}
