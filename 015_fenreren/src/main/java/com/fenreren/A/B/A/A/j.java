package com.fenreren.A.B.A.A;

import com.fenreren.A.B.A.p;
import com.fenreren.A.B.n;

public class j extends a {
	public n symbol;

	/**
	 * Double dispatch: the generator decides how this symbol address is emitted.
	 */
	public j(b abbrev, int form, long position, n symbol) {
		super(abbrev, form, position);
		this.symbol = symbol;
		
	}

	public void generateUsing(p dwSectionGenerator) {
		dwSectionGenerator.generateSymbolAddress(this);
	}
}
