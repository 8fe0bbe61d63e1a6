/*
 * Extends the Header record with a link word that leads to a TableRef. The link is read and
 * written at byte 12, the same place as Header's fourth word.
 */
package ist.microjvm.cell;

import LANVETO.runtime.memory.Memory;

import ist.microjvm.layout.Layout;
import ist.microjvm.table.TableRef;

public class Pointer extends Header {
	public static final int SLOT_SIZE = 12 ;
	public static final int LINK_OFFSET = 16 ;

	public Pointer(char rightShiftedAddress) {
		super(rightShiftedAddress);
	}

	public Pointer(int address) {
		super(address);
	}

	public Pointer(Memory memory, char rightShiftedAddress) {
		super(memory, rightShiftedAddress);
	}

	public Pointer(Memory memory, int address) {
		super(memory, address);
	}

	/**
	 * Converts the stored word with Layout.current.toByteIndex, not with fromWordIndex as Header's
	 * readers do.
	 */
	public static TableRef readLink(Pointer pointer) {
		int link_field_value = pointer.readInt(12);
		return new TableRef(Layout.current.toByteIndex(link_field_value));
	}

	public static boolean writeLink(Memory memory, int address, int rightShiftedAddress) {
		Pointer pointer = new Pointer(memory, address);
		pointer.writeInt(12, rightShiftedAddress);
		return true;
	}

	/**
	 * Does the same write as writeLink but returns no result.
	 */
	public static void storeLink(Memory m, int offset, int value) {
		Pointer pointer = new Pointer(m, offset);
		pointer.writeInt(12, value);
	}
}
