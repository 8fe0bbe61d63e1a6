// Stand-in for the simulated device's object layout: 72-byte header, 8-byte alignment, 4-byte slots (8 for long/double).
package ist.s3.microjvm;

public class MicroJvm {

	public int alignmentSize = 8;
	public int objectHeaderSize = 72;
	/** Descriptor ids of the methods the device implements itself (none without an info file). */
	public final java.util.HashSet<Integer> specificMethods = new java.util.HashSet<>();

	public boolean isSpecificMethod(int methodDescriptorId) {
		return specificMethods.contains(methodDescriptorId);
	}

	/** The slot size of a field of the given type code. */
	public int getElementSize(int descriptorId) {
		return descriptorId == 'J' || descriptorId == 'D' ? 8 : 4;
	}
}
