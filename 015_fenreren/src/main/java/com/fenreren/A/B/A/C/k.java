package com.fenreren.A.B.A.C;

public class k extends j {

	public com.fenreren.A.B.n symbolEntry;
	
	public k(com.fenreren.A.B.n symbolEntry, int opCode) {
		super(opCode);
		this.symbolEntry = symbolEntry;
	}

	/**
	 * Double dispatch: the generator emits the set-address step from symbolEntry.
	 */
	public void generateUsing(q dwLineProgramGenerator) {
		dwLineProgramGenerator.generateSetAddressSymbol(this);
	}

}
