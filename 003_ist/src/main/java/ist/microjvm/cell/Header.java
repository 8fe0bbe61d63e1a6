/*
 * Reads and writes a fixed record of four 4-byte words at byte offsets 0, 4, 8 and 12 from a base
 * address. The readers are static and take a Header view. Each writer builds a throwaway Header
 * over the given Memory and address, then stores one word. The first and third words hold
 * addresses that the readers pass through Layout.current.fromWordIndex, while the writers store
 * the given value as is.
 */
package ist.microjvm.cell;

import LANVETO.runtime.memory.Memory;
import LANVETO.runtime.memory.MemoryStructure;

import ist.microjvm.layout.Layout;

public class Header extends MemoryStructure {
	public static final int FIRST_OFFSET = 0 ;
	public static final int SECOND_OFFSET = 4 ;
	public static final int THIRD_OFFSET = 8 ;
	public static final int FOURTH_OFFSET = 12 ;

	public Header(char rightShiftedAddress) {
		super(rightShiftedAddress);
	}

	public Header(int address) {
		super(address);
	}

	public Header(Memory memory, char rightShiftedAddress) {
		super(memory, rightShiftedAddress);
	}

	public Header(Memory memory, int address) {
		super(memory, address);
	}

	/**
	 * With Platform as the current layout, fromWordIndex returns its input, so the stored word
	 * comes back unchanged.
	 */
	public static int readFirst(Header header) {
		int first_field_value = header.readInt(FIRST_OFFSET);
		return Layout.current.fromWordIndex(first_field_value);
	}

	public static int readSecond(Header header) {
		return  header.readInt(SECOND_OFFSET);
	}

	public static Header readThird(Header header) {
		int third_field_value = header.readInt(THIRD_OFFSET);
		return new Header(Layout.current.fromWordIndex(third_field_value));
	}

	// Stores the value truncated to 16 bits as a full word.
	public static void writeSecond(Memory memory, int address, int value) {
		Header header  = new Header(memory,address);
		header.writeInt(SECOND_OFFSET, (char)value);
	}

	/**
	 * Always returns true, and the value is written with no conversion.
	 */
	public static boolean writeFirst(Memory memory, int address, int rightShiftedAddress) {
		Header header = new Header(memory, address);
		header.writeInt(FIRST_OFFSET, rightShiftedAddress);
		return true;
	}

	public static boolean writeThird(Memory memory, int address, int rightShiftedAddress) {
		Header header = new Header(memory, address);
		header.writeInt(THIRD_OFFSET, rightShiftedAddress);
		return true;
	}
}
