/*
 * Address whose derived addresses are offsets from its own index.
 */
package com.fenreren.d.model;

public class ShiftedSlot extends Address {

	public ShiftedSlot(int i) {
		super(i); 
	}

	@Override public Address createAddress(int i) {
		// Adds the offset to this index. For example, base 10 with createAddress(3) gives a
		// ShiftedSlot at 13.
		return new ShiftedSlot(getIndex() + i);
	}
	
}
