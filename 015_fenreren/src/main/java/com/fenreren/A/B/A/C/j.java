package com.fenreren.A.B.A.C;

/**
 * An opcode of a line program.
 */
public class j {
	public int opCode;

	public j(int opCode) {
		this.opCode = opCode;
	}
}
