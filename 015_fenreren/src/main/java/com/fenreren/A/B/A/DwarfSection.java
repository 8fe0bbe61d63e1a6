/*
 * Abstract base for the section nodes, extending Sized and implementing q. accept passes the node
 * to a com.fenreren.format.Visitor, while each subclass must supply generateUsing for a visitor of
 * type p. Equality delegates to Sized plus a type test.
 */
package com.fenreren.A.B.A;

public abstract class DwarfSection 
	extends com.fenreren.e.tree.Sized 
	implements q
{
	public DwarfSection(byte[] name, int nameOffset, int nameLength, com.fenreren.format.Quantity owner, int offset, int size, int alignment, byte[] data) {
		super(name, nameOffset, nameLength, owner, offset, size, alignment, data);
	}
	
	@Override
	public void accept(com.fenreren.format.Visitor visitor) {
		visitor.visit(this);
	}
	
	@Override
	public abstract void generateUsing(p visitor);
	
	@Override
	public int hashCode() {
		int i31 = super.hashCode();
		return i31;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (!(obj instanceof DwarfSection))
			return false;
		return true;
	}
	
}
