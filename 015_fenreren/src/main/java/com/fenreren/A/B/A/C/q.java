package com.fenreren.A.B.A.C;

/**
 * Visitor of line-program opcodes.
 */
public interface q {
	void generateSetAddressSymbol(k opcode);
}
