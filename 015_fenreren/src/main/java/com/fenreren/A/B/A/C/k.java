/*
 * Keeps a Command symbol next to the opcode given to the superclass, and generateUsing dispatches
 * to generateSetAddressSymbol.
 */
package com.fenreren.A.B.A.C;

public class k extends j {

	public com.fenreren.e.tree.Command symbolEntry;
	
	public k(com.fenreren.e.tree.Command symbolEntry, int opCode) {
		super(opCode);
		this.symbolEntry = symbolEntry;
	}

	public void generateUsing(q dwLineProgramGenerator) {
		dwLineProgramGenerator.generateSetAddressSymbol(this);
	}

}
