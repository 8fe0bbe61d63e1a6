/*
 * Base of fields, parameters and locals. readHeader parses the name, descriptor, flags, attribute
 * index and type code, and derives the reference flag and slot size from that code. Subclasses
 * supply the body and the slot index. isReference, getBasicType and getSlotSize depend on
 * readHeader having run first.
 */
package com.fenreren.d.model;

import LANVETO.lang.annotation.Nullable;
import com.fenreren.d.visitor.ElementVisitor;
import com.fenreren.debug.api.DataSource;
import com.fenreren.debug.jdwp.JdwpConstants;

import java.io.IOException;

/**
 * Class field/static field/parameter/local variable
 */
public abstract class MemberInfo implements Symbol {
	/** index of the field */
	public int index;
	/** field name like i */
	@Nullable
	public byte[] nameBytes;
	/** Field signature like "I" */
	@Nullable
	public byte[]descriptorBytes;
	/** various flags ie if the field is static... */
	public int accessFlags;
	/** attr index */
	public int attrIndex;

	/**
	 * A one-byte type code that decides the reference flag, the basic type and the slot size.
	 */
	public int typeCode;
	/** boolean guard to check we don't read type before its init */
	@Nullable
	private Boolean referenceType;
	/**
	 * -1 until readHeader runs; getSlotSize throws while it is -1.
	 */
	private int cachedSlotSize = -1;
	@Nullable
	/** parent class */
	public ClassModel owner;

	/**
	 * read the member body from stream
	 */
	public abstract void readBody(DataSource d) throws IOException;

	/**
	 * Stream order: name, descriptor, access flags, attribute index and type code. The name and
	 * descriptor are each length-prefixed.
	 */
	public void readHeader(DataSource d) throws IOException {
		// Lengths outside 0..65536 raise an IOException before any allocation.
		int len = checkLength(d.readInt());
		this.nameBytes = new byte[len];
		d.readFully(this.nameBytes, 0, len);

		len = checkLength(d.readInt());
		this.descriptorBytes = new byte[len];
		d.readFully(this.descriptorBytes, 0, len);

		this.accessFlags = d.readInt();

		this.attrIndex = d.readInt();

		this.typeCode = d.readByte();
		// Stored as a Boolean, so null marks a header that has not been read yet.
		this.referenceType = isReferenceCode(this.typeCode);
		
		this.cachedSlotSize = JdwpConstants.signatureWidth(this.typeCode);
	}

	private static int checkLength(int len) throws IOException {
		if (len < 0 || len > 65536) {
			throw new IOException("Invalid length " + len);
		}
		return len;
	}

	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		if (nameBytes != null) {
			buf.append(new String(nameBytes)).append("(");
		} else {
			buf.append("no name available");
		}
		if (descriptorBytes != null) {
			buf.append(new String(descriptorBytes));
		} else {
			buf.append("no descriptor available");
		}
		buf.append(")");

		buf.append(" index=").append(this.index);

		return buf.toString();
	}

	public abstract int getSlotIndex();

	@Override
	public boolean isReference() {
		final Boolean tmp = this.referenceType;
		assert (tmp != null);
		return tmp;
	}

	/**
	 * @return whether the type code denotes a reference
	 */
	private boolean isReferenceCode(int code) {
		// Six codes count as references, including 'L' and '['; any other code is handled as a
		// primitive by getBasicType.
		return (code == 's' || code == 'L' || code == '[' || code == 't'
				|| code == 'g' || code == 'c');
	}

	@Override
	public BasicType getBasicType() {
		// The reference check comes first, so any reference code maps to REFERENCE before the
		// primitive switch runs.
		if (isReference()) {
			return BasicType.REFERENCE;
		} else {
			switch (this.typeCode) {
			case 'I':
				return BasicType.INT;
			case 'Z':
				return BasicType.BOOLEAN;
			case 'J':
				return BasicType.LONG;
			case 'B':
				return BasicType.BYTE;
			case 'S':
				return BasicType.SHORT;
			case 'F':
				return BasicType.FLOAT;
			case 'D':
				return BasicType.DOUBLE;
			case 'C':
				return BasicType.CHAR;
			default:
				// A non-reference code with no primitive mapping throws.
				throw new IllegalStateException();
			}
		}

	}

	public void accept(ElementVisitor visitor) {
		throw new RuntimeException();
	}

	@Override
	public ClassDescriptor getOwner() {
		final ClassModel tmp = this.owner;
		assert (tmp != null);
		return tmp;
	}

	@Override
	public String getName() {
		return new String(nameBytes);
	}

	@Override
	public int getIndex() {
		return this.index;
	}

	@Override
	public String getDescriptor() {
		return new String(this.descriptorBytes);
	}

	@Override
	public int getSlotSize() {
		if (this.cachedSlotSize == -1) {
			throw new IllegalStateException();
		}
		return cachedSlotSize;
	}

	/**
	 * @return owner class
	 */
	public ClassDescriptor getOwnerMember() {
		final ClassModel tmp = this.owner;
		assert (tmp != null);
		return tmp;
	}

}
