/*
 * Holds a Command symbol next to the superclass fields, and generateUsing passes this object to
 * the generator's generateSymbolAddress.
 */
package com.fenreren.A.B.A.A;

import com.fenreren.A.B.A.p;
import com.fenreren.e.tree.Command;

public class j extends a {
	public Command symbol;

	public j(b abbrev, int form, long position, Command symbol) {
		super(abbrev, form, position);
		this.symbol = symbol;
		
	}

	public void generateUsing(p dwSectionGenerator) {
		dwSectionGenerator.generateSymbolAddress(this);
	}
}
