// Stand-in for the embedded VM's ej.bon.ByteArray: reads a 32-bit int from a byte array, big-endian.
package ej.bon;

public class ByteArray {

	public static int readInt(byte[] bytes, int offset) {
		return ((bytes[offset] & 0xFF) << 24) | ((bytes[offset + 1] & 0xFF) << 16) | ((bytes[offset + 2] & 0xFF) << 8)
				| (bytes[offset + 3] & 0xFF);
	}
}
