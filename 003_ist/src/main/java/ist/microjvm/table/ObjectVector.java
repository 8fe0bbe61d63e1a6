/*
 * Lays out a vector as a 4-byte length at byte 0 followed by 4-byte items from byte 4. itemOffset
 * gives a position relative to the vector and itemAddress gives an absolute one. getItem uses the
 * first and clearItem the second.
 */
package ist.microjvm.table;

import LANVETO.runtime.memory.Memory;
import LANVETO.runtime.memory.MemoryAccess;
import LANVETO.runtime.memory.MemoryStructure;

import ist.microjvm.layout.Layout;

public class ObjectVector extends MemoryStructure {
	public static final int ITEMS_OFFSET = 0 ;
	public static final int ITEMS_START = 4 ;

	public ObjectVector(char rightShiftedAddress) {
		super(rightShiftedAddress);
	}

	public ObjectVector(int address) {
		super(address);
	}

	public ObjectVector(Memory memory, char rightShiftedAddress) {
		super(memory, rightShiftedAddress);
	}

	public ObjectVector(Memory memory, int address) {
		super(memory, address);
	}

	/**
	 * Reads through MemoryAccess.getMemory() rather than the vector's own memory and uses the
	 * index as given, without consulting the stored length. Index 3 reads the word at base + 16.
	 */
	public static VectorItem getItem(ObjectVector vector, int index) {
		int word_address = vector.getAddress() + itemOffset(index);
		int word = MemoryAccess.getMemory().readInt(word_address);
		return new VectorItem(Layout.current.fromWordIndex(word));
	}

	public static int getLength(ObjectVector vector) {
    	return vector.readInt(ITEMS_OFFSET);
    } 

	public static int itemOffset(int index) {
		return (ITEMS_START + (index * 4));  
	}

	public static boolean setLength(Memory memory, int address, int length) {
		ObjectVector vector = new ObjectVector(memory, address);
		vector.writeInt(ITEMS_OFFSET, length);
		return true;
	}

	/**
	 * Writes zero into the item's word and leaves the length as it was.
	 */
	public static void clearItem(Memory memory, int address, int index) {
		int real_address = itemAddress(address, index);
		memory.writeInt(real_address, 0);
	}

	public static int itemAddress(int array_address, int index) {
		return (array_address + ITEMS_START + (index * 4));
	}
}
