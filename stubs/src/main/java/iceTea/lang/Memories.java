// Stand-in for the simulator's flat memory: one address space seen as words (intMemory: ints, chars, longs) and as bytes (byteMemory: byte arrays).
package iceTea.lang;

public class Memories {

	public static int[] intMemory = new int[1 << 16];
	public static byte[] byteMemory = new byte[1 << 18];

	/** Grows both views so that addresses below end are valid. */
	public static void ensure(int end) {
		if (end <= byteMemory.length) {
			return;
		}
		int size = byteMemory.length;
		while (size < end) {
			size <<= 1;
		}
		intMemory = java.util.Arrays.copyOf(intMemory, size >> 2);
		byteMemory = java.util.Arrays.copyOf(byteMemory, size);
	}

	public static int getInt(int addr) {
		return intMemory[addr >> 2];
	}

	public static void setInt(int addr, int value) {
		intMemory[addr >> 2] = value;
	}

	public static long getLong(int addr) {
		return (intMemory[addr >> 2] & 0xFFFFFFFFL) | ((long) intMemory[(addr >> 2) + 1] << 32);
	}

	public static void setLong(int addr, long value) {
		intMemory[addr >> 2] = (int) value;
		intMemory[(addr >> 2) + 1] = (int) (value >>> 32);
	}

	public static char getChar(int addr) {
		return (char) (intMemory[addr >> 2] >>> ((addr & 2) << 3));
	}

	public static void setChar(int addr, char c) {
		int shift = (addr & 2) << 3;
		int w = intMemory[addr >> 2];
		intMemory[addr >> 2] = (w & ~(0xFFFF << shift)) | (c << shift);
	}
}
