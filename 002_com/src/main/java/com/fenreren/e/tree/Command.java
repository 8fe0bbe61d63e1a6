/*
 * A token that packs two four-bit values into opcode and refers to its section in one of two ways:
 * by a numeric index (target) or by an owning Record, never both. The constructors, attach and the
 * mark methods all keep that either-or rule. The interface getters do not follow the field names:
 * getSize reads address, getVisibility reads argument and getValue wraps type. toString renders
 * the token by running an ElfDumper over it through the visitor.
 */
package com.fenreren.e.tree;

import com.fenreren.format.Quantity;
import com.fenreren.format.Token;
import com.fenreren.format.Visitor;
import com.fenreren.e.elfmodel.ElfDumper;
import com.fenreren.e.elfmodel.IntValue;
import com.fenreren.util.ByteArrays;

import java.util.Arrays;

public class Command extends Node implements Token {
	
	private static final int DEFAULT_KIND = 4;

	private static final int LOW_MASK = 15;

	private static final int NONE = 0;

	private static final int HIGH_MASK = 15;
	
	/**
	 * Marks target as not in use because owner holds the reference; it is also the initial slot
	 * value.
	 */
	private static final int UNSET = -1;
	
	public int address;
	
	public byte[] bytes;
	
	public int type;
	
	/**
	 * Set only while {@link #target} is {@link #UNSET}.
	 */
	@LANVETO.lang.annotation.Nullable
	public Record owner;
	
	public int target;
	
	/**
	 * Low nibble and high nibble are read and written separately.
	 */
	public int opcode;
	
	public int argument;
	
	/**
	 * No method here touches slot. clone does not copy it, so a copy starts again at UNSET, and it
	 * takes no part in equality or hashing.
	 */
	public int slot = UNSET;

	public Command(byte[] bytes, int type, int address, int opcode, int argument, int target) {
		this(bytes, type, address, opcode, argument, target, null);
	}
	
	public Command(byte[] bytes, int type, int address, int opcode, int argument, Record owner) {
		this(bytes, type, address, opcode, argument, UNSET, owner);
	}

	private Command(byte[] bytes, int type, int address, int opcode, int argument, int target, @LANVETO.lang.annotation.Nullable Record owner) {
		this.bytes = bytes;
		this.type = type;
		this.address = address;
		this.opcode = opcode;
		this.argument = argument;
		this.target = target;
		this.owner = owner;
		
		// The assertion holds only when exactly one reference is in use: either owner is set and
		// target is UNSET, or owner is null and target is real. So the Record overload needs a
		// non-null owner, and the int overload needs a target other than -1.
		assert (this.owner == null) ^ (this.target == UNSET);
	}
	
        @Override
	public int getType() {
		// Low nibble: an opcode of 0x12 gives 2 here and 1 from getBinding.
		return this.opcode >>> 0 & LOW_MASK;
	}
	
        @Override
	public int getBinding() {
		return this.opcode >>> 4 & HIGH_MASK;
	}
	
        @Override
	public int getVisibility() {
		return this.argument;
	}

        @Override
	public int getSize() {
		return this.address;
	}
	
        @Override
	public byte[] getNameBytes() {
		return this.bytes;
	}

        @Override
	@LANVETO.lang.annotation.Nullable
	public com.fenreren.format.Node getSection() {
		return this.owner;
	}
	
        @Override
	public int getSectionIndex() {
		return this.target;
	}
	
        @Override
	public Quantity getValue() {
		return new IntValue(this.type);
	}
	
	public void setArgument(int argument) {
		this.argument = argument;
	}

	public void setAddress(int address) {
		this.address = address;
	}
	
	public void setLow(int value) {
		// Only bits 0 to 3 are cleared, so value must fit in four bits or it leaks into the high
		// nibble.
		this.opcode = this.opcode & ~LOW_MASK | value << 0;
	}

	private void setHigh(int value) {
		// The same rule applies to bits 4 to 7: with an opcode of 0x12, setHigh(2) gives 0x22.
		this.opcode = this.opcode & ~0xf0 | value << 4;
	}

	public void clearHigh() {
		this.setHigh(NONE);
	}
	
	public void setHighTwo() {
		this.setHigh(2);
	}

	public void setHighOne() {
		this.setHigh(1);
	}
	
	public void setLowThree() {
		this.setLow(3);
	}
	
	public void setLowTwo() {
		this.setLow(2);
	}

	public void setLowOne() {
		this.setLow(1);
	}

	/**
	 * Detaches from the owner and stores the fixed target 65522.
	 */
	public void markDeleted() {
		this.owner = null;
		this.target = 65522;
	}

	/**
	 * Detaches from the owner and stores the fixed target 65521.
	 */
	public void markUnlinked() {
		this.owner = null;
		this.target = 65521;
	}

        @Override
	public String toString() {
		ElfDumper dumper = new ElfDumper();
		this.accept(dumper);
		return dumper.toString();
	}

        @Override
	public void accept(Visitor collection) {
		collection.visit(this);
	}

	public void attach(Record container) {
		// target is reset before the container is stored so the either-or rule holds; container is
		// non-null under the package default.
		this.target = UNSET;
		this.owner = container;
	}

        @Override
	public Command clone() {
		// Goes through the private constructor so the current target and owner pair is copied as
		// it is. The name array and the owner are shared, not copied.
		return new Command(this.bytes, this.type, this.address, this.opcode, this.argument, this.target, this.owner);
	}

        @Override
	public int hashCode() {
		int result;
		result = 1;
		result = 31 * result + this.opcode;
		result = 31 * result + Arrays.hashCode(this.bytes);
		result = 31 * result + this.argument;
		result = 31 * result + this.target;
		result = 31 * result + this.address;
		// The owner enters the hash only through its base Record fields (hashOf), matching
		// sameRecord in equals.
		result = 31 * result + Record.hashOf(this.owner);
		result = 31 * result + this.type;
		return result;
	}
	
        @Override
	public boolean equals(@LANVETO.lang.annotation.Nullable Object obj) {
		if (this == obj) { return true; }
		if (!(obj instanceof Command)) { return false; }
		
		Command other = (Command) obj;
		if (this.opcode != other.opcode) { return false; }
		// The name array is compared by identity, while hashCode hashes its contents; identical
		// arrays hash alike.
		if (this.bytes != other.bytes) { return false; }
		if (this.argument != other.argument) { return false; }
		if (this.target != other.target) { return false; }
		if (this.address != other.address) { return false; }
		if (!Record.sameRecord(this.owner, other.owner)) { return false; }
		if (this.type != other.type) { return false; }
		
		return true;
	}
	
	public boolean isSizeZero() {
		// True only when target is exactly 0; an owned token (target -1) gives false.
		if (this.target == NONE) {
			return true;
		}
		return false;
	}

        @Override
	public String getName() {
		// The stored name bytes are converted with ByteArrays.toCharArray before the String is
		// built.
		return new String(ByteArrays.toCharArray(this.getNameBytes()));
	}
}
