package LANVETO.base.core.factory;

import LANVETO.core.MemoryBuffer;
import LANVETO.core.Symbol;

import com.bravetor.soar.optimizer.codec.ByteWriter;

/**
 * Static factory for {@link Symbol} and {@link MemoryBuffer} values.
 */
public class ValueFactory {

	/**
	 * Returns a new symbol.
	 * 
	 * @param name the name to set
	 * @return the new symbol
	 */
	public static Symbol newLabel(String name) {
		// Each call builds a new Symbol, so two labels made with the same name are still separate
		// objects.
		return new Symbol(name);
	}

	/**
	 * Does nothing with the provided value.
	 * 
	 * @param value the value to discard
	 */
	public static void discard(Object value) {
	}

	/**
	 * Returns a new memory buffer backed by a {@link ByteWriter} over the
	 * provided bytes.
	 * 
	 * @param code the bytes to wrap
	 * @return the new memory buffer
	 */
	public static MemoryBuffer newCode(byte[] code) {
		// The caller's array goes to ByteWriter as given, together with the false flag.
		return new MemoryBuffer(new ByteWriter(code, false));
	}
}
