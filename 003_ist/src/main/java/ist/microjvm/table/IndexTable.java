/*
 * Reads and builds a table over a bounded index range. Two 16-bit bounds sit at bytes 0 and 2,
 * followed by 4-byte entries from byte 4. Lookups subtract the low bound before computing the
 * offset, while setEntry and entryAddress take a zero-based position. Writers make a view over the
 * given Memory, but getEntry reads the entry through MemoryAccess.getMemory().
 */
package ist.microjvm.table;

import LANVETO.runtime.memory.Memory;
import LANVETO.runtime.memory.MemoryAccess;
import LANVETO.runtime.memory.MemoryStructure;

import ist.microjvm.layout.Layout;

public class IndexTable extends MemoryStructure {
	public static final int HEADER_LOW = 0 ;
	public static final int HEADER_HIGH = 2 ;
	public static final int ENTRIES_START = 4 ;

	public IndexTable(char rightShiftedAddress) {
		super(rightShiftedAddress);
	}

	public IndexTable(int address) {
		super(address);
	}

	public IndexTable(Memory memory, char rightShiftedAddress) {
		super(memory, rightShiftedAddress);
	}

	public IndexTable(Memory memory, int address) {
		super(memory, address);
	}

	// Entries cover the indices from low to high inclusive.
	public static TableEntry getEntry(IndexTable table, int index) {
		char low = table.readChar(HEADER_LOW);
		if((index < low) || (index > table.readChar(HEADER_HIGH))) {
			return null;
		}

		int word_address = table.getAddress() + entryOffset(index - low);
		int word = MemoryAccess.getMemory().readInt(word_address);

		return (new TableEntry(Layout.current.fromWordIndex(word)));

	}

	public static int entryOffset(int index) {
		return ((index * 4) + ENTRIES_START);
	}

	/**
	 * Stores only the low 16 bits and returns whether the value fit: 70000 stores 4464 and returns
	 * false, and negatives also return false.
	 */
	public static boolean setLow(Memory memory, int address, int low_value) {
		IndexTable table = new IndexTable(memory, address);
		table.writeChar(HEADER_LOW, (char) low_value);
		return ((char) low_value == low_value);
	}

	public static boolean setHigh(Memory memory, int address, int high_value) {
		IndexTable table = new IndexTable(memory, address);
		table.writeChar(HEADER_HIGH, (char)high_value);
		return ((char)high_value == high_value);
	}

	/**
	 * The index counts from the first entry, not from the low bound. Always returns true.
	 */
	public static boolean setEntry(Memory memory, int array_address, int index, int entry) {
		memory.writeInt(entryAddress(array_address, index), entry);
		return true;
	}

	public static int entryAddress(int array_address, int index) {
		return (array_address + ENTRIES_START + (index * 4));
	}

	public static int getLow(IndexTable index_table) {
		return index_table.readChar(HEADER_LOW);
	}

	public static int getHigh(IndexTable index_table) {
		return index_table.readChar(HEADER_HIGH);
	}
}
