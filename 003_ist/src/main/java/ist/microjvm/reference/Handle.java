/*
 * Wraps one 4-byte word at offset 0 that holds the address of a Reference. getTarget reads that
 * word and builds a Reference on the same memory with no index conversion. setTarget stores the
 * new target's address and builds a Reference from what writeInt returns.
 */
package ist.microjvm.reference;

import LANVETO.runtime.memory.Memory;
import LANVETO.runtime.memory.MemoryStructure;

public class Handle extends MemoryStructure {
	
	public final static int TARGET_OFFSET  = 0 ;
	public final static int SIZE  = 4 ;

	public Handle(char rightShiftedAddress) {
		super(rightShiftedAddress);
	}

	public Handle(int address) {
		super(address);
	}

	public Handle(Memory memory, char rightShiftedAddress) {
		super(memory, rightShiftedAddress);
	}

	public Handle(Memory memory, int address) {
		super(memory, address);
	}

	public Reference getTarget() {
		return new Reference((Memory)memory, readInt(TARGET_OFFSET));
	}

	public Reference setTarget(Reference new_target) {
		return new Reference((Memory)memory, writeInt(TARGET_OFFSET, new_target.getAddress()));
	}
}
