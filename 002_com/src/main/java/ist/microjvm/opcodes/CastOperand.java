package ist.microjvm.opcodes;

import LANVETO.core.MemoryBuffer;

/**
 * Operand of a cast instruction.
 */
public class CastOperand extends Operand {

	public CastOperand(MemoryBuffer memory, int offset) {
		super(memory, offset);
	}
}
