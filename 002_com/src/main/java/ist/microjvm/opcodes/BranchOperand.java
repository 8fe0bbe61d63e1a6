package ist.microjvm.opcodes;

import LANVETO.core.MemoryBuffer;

/**
 * Operand of a branch instruction.
 */
public class BranchOperand extends Operand {

	public BranchOperand(MemoryBuffer memory, int offset) {
		super(memory, offset);
	}
}
