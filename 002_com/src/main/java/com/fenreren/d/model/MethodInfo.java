/*
 * Reads one method entry and serves its parts through ClassInfo. The owner slot is read first and
 * decides how every later slot is decoded. After the slot come the name, descriptor, flags,
 * handler table, code sizes, optional extra data, thrown types and local variables. Locals with an
 * empty signature are dropped as they are read.
 */
package com.fenreren.d.model;

import LANVETO.lang.annotation.Nullable;
import com.fenreren.debug.api.DataSource;
import com.fenreren.debug.jdwp.JdwpTags;
import com.fenreren.d.e.offset.Offset;

import java.io.IOException;

public class MethodInfo implements JdwpTags, ClassInfo {

	/** kind of extra data - none */
	public static final int MODE_NONE = 0;
	/** kind of extra data - primary */
	public static final int MODE_PRIMARY = 1;
	/** kind of extra data - secondary */
	public static final int MODE_SECONDARY = 2;

	/** owner class slot */
	@Nullable
	private Address ownerSlot;
	/** name of the method */
	@Nullable
	public byte[] nameBytes;
	/** its descriptor (like (II)I ) */
	@Nullable
	public byte[] descriptorBytes;
	/** various flags */
	public int accessFlags;
	/**
	 * Set from a flag byte, where non-zero means true.
	 */
	public boolean deprecated;
	/** return slot reference */
	@Nullable
	public Address returnSlot;
	/** class slot reference */
	@Nullable
	public Address classSlot;
	/** class parent reference */
	@Nullable
	public ClassModel methodRef;
	/** exception table */
	@Nullable
	public ExceptionEntry[] exceptionTable;

	public int maxStack;
	public int codeLength;
	public int maxLocals;
	public int handlerCount;
	public byte modifierByte;
	public int lineNumberCount;
	@Nullable
	public LocalVariable[] localVars;
	/**
	 * -1 until getParamCount first runs; the result is then cached.
	 */
	private int cachedParamCount = -1;
	@Nullable
	public Address[] throwsTypes;
	/** number of entries in the local table */
	public int localTableCount;

	/**
	 * Reflects the extras flag byte; extraBytes is set only when the extras carry a non-zero
	 * length.
	 */
	public boolean hasExtras;
	public int extraKind;
	@Nullable
	public byte[] extraBytes;

	/** is the method static ? */
	public static final int ACC_STATIC = 0x0008;
	/** is the method native ? */
	public static final int ACC_NATIVE = 0x0100;
	public static final int ACC_INTERFACE = 0x0200;
	public static final int ACC_ABSTRACT = 0x0400;

	/** read a method entry from the stream */
	public void read(DataSource d) throws IOException {
		// Read first, because readSlot checks it to choose the encoding of every later slot.
		this.ownerSlot = (Address) d.readValue();
		// Name and descriptor lengths are bounded to 0..65536.
		int len = checkCount(d.readInt());
		this.nameBytes = new byte[len];
		d.readFully(this.nameBytes, 0, len);

		len = checkCount(d.readInt());
		this.descriptorBytes = new byte[len];
		d.readFully(this.descriptorBytes, 0, len);

		// access flags of method
		this.accessFlags = d.readInt();

		this.deprecated = d.readByte() != 0;

		this.returnSlot = (Address) readSlot(d);

		// exception table
		int excCount = checkCount(d.readInt());
		// One entry per handler, each read as type slot, pc index, then a counted list of handler
		// indexes.
		this.exceptionTable = new ExceptionEntry[excCount];
		for (int i = 0; i < excCount; i++) {
			ExceptionEntry elt = new ExceptionEntry();
			this.exceptionTable[i] = elt;
			elt.exceptionTypeRef = (Address) readSlot(d);
			elt.pcIndex = d.readInt();
			int subCount = checkCount(d.readInt());
			int[] idx = new int[subCount];
			// Starts at -1 with a pre-increment, so j runs from 0 to subCount - 1.
			for (int j = -1; ++j < subCount;) {
				idx[j] = d.readInt();
			}
			elt.handlerIndexes = idx;
		}

		// owner class reference
		this.classSlot = (Address) readSlot(d);

		this.modifierByte = d.readByte();

		// read code params
		this.maxStack = d.readInt();
		this.codeLength = d.readInt();
		this.maxLocals = d.readInt();
		this.handlerCount = d.readInt();
		this.lineNumberCount = d.readInt();
		this.localTableCount = d.readInt();

		// Extras are a kind byte and a length. A non-zero length is expected only with
		// MODE_PRIMARY and is followed by that many bytes.
		boolean extras = d.readByte() != 0;
		this.hasExtras = extras;
		if (extras) {
			this.extraKind = d.readByte();
			int l = d.readInt();
			if (l != 0) {
				assert this.extraKind == MODE_PRIMARY;
				byte[] data = new byte[l];
				d.readFully(data, 0, l);
				this.extraBytes = data;
			} else {
				assert this.extraKind != MODE_PRIMARY;
			}
		}

		// Thrown types are read as slots, so they follow the owner slot's encoding.
		int len2 = checkCount(d.readInt());
		Address res[] = new Address[len2];

		for (int k = 0; k < len2; k++) {
			Address typ = (Address) readSlot(d);
			res[k] = typ;
		}
		this.throwsTypes = res;

		int variableCount = checkCount(d.readInt());
		LocalVariable[] tmp = new LocalVariable[variableCount];
		// last index taken in the tmp
		int lastIndex = -1;
		// Each local builds its labels relative to the owner slot, so that slot must be present
		// when the method has locals.
		Address refAddr = this.getOwnerSlot();
		for (int i = 0; i < variableCount; i++) {
			LocalVariable var = new LocalVariable(i);

			assert refAddr != null;
			var.read(d, true, refAddr);

			// only saved if the signature is not empty
			if (var.getSignature().length() != 0) {
				tmp[++lastIndex] = var;
			}
		}
		// When every local was kept, tmp is used as is. For example, if 2 of 5 have empty
		// signatures, lastIndex ends at 2, becomes 3, and the first 3 entries are copied.
		if (++lastIndex == variableCount) {
			this.localVars = tmp;
		} else {
			this.localVars = new LocalVariable[lastIndex];
			System.arraycopy(tmp, 0, this.localVars, 0, lastIndex);
		}
	}

