package com.fenreren.d.model;

import LANVETO.lang.annotation.Nullable;
import com.fenreren.debug.api.DataSource;
import com.fenreren.debug.jdwp.TypeFlags;

import java.io.IOException;

public class LocalVariable implements TypeFlags, MemberReference {

	/** the variable name like "x" */
	@Nullable
	public byte[] nameBytes;
	/** type descriptor of the variable */
	@Nullable
	public byte[] descriptorBytes;
	/** index of the local in the frame */
	public int index;
	/** size of the local's storage */
	public int size;
	/** start of the usage in code */
	@Nullable
	public Address startLabel;
	/** end of the usage in code */
	@Nullable
	public Address endLabel;
	/** slot of the local */
	@Nullable
	public Position slot;

	/** kind of the variable : value or reference */
	public int kind;
	public boolean isThis;
	public boolean isStringType;

	public static final int KIND_VALUE = 0;
	public static final int KIND_REFERENCE = 1;

	public static final String STRING_DESCRIPTOR = "Ljava/lang/String;";

	public LocalVariable(int currentIndex) {
		this.index = currentIndex;
	}

	/** read the local information from stream */
	public void read(DataSource d, boolean debugLabels, Address methodRef) throws IOException {
		// is the variable name
		int len = checkLength(d.readInt());
		nameBytes = new byte[len];
		d.readFully(nameBytes, 0, len);

		if (new String(nameBytes).equals("this")) {
			isThis = true;
		}

		// is the variable signature
		len = checkLength(d.readInt());
		descriptorBytes = new byte[len];
		d.readFully(descriptorBytes, 0, len);
		computeSlotSize();

		if (this.descriptorBytes.length == STRING_DESCRIPTOR.length()
				&& new String(descriptorBytes).equals(STRING_DESCRIPTOR)) {
			this.isStringType = true;
		}

		this.slot = new ShiftedSlot(d.readInt());

		// is the variable kind
		kind = d.readByte();

		//   label of var starts
		int start = d.readInt();
		//   label of var ends
		int end = d.readInt();
		this.startLabel = methodRef.createAddress(start);
		this.endLabel = methodRef.createAddress(end);
	}

	private static int checkLength(int len) throws IOException {
		if (len < 0 || len > 65536) {
			throw new IOException("Invalid length " + len);
		}
		return len;
	}

	@Override
	public String toString() {
		try {
			StringBuffer buf = new StringBuffer();
			buf.append("name=").append(new String(this.nameBytes)).append("-").append(
					new String(descriptorBytes));
			buf.append(" slot= ").append(this.getOwner().getIndex());
			buf.append(this.kind == KIND_VALUE ? "b" : "r");
			buf.append(" [").append(this.startLabel).append(",").append(this.endLabel).append("]");
			return buf.toString();
		} catch (Exception e) {
			return super.toString();
		}
	}

	public int getRecordSize() {
		return getName().length() + getSignature().length() + 8 + 8 + 8;
	}

	/** compute the local slot size of the local */
	public void computeSlotSize() {
		if (getSignature().length() == 0) {
			return;
		}
		switch (getSignature().charAt(0)) {
			case 'B': // byte
				size = 1;
				break;
			case 'C': // char
				size = 2;
				break;
			case 'D': // double
				size = 8; /* sizeof (double) */
				break;
			case 'F': // float
				size = 4; /* sizeof (float) */
				break;
			case 'I': // int
				size = 4;
				break;
			case 'J': // long
				size = 8; /* sizeof (long) */
				break;
			case 'L': // class
				size = 4; /* sizeof (void*) */
				break;
			case 'S': // short
				size = 2;
				break;
			case 'Z': // boolean
				size = 1;
				break;
			case '[': // array
				size = 4; /* sizeof (void*) */
				break;
			default:
				throw new RuntimeException();
		}
	}

	public boolean isReference() {
		byte b = (byte) getSignature().charAt(0);
		return b == 'L' || b == '[';
	}

	
	@Override
	public Position getOwner() {
		final Position tmp = this.slot;
		assert (tmp != null);
		return tmp;
	}

	@Override
	public Position getType() {
		final Address tmp = this.startLabel;
		assert (tmp != null);
		return tmp;
	}

	@Override
	public Position getDescriptor() {
		final Address tmp = this.endLabel;
		assert (tmp != null);
		return tmp;
	}

	@Override
	public String getName() {
		return new String(nameBytes);
	}

	@Override
	public String getSignature() {
		return new String(descriptorBytes);
	}

	@Override
	public int getIndex() {
		return this.index;
	}
}
