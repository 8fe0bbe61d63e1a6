// Stand-in for the simulator's own string type, holding host text.
package iceTea.lang;

import iceTea.lang.support.IceteaRuntimeSupport;

public class String extends Object {

	public final java.lang.String value;

	public String(java.lang.String value) {
		this.value = value;
	}

	/** The text as a byte array in simulated memory (ISO-8859-1). */
	public int toByteArray() {
		byte[] b = value.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
		int ptr = IceteaRuntimeSupport.allocateArray(b.length, 1);
		System.arraycopy(b, 0, Memories.byteMemory, ptr, b.length);
		return ptr;
	}
}
