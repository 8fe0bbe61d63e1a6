// Stand-in for the simulator's kernel module: its Java object is made with the simulator.
package ist.s3.kf;

import ist.s3.S3;

public class Kernel extends Module {

	private long reservedMemory;

	public Kernel(String name, String version) {
		super(name, version);
		javaModule = S3.INSTANCE.allocator.allocate(S3.INSTANCE.microJvm.objectHeaderSize + 40, 0);
	}

	public static Kernel getInstance() {
		return S3.INSTANCE.kernel;
	}

	public void setReservedMemory(long size) {
		reservedMemory = size;
	}

	public long getReservedMemory() {
		return reservedMemory;
	}
}
