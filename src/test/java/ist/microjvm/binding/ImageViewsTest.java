/*
 * Checks how BindingBase and the layout views read runtime values from labels defined in the
 * static SymbolTable, and how stored references are turned back into image offsets by subtracting
 * the baseAddress label. The last test checks how the flags byte of a header selects the type id
 * and operand position.
 */
package ist.microjvm.binding;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.fenreren.memory.base.Base;

import LANVETO.base.core.factory.ValueFactory;
import LANVETO.core.MemoryBuffer;
import LANVETO.core.Pointer;
import LANVETO.core.SymbolTable;
import ist.microjvm.LinkerSymbols;
import ist.microjvm.heap.CharArray;
import ist.microjvm.heap.Cell;
import ist.microjvm.heap.StringObject;
import ist.microjvm.layout.ArrayObject;
import ist.microjvm.layout.ObjectHeader;

class ImageViewsTest {

	/**
	 * SymbolTable is static, so labels defined in one test would otherwise still be defined in the
	 * next.
	 */
	@AfterEach
	void forgetLabels() {
		SymbolTable.clear();
	}

	@Test
	void runtimeSymbolsComeFromTheLinkedLabels() {
		MemoryBuffer m = ValueFactory.newCode(new byte[64]);
		SymbolTable.define(LinkerSymbols.internStringsStart, new Pointer(m, 16));
		SymbolTable.define(LinkerSymbols.stackGroupTableLength, new Pointer(5));
		SymbolTable.defineSection(LinkerSymbols.bssBt4, new Pointer(m, 32), 8);
		BindingBase b = BindingBase.instance;
		assertEquals(16, b.getInternStringsStart().offset);
		// A stackGroupTableLength of 5 yields a group count of 4.
		assertEquals(4, b.getStackGroupCount());
		assertEquals(32, b.getBssBt4Begin().offset);
		// The section is defined at offset 32 with size 8, so its end is 32 + 8 = 40.
		assertEquals(40, b.getBssBt4End().offset);
		// An undefined label makes the getter return null, while lookupCount on the same label
		// throws.
		assertNull(b.getInternStringsEnd());
		assertThrows(IllegalArgumentException.class, () -> SymbolTable.lookupCount(LinkerSymbols.internStringsEnd));
	}

	@Test
	void storedReferencesAreAddressesFromTheImageBase() {
		MemoryBuffer m = ValueFactory.newCode(new byte[64]);
		SymbolTable.define(LinkerSymbols.baseAddress, new Pointer(0x1000));
		ObjectHeader h = new ObjectHeader(m, 0);
		m.writeInt(ObjectHeader.CLASS_OFFSET, 0x1020);
		// With base 0x1000, a stored 0x1020 maps back to image offset 0x20, and a stored 0 means
		// no reference.
		assertEquals(0x20, ObjectHeader.getReference(h).offset);
		m.writeInt(ObjectHeader.CLASS_OFFSET, 0);
		assertNull(ObjectHeader.getReference(h));

		StringObject s = new StringObject(m, 24);
		s.setChars(new CharArray(m, 40));
		// setChars stores the char array's image offset plus the base, 40 + 0x1000 = 0x1028, in
		// the word at Cell.SIZE past the string's start.
		assertEquals(0x1028, m.readInt(24 + Cell.SIZE));
		assertEquals(40, s.getCharsRef().offset);

		ArrayObject array = new ArrayObject(m, 48);
		m.writeInt(48 + 8 + 4, 0x1010); // element 1
		// Element slots start 8 bytes into the array and are 4 bytes wide, so element 1 is at 48 +
		// 8 + 4. Its stored 0x1010 minus the base gives 0x10, and element 0 is still zero, which
		// reads as null.
		assertEquals(0x10, ArrayObject.elementOf(array, 1).offset);
		assertNull(ArrayObject.elementOf(array, 0));
	}

	@Test
	void headerFieldsDependOnTheFlagsByte() {
		byte[] bytes = new byte[16];
		bytes[4] = 0x45; // full header, pinned, type 5
		bytes[6] = (byte) 0x80;
		MemoryBuffer m = ValueFactory.newCode(bytes);
		Base o = new Base(m, 0);
		assertEquals(5, ist.microjvm.bitfield.ObjectHeader.typeIdOf(o));
		// The lock is read from byte 6, so 0x80 reads as 128.
		assertEquals(128, new ist.microjvm.bitfield.ObjectHeader(m, 0).getLock());
		assertEquals(10, ist.microjvm.bitfield.ObjectHeader.operandOf(o).offset);
		m.writeByte(4, (byte) 0x85); // short header
		// 0x85 keeps the same low bits as 0x45, but with the top bit set the type id reads as 0
		// and the operand moves from offset 10 to offset 5.
		assertEquals(0, ist.microjvm.bitfield.ObjectHeader.typeIdOf(o));
		assertEquals(5, ist.microjvm.bitfield.ObjectHeader.operandOf(o).offset);
	}
}