	private static int checkCount(int count) throws IOException {
		if (count < 0 || count > 65536) {
			throw new IOException("Invalid count " + count);
		}
		return count;
	}

	/**
	 * A missing owner slot, or one whose value is 0, means slots are plain ints wrapped in Offset;
	 * otherwise a full value is read.
	 */
	private Position readSlot(DataSource input) throws IOException {
		if (ownerSlot == null || ownerSlot.value == 0) {
			return new Offset(input.readInt());
		} else {
			return input.readValue();
		}

	}

	private byte[] stripObjectDescriptor(byte[] bytes) {
		int length = bytes.length;
		assert (bytes.length > 2 && bytes[0] == 'L' && bytes[length - 1] == ';');
		byte[] result = new byte[length - 2];
		System.arraycopy(bytes, 1, result, 0, length - 2);
		return result;
	}

	@Override
	public String toString() {
		try {
			return new String(this.nameBytes) + new String(this.descriptorBytes);
		} catch (Exception e) {
			return super.toString();
		}
	}

	public boolean isNative() {
		return (accessFlags & ACC_NATIVE) != 0;
	}

	public boolean isStatic() {
		return (accessFlags & ACC_STATIC) != 0;
	}

	public boolean isAbstract() {
		return (accessFlags & ACC_ABSTRACT) != 0;
	}

	public int getCodeLength() {
		// Only defined for methods that are neither static nor native; both throw.
		if (isStatic() || isNative()) {
			throw new RuntimeException();
		}
		return codeLength;
	}

	public int getLocalTableSize() {
		// Starts from 8 and adds each local's record size.
		int ret = 8;
		LocalVariable[] vars = getLocalVars();
		for (int i = vars.length; --i >= 0;) {
			ret += vars[i].getRecordSize();
		}
		return ret;
	}

	/** @return the method parameters count */
	public int getParamCount() {
		if (cachedParamCount == -1) {
			int count = 0;
			LocalVariable vars[] = getLocalVars();
			count = vars.length;

			// Only the leading locals flagged as "this" are subtracted. For example, [this, a, b]
			// gives 2.
			for (int i = 0; i < vars.length
					&& ((LocalVariable) vars[i]).isThis; i++) {
				count--;
			}

			cachedParamCount = count;
		}
		return cachedParamCount;
	}

	/** @return the method's name (without signature) */
	public String getNameString() {
		return new String(this.nameBytes);
	}

	@Override
	public ClassDescriptor getOwner() {
		final ClassModel tmp = this.methodRef;
		assert (tmp != null);
		return tmp;
	}

	@Override
	public HandlerInfo[] getHandlers() {
		final ExceptionEntry[] tmp = this.exceptionTable;
		assert (tmp != null);
		return tmp;
	}

	@Override
	public String getName() {
		return new String(nameBytes);
	}

	@Override
	public int getAccessFlags() {
		return accessFlags;
	}

	@Override
	public String getDescriptor() {
		return new String(descriptorBytes);
	}

	@Override
	public Address getReturnSlot() {
		final Address tmp = this.returnSlot;
		assert (tmp != null);
		return tmp;
	}

	@Override
	public Address getClassSlot() {
		final Address tmp = this.classSlot;
		assert (tmp != null);
		return tmp;
	}

	public ClassModel getMethodImpl() {
		final ClassModel tmp = this.methodRef;
		assert (tmp != null);
		return tmp;
	}

	@Override
	public LocalVariable[] getLocalVars() {
		final LocalVariable[] tmp = this.localVars;
		assert (tmp != null);
		return tmp;
	}

	@Override
	@Nullable
	public Address getOwnerSlot() {
		return this.ownerSlot;
	}

}
