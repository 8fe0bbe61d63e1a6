package com.bravetor.soar.optimizer.allocation;

import LANVETO.lang.annotation.Nullable;
import com.bravetor.soar.descriptor.ValueTypes;
import com.bravetor.soar.optimizer.model.ClassInfo;
import com.bravetor.soar.optimizer.model.DispatchSymbol;
import com.bravetor.soar.optimizer.model.Slot;
import com.bravetor.soar.optimizer.model.Symbol;
import com.bravetor.soar.optimizer.descriptor.ClassName;
import com.bravetor.soar.optimizer.descriptor.MethodDescriptor;

/**
 * Dispatch tables.
 *
 */
public class FrameLayout extends DispatchEntry implements ValueTypes {

	private static final FrameLayout[] EMPTY = new FrameLayout[0];

	/** Depth (related to the list of ancestors). */
	private final int depth;

	/** Base offset. */
	private final int base;

	/** Offset of each attribute of the owner. */
	private final int[] slots;

	/** Children of the variable tree. */
	private FrameLayout[] children;

	/** End of the allocated area. */
	private int endOffset;

	/** Next free offset for two-byte values. */
	private int reserveLimit;

	/** First lower offset free. */
	private int nextSlot;

	/** Size of this frame. */
	private int size;

	@Nullable
	private HTable scope;
	/** Mapping of parameters, may be {@code null}. */
	@Nullable
	private VTable mapping;
	/** Constraints on parameters. */
	@Nullable
	public DispatchSymbol[] operands;
	/** Map of dispatch entries. */
	@Nullable
	public ITable info;
	/** Parent. */
	@Nullable
	public FrameLayout parent2;

	/**
	 * Creates a dispatch table given its parent.
	 *
	 * @param owner
	 *            owner class info.
	 * @param parent
	 *            parent.
	 */
	public FrameLayout(ClassInfo owner, FrameLayout parent) {
		super(owner, parent);

		// All of the parent's allocation state must be copied before computeSlots runs, so that
		// this class's attributes land after those of its ancestors.
		this.base = parent.base;
		this.nextSlot = parent.nextSlot;
		this.reserveLimit = parent.reserveLimit;
		this.endOffset = parent.endOffset;
		this.size = parent.size;
		this.depth = parent.depth + 1;
		this.slots = computeSlots(owner.getAttributes());
		this.fixedIndex = false;

		this.children = EMPTY;
		// Registered last, so the parent only sees a fully built child.
		parent.addChild(this);
	}

	/**
	 * Create a dispatch table given the base offset.
	 *
	 * @param owner
	 *            owner class info.
	 * @param offset
	 *            base offset.
	 */
	public FrameLayout(ClassInfo owner, int offset) {
		super(owner, null);

		this.base = offset;
		this.nextSlot = offset;
		this.reserveLimit = offset;
		this.endOffset = offset;
		this.size = 4;
		this.depth = 0;
		this.slots = computeSlots(owner.getAttributes());
		this.fixedIndex = false;

		this.children = EMPTY;
	}

	/**
	 * Returns the first offset.
	 * 
	 * @return the base offset.
	 */
	public int getBase() {
		return this.base;
	}

	/**
	 * Compute an offset for each specified item.
	 *
	 * @return offsets.
	 */
	private int[] computeSlots(Slot[] items) {
		int length = items.length;
		int[] result = new int[length];
		for (int i = 0; i < length; i++) {
			Slot item = items[i];
			int offset;
			switch (item.getSize()) {
			case 4:
			case 8:
				// one-byte values
				offset = allocateLow();
				break;
			case 5:
			case 9:
				// two-byte values
				offset = allocateHigh();
				break;
			case 6:
			case 10:
				// four-byte values
				offset = allocateEnd();
				break;
			case 7:
			case 11:
				// eight-byte values
				offset = allocateWide();
				break;
			case 3:
				offset = allocateTemp();
				break;
			// Any item size outside the listed cases is rejected.
			default:
				throw new AssertionError();
			}
			// A zero offset is rejected, so a root built with offset 0 fails on its first low or
			// high allocation.
			assert offset != 0;
			result[i] = offset;
		}
		return result;
	}

	/**
	 * Returns the slot of the specified field.
	 *
	 * @param field
	 *            field descriptor.
	 * @return slot.
	 */
	public int slotOf(Slot field) {
		assert this.owner.isClass();

		return slotFor(this.owner.getAttributes(), this.slots, field);
	}

