// Stand-in for the simulator's native-array allocator: a bump allocator over Memories, length word at ptr-4; free keeps the space.
package iceTea.lang.support;

import iceTea.lang.Memories;

public class IceteaRuntimeSupport {

	/** Addresses below 256 stay unused: field writes through a null object land on nothing live. */
	private static int top = 256;

	public static int allocateArray(int length, int elementSize) {
		int ptr = allocateArrayNoInit(length, elementSize);
		int end = ptr + length * elementSize;
		java.util.Arrays.fill(Memories.byteMemory, ptr, end, (byte) 0);
		java.util.Arrays.fill(Memories.intMemory, ptr >> 2, (end + 3) >> 2, 0);
		return ptr;
	}

	public static int allocateArrayNoInit(int length, int elementSize) {
		int ptr = (top + 4 + 7) & ~7;
		top = ptr + length * elementSize;
		Memories.ensure(top + 8);
		Memories.intMemory[(ptr - 4) >> 2] = length;
		return ptr;
	}

	public static void free(int ptr) {
	}

	public static void free(java.lang.Object array) {
	}

	public static int currentAllocaPtr() {
		return top;
	}

	public static boolean i2j_return(boolean value, int allocaPtr) {
		icetea.os.Thread.currentThread().freeAllocaObjects(allocaPtr);
		return value;
	}

	public static int i2j_return(int value, int allocaPtr) {
		icetea.os.Thread.currentThread().freeAllocaObjects(allocaPtr);
		return value;
	}
}
