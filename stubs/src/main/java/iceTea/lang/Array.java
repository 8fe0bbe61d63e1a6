// Stand-in for the simulator's array copies in simulated memory.
package iceTea.lang;

/**
 * Copies elements singly through the word view in Memories.
 */
public class Array {

	public static void copy16Bits(int src, int srcPos, int dst, int dstPos, int length) {
		for (int i = 0; i < length; i++) {
			Memories.setChar(dst + (dstPos + i) * 2, Memories.getChar(src + (srcPos + i) * 2));
		}
	}

	public static void copy64Bits(int src, int srcPos, int dst, int dstPos, int length) {
		for (int i = 0; i < length; i++) {
			Memories.setLong(dst + (dstPos + i) * 8, Memories.getLong(src + (srcPos + i) * 8));
		}
	}
}