	/**
	 * Returns the slot of a field.
	 *
	 * @param fields
	 *            field list.
	 * @param offsets
	 *            offset list.
	 * @param field
	 *            field.
	 * @return Returns the slot of {@code field}.
	 */
	private static int slotFor(Slot[] fields, int[] offsets, Slot field) {
		int length = fields.length;
		try {
			// Matches by identity and searches from the end, so the last duplicate wins. A missing
			// field, or an empty list, runs past index 0 and becomes an AssertionError.
			while (fields[--length] != field) {
			}
			return offsets[length];
		} catch (ArrayIndexOutOfBoundsException e) {
			throw new AssertionError();
		}
	}

	/**
	 * Allocates the next lower slot.
	 *
	 * @return Returns the offset of the allocated low slot.
	 */
	private int allocateLow() {
		int offset = this.nextSlot;
		// No free byte is left, so open a new four-byte block: this byte, one more byte at offset
		// + 1, then a two-byte half at offset + 2. From base 8: returns 8, end 12, reserve 10,
		// next 9.
		if (offset == this.endOffset) {
			this.endOffset = offset + 4;
			this.reserveLimit = offset + 2;
			this.nextSlot = offset + 1;
		} else if (offset == this.reserveLimit) {
			this.reserveLimit = this.endOffset;
			this.nextSlot = offset + 1;
		} else {
			// This was the byte at offset + 1, so the next byte comes from the reserve. Four calls
			// from base 8 return 8, 9, 10, 11.
			this.nextSlot = this.reserveLimit;
		}
		return offset;
	}

	/**
	 * Allocates the next upper slot.
	 *
	 * @return Returns the allocated upper slot.
	 */
	private int allocateHigh() {
		int offset = this.reserveLimit;
		// A new block is opened, leaving its second half free for the next two-byte value.
		if (offset == this.endOffset) {
			this.endOffset = offset + 4;
			this.reserveLimit = offset + 2;
		} else {
			this.reserveLimit = this.endOffset;
		}
		// Keeps single bytes from being placed inside the two bytes just handed out.
		if (offset == this.nextSlot) {
			this.nextSlot = this.reserveLimit;
		}
		return offset;
	}

	/**
	 * Allocates the next end slot.
	 *
	 * @return Returns the end slot.
	 */
	private int allocateEnd() {
		// allocate at the end of the frame
		int offset = this.endOffset;
		this.endOffset = offset + 4;

		// move the reserve ends
		if (offset == this.reserveLimit) {
			this.reserveLimit = this.endOffset;
		}
		if (offset == this.nextSlot) {
			this.nextSlot = this.endOffset;
		}
		return offset;
	}

	/**
	 * Allocates the next end slot.
	 *
	 * @return Returns the end slot.
	 */
	private int allocateWide() {
		// allocate at the end of the frame
		int offset = this.endOffset;
		// Same as allocateEnd, but the block is eight bytes.
		this.endOffset = offset + 8;

		// move the reserve ends
		if (offset == this.reserveLimit) {
			this.reserveLimit = this.endOffset;
		}
		if (offset == this.nextSlot) {
			this.nextSlot = this.endOffset;
		}
		return offset;
	}

	/**
	 * Allocates a temporary slot.
	 *
	 * @return Returns the temporary slot.
	 */
	private int allocateTemp() {
		// Temporaries live in a separate area counted by size. The root starts at 4, so the first
		// temporary is at offset 4.
		int offset = this.size;
		this.size += 4;
		return offset;
	}

	/**
	 * Returns the last temporary slot.
	 *
	 * @return last temporary offset.
	 */
	public int getLastTempOffset() {
		return this.size - 4;
	}

	/**
	 * Returns the last local offset.
	 *
	 * @return last local offset.
	 */
	public int getEndOffset() {
		return this.endOffset;
	}

	/**
	 * Returns the number of temporaries slots.
	 *
	 * @return number of temporaries.
	 */
	public int getTempCount() {
		// The root starts at size 4, so size 4 gives 0 and size 12 gives 2.
		return getLastTempOffset() / 4;
	}

	/**
	 * Returns the total number of slots.
	 *
	 * @return number of slots.
	 */
	public int getTotalSize() {
		// With size 12 and end 8 this gives 8 + 8 = 16.
		return getLastTempOffset() + getEndOffset();
	}

