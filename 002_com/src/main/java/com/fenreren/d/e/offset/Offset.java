/*
 * An Address whose createAddress returns a new Offset at getIndex() plus newPosition.
 */
package com.fenreren.d.e.offset;

import com.fenreren.d.model.Address;

public class Offset extends Address {

	public Offset(int i) {
		super(i);
	}

	@Override
	public Address createAddress(int newPosition) {
		return new Offset(getIndex() + newPosition);
	}
}
