// Stand-in for the simulator's heap limits.
package ist.s3.microjvm;

import ist.s3.S3;

public class MemorySimulation {

	public static long getMaxHeap() {
		return S3.INSTANCE.maxHeap;
	}

	public static long getFreeMemory() {
		return S3.INSTANCE.maxHeap - S3.INSTANCE.allocator.used();
	}
}