	/**
	 * Sets the scope of this frame.
	 */
	public void setScope(HTable scope) {
		this.scope = scope;
	}

	/**
	 * Returns the index of the specified symbol.
	 *
	 * @param symbol
	 *            symbol to found.
	 * @return index, or -1.
	 */
	public int indexOf(DispatchSymbol symbol) {
		int result = indexOfFrom(symbol, 0);
		assert result >= 0;
		return result;
	}

	/**
	 * Returns the index of the specified symbol.
	 *
	 * @param symbol
	 *            symbol to found.
	 * @param from
	 *            initial index.
	 * @return index, or -1.
	 */
	public int indexOfFrom(DispatchSymbol symbol, int from) {
		DispatchSymbol[] items = this.operands;
		assert items != null;
		int length = items.length;
		// Returns the first compatible operand at or after from. A from at or beyond the length
		// gives -1.
		for (int i = from; i < length; i++) {
			if (isCompatible(symbol, items[i])) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Returns {@code true} if the two symbols are compatible.
	 *
	 * @param s1
	 *            first symbol.
	 * @param s2
	 *            second symbol.
	 * @return {@code true} if the two symbols are compatible.
	 */
	private boolean isCompatible(DispatchSymbol s1, DispatchSymbol s2) {
		if (s1 == s2) {
			return true;
		}
		MethodDescriptor m1 = s1.getOwner();
		MethodDescriptor m2 = s2.getOwner();
		// Not symmetric: s2's owner must appear among s1's targets.
		if (!m1.matchesSignature(m2)) {
			return false;
		}
		for (ClassName name : s1.getTargets()) {
			if (m2.getOwner().equals(name)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the scope of this frame.
	 *
	 * @return the scope.
	 */
	public HTable getScope() {
		HTable scope = this.scope;
		// With no scope of its own, the frame inherits parent2's scope and caches it. This
		// requires parent2 when no scope was set.
		if (scope == null) {
			assert parent2 != null;
			scope = parent2.getScope();
			this.scope = scope;
		}
		return scope;
	}

	/**
	 * Returns the depth of this frame.
	 *
	 * @return the depth.
	 */
	public int getDepth() {
		return this.depth;
	}

	/**
	 * Returns the parameter mapping of this frame.
	 *
	 * @return the mapping.
	 */
	public VTable getMapping() {
		VTable result = this.mapping;
		assert result != null;
		return result;
	}

	/**
	 * Sets the parameter mapping of this frame.
	 */
	public void setMapping(VTable mapping) {
		this.mapping = mapping;
	}

	/**
	 * Returns the operands list.
	 *
	 * @return the operands list
	 */
	public Symbol[] getOperands() {
		DispatchSymbol[] result = this.operands;
		assert result != null;
		return result;
	}

	/**
	 * Returns the dispatch information.
	 *
	 * @return the dispatch information.
	 */
	@Nullable
	public ITable getInfo() {
		return this.info;
	}

	/**
	 * Adds a child.
	 *
	 * @param child
	 *            child.
	 */
	private void addChild(FrameLayout child) {
		FrameLayout[] oldChildren = this.children;
		int length = oldChildren.length;
		// Grows the array by one for each child. The shared EMPTY array is replaced, never
		// written.
		FrameLayout[] newChildren = new FrameLayout[length + 1];
		System.arraycopy(oldChildren, 0, newChildren, 0, length);
		newChildren[length] = child;
		this.children = newChildren;
	}

	/**
	 * Returns the children.
	 *
	 * @return children.
	 */
	public FrameLayout[] getChildren() {
		return this.children;
	}

	/**
	 * Returns {@code true} if a mapping exists.
	 *
	 * @return {@code true} if a mapping exists.
	 */
	public boolean hasMapping() {
		return this.mapping != null;
	}

	/**
	 * Returns the first offset.
	 * 
	 * @return the first offset.
	 */
	public int getNextSlot() {
		return this.nextSlot;
	}

	public int getReserveLimit() {
		return this.reserveLimit;
	}

	/**
	 * Returns the second offset.
	 * 
	 * @return the second offset.
	 */
	public int getHighWater() {
		return this.endOffset;
	}

	/**
	 * Returns the size of this frame.
	 *
	 * @return size.
	 */
	public int getSize() {
		return this.size;
	}
}
