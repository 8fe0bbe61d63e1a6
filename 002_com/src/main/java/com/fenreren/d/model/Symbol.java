/*
 * Member contract shared by fields and locals: name, index, descriptor, reference flag, slot size
 * and basic type.
 */
package com.fenreren.d.model;

public interface Symbol extends Owned{

	String getName();

	int getIndex();

	String getDescriptor();

	boolean isReference();

	int getSlotSize();

	BasicType getBasicType();

	/**
	 * Eight primitive kinds plus REFERENCE for any object or array type.
	 */
	public enum BasicType {
		BOOLEAN, BYTE, SHORT, CHAR, INT, LONG, FLOAT, DOUBLE, REFERENCE;
	}
}
