package com.bravetor.soar.optimizer.layout2;

import com.fenreren.e.tree.Relocation;

/**
 * A {@link DataSlice} represents a subsection of a {@link RelocatableData}, i.e. a sequence of bytes and the
 * relocations that reside in the range specified in the constructor.
 */
public class DataSlice extends RelocatableData {

	/**
	 * The source of the slice, i.e. the actual data, relocations, and base address of the data.
	 */
	private final RelocatableData source;
	private final int length;
	/**
	 * Narrowed to short, so values outside -32768..32767 wrap; checkRanges only runs with
	 * assertions.
	 */
	private final short relocOffset;
	private final short relocCount;
	private final short relaOffset;
	private final short relaCount;

	public DataSlice(RelocatableData source, int offset, int length, int relocOffset, int relocCount, int relaOffset, int relaCount) {
		super(offset);
		this.source = source;
		// The length and offset will be asserted in checkRanges
		this.length = length;
		// The indexes will be asserted in checkRanges
		this.relocOffset = (short) relocOffset;
		this.relocCount = (short) relocCount;
		this.relaOffset = (short) relaOffset;
		this.relaCount = (short) relaCount;
		assert checkRanges();
	}

	private boolean checkRanges() {
		// An empty slice needs no byte-range check.
		if (getLength() > 0) {
			if (!this.source.inData(getOffset())) {
				return false;
			}
			// The last byte is at offset + length - 1, since the range is half-open.
			if (!this.source.inData(getOffset() + getLength() - 1)) {
				return false;
			}
		}
		if (getRelocCount() > 0) {
			int relocStart = getRelocStart();
			if (!this.source.inRelocs(relocStart)) {
				return false;
			}
			int relocEnd = relocStart + getRelocCount() - 1;
			if (!this.source.inRelocs(relocEnd)) {
				return false;
			}
			Relocation[] relocs = getRelocs();
			// Called for its assertion only: the first and last relocations must lie inside this
			// slice's bytes.
			toDataIndex(relocs[relocStart]);
			toDataIndex(relocs[relocEnd]);
		}
		if (getRelaCount() > 0) {
			int relaStart = getRelaStart();
			if (!this.source.inRelas(relaStart)) {
				return false;
			}
			int relaEnd = relaStart + getRelaCount() - 1;
			if (!this.source.inRelas(relaEnd)) {
				return false;
			}
			Relocation[] relas = getRelas();
			toDataIndex(relas[relaStart]);
			toDataIndex(relas[relaEnd]);
		}
		return true;
	}

	public RelocatableData getSource() {
		return this.source;
	}

	@Override
	public byte[] getData() {
		return this.source.getData();
	}

	@Override
	public int getBase() {
		return this.source.getBase();
	}

	@Override
	public Relocation[] getRelocs() {
		return this.source.getRelocs();
	}

	@Override
	public Relocation[] getRelas() {
		return this.source.getRelas();
	}

	@Override
	public int getOffset() {
		// The offset is relative to the source, so nested slices accumulate. Example: source at 10
		// and slice at 4 give 14 in the shared array.
		return this.source.getOffset() + super.getOffset();
	}

	@Override
	public int getLength() {
		return this.length;
	}

	@Override
	public int getRelocStart() {
		// Stored relative to the source, so the slice follows the source's relocation start.
		return this.source.getRelocStart() + this.relocOffset;
	}

	@Override
	public int getRelocCount() {
		return this.relocCount;
	}

	@Override
	public int getRelaStart() {
		return this.source.getRelaStart() + this.relaOffset;
	}

	@Override
	public int getRelaCount() {
		return this.relaCount;
	}

	/**
	 * Convenience method for creating a new slice whose relocations begin directly after those of another slice
	 * {@code after}.
	 *
	 * @param parent
	 * 	The parent of the new slice, the same as the source of {@code after}.
	 * @param offset
	 * 	The offset of the slice within its new parent.
	 * @param length
	 * 	The length of the slice.
	 * @param after
	 * 	The slice prior to this one. Must be from the same parent.
	 * @return A new slice as described above.
	 */
	public static DataSlice sliceAfter(RelocatableData parent, int offset, int length, DataSlice after) {
		assert after.getSource() == parent;
		// Continues scanning relocations where the previous slice's relocations ended.
		return slice(parent, offset, length, after.getRelocStart() + after.getRelocCount(), after.getRelaStart() + after.getRelaCount());
	}

	public static DataSlice slice(RelocatableData parent, int offset, int length) {
		// Valid only when no parent relocation lies before the slice, since slice asserts each
		// scanned index is at least sliceStart.
		return slice(parent, offset, length, parent.getRelocStart(), parent.getRelaStart());
	}

	public static DataSlice slice(RelocatableData parent, int offset, int length, int relocStart, int relaStart) {
		// sliceStart and sliceEnd are absolute indexes into the shared data array.
		int sliceStart = offset + parent.getOffset();
		int sliceEnd = sliceStart + length;
		int relocEnd = parent.getRelocStart() + parent.getRelocCount();
		int relaEnd = parent.getRelaStart() + parent.getRelaCount();
		int i = relocStart;
		// Counts relocations from relocStart up to the first one at or past sliceEnd. The caller
		// must pass a start past every earlier relocation.
		for (; i < relocEnd; i++) {
			Relocation reloc = parent.getRelocs()[i];
			int dataIndex = parent.toDataIndex(reloc);
			assert dataIndex >= sliceStart;
			if (dataIndex >= sliceEnd) {
				break;
			}
		}
		// Relocations are sorted so no more relocations can be added from here
		int j = relaStart;
		for (; j < relaEnd; j++) {
			Relocation reloc = parent.getRelas()[j];
			int dataIndex = parent.toDataIndex(reloc);
			assert dataIndex >= sliceStart;
			if (dataIndex >= sliceEnd) {
				break;
			}
		}
		int relocOffset = relocStart - parent.getRelocStart();
		int relaOffset = relaStart - parent.getRelaStart();
		// Counts are the scanned spans, and offsets are made relative to the parent's starts.
		return new DataSlice(parent, offset, length, relocOffset, i - relocStart, relaOffset, j - relaStart);
	}

}
