// Stand-in for the simulator's symbol table: each distinct name gets one int id (0 is no symbol).
package ist.s3.symbols;

import iceTea.lang.Memories;
import iceTea.lang.support.IceteaRuntimeSupport;

import java.util.ArrayList;
import java.util.HashMap;

public class SymbolsTable {

	public static final SymbolsTable INSTANCE = new SymbolsTable();

	private final HashMap<String, Integer> ids = new HashMap<>();
	private final ArrayList<String> names = new ArrayList<>();

	public SymbolsTable() {
		names.add(null);
	}

	public synchronized int intern(String name) {
		Integer id = ids.get(name);
		if (id == null) {
			id = names.size();
			names.add(name);
			ids.put(name, id);
		}
		return id;
	}

	public synchronized String name(int symbol) {
		return symbol > 0 && symbol < names.size() ? names.get(symbol) : null;
	}

	public int charsLength(int symbol) {
		String s = name(symbol);
		return s == null ? 0 : s.length();
	}

	/** A new char array holding the symbol. */
	public int chars(int symbol) {
		int ptr = IceteaRuntimeSupport.allocateArray(charsLength(symbol), 2);
		chars__I_3C(symbol, ptr);
		return ptr;
	}

	public void chars__I_3C(int symbol, int dst) {
		chars__I_3CI(symbol, dst, charsLength(symbol));
	}

	/** Copies the symbol's chars into dst so that the last one lands just before index end. */
	public void chars__I_3CI(int symbol, int dst, int end) {
		String s = name(symbol);
		int start = end - s.length();
		for (int i = 0; i < s.length(); i++) {
			Memories.setChar(dst + (start + i) * 2, s.charAt(i));
		}
	}

	public void bytes__I_3B(int symbol, int dst) {
		String s = name(symbol);
		for (int i = 0; i < s.length(); i++) {
			Memories.byteMemory[dst + i] = (byte) s.charAt(i);
		}
	}

	/** The symbol of chars [start, end) of a char array. */
	public int getCharArrayIndex___3CII(int chars, int start, int end) {
		StringBuilder b = new StringBuilder(end - start);
		for (int i = start; i < end; i++) {
			b.append(Memories.getChar(chars + i * 2));
		}
		return intern(b.toString());
	}

	/** The symbol of bytes [start, end) of a byte array (UTF-8). */
	public int getByteArrayIndex___3BII(int bytes, int start, int end) {
		return intern(new String(Memories.byteMemory, bytes + start, end - start, java.nio.charset.StandardCharsets.UTF_8));
	}

	public iceTea.lang.String toString(int symbol) {
		return new iceTea.lang.String(name(symbol));
	}
}
