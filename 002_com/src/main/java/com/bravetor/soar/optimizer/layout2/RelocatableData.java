/*
 * Byte data carrying two relocation lists that can emit itself into the image. emit passes each
 * relocation inside the reloc and rela windows to relocateFixup with a shared base, then copies
 * the data bytes. Subclasses supply the backing array, the lists and the window bounds. getOffset
 * is also the start index into getData. toDataIndex maps a relocation's symbolIndex into that same
 * index space by subtracting getBase.
 */
package com.bravetor.soar.optimizer.layout2;

import com.fenreren.e.tree.Relocation;
import com.bravetor.soar.optimizer.codegen.ImageBuilder;
import com.bravetor.soar.optimizer.codec.ByteReader;

public abstract class RelocatableData extends LayoutItem {

	public RelocatableData(int offset) {
		super(offset);
	}

	public abstract byte[] getData();

	public abstract Relocation[] getRelocs();

	public abstract Relocation[] getRelas();

	public abstract int getBase();

	public abstract int getRelocStart();

	public abstract int getRelocCount();

	public abstract int getRelaStart();

	public abstract int getRelaCount();

	@Override
	public int emit(ImageBuilder imageBuilder) {
		int length = getLength();
		emitRelocs(imageBuilder, getRelocs(), getRelocStart(), getRelocCount());
		emitRelocs(imageBuilder, getRelas(), getRelaStart(), getRelaCount());
		imageBuilder.getCodeBuffer().writeBytes(getData(), getOffset(), length);
		return length;
	}

	private void emitRelocs(ImageBuilder imageBuilder, Relocation[] relocs, int start, int count) {
		int end = start + count;
		// Offset plus base gives the address of this data's first byte. For example, offset 8 with
		// base 0x1000 gives 0x1008.
		int base = getOffset() + getBase();
		for (int i = start; i < end; i++) {
			imageBuilder.relocateFixup(relocs[i], base);
		}
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("# DATA #:\n");
		// Indices run from getOffset, so the dump shows positions in the backing array rather than
		// positions within this item.
		for (int i = getOffset(); i < getOffset() + getLength(); i++) {
			sb.append(ByteReader.formatInt(i)).append(": ");
			sb.append(ByteReader.formatByte(getData()[i]));
			sb.append('\n');
		}
		sb.append("# REL #:\n");
		appendRelocs(sb, getRelocs(), getRelocStart(), getRelocCount());
		sb.append("# RELA #:\n");
		appendRelocs(sb, getRelas(), getRelaStart(), getRelaCount());
		return sb.toString();
	}

	private void appendRelocs(StringBuilder sb, Relocation[] relocs, int start, int count) {
		for (int i = start; i < start + count; i++) {
			Relocation reloc = relocs[i];
			sb.append(ByteReader.formatInt(toDataIndex(reloc))).append(": ");
			sb.append(reloc);
			sb.append('\n');
		}
	}

	/**
	 * For example, symbolIndex 0x1010 with base 0x1000 gives index 16. With assertions enabled,
	 * this must fall inside [offset, offset + length).
	 */
	protected int toDataIndex(Relocation reloc) {
		int i = reloc.symbolIndex - getBase();
		assert inData(i);
		return i;
	}

	protected boolean inData(int i) {
		return i >= getOffset() && i < getOffset() + getLength();
	}

	/**
	 * Windows are half-open, so an index equal to start + count is outside. A zero count contains
	 * nothing.
	 */
	protected boolean inRelocs(int i) {
		return i >= getRelocStart() && i < getRelocStart() + getRelocCount();
	}

	protected boolean inRelas(int i) {
		return i >= getRelaStart() && i < getRelaStart() + getRelaCount();
	}

}
