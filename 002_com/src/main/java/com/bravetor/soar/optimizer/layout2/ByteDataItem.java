/*
 * Relocatable data backed by one whole byte array. Offset and both relocation window starts are
 * zero, and each window spans its entire array.
 */
package com.bravetor.soar.optimizer.layout2;

import com.fenreren.e.tree.Relocation;

public class ByteDataItem extends RelocatableData {

	private final byte[] bytes;
	private final Relocation[] relocs;
	private final Relocation[] relas;
	private final int base;

	public ByteDataItem(byte[] bytes, Relocation[] relocs, Relocation[] relas, int base) {
		super(0);
		this.bytes = bytes;
		this.relocs = relocs;
		this.relas = relas;
		this.base = base;
		assert offset >= 0 && offset <= bytes.length;
		assert checkSorted(relocs);
		assert checkSorted(relas);
	}

	@Override
	public int getBase() {
		return this.base;
	}

	@Override
	public int getLength() {
		return this.bytes.length;
	}

	@Override
	public Relocation[] getRelocs() {
		return this.relocs;
	}

	@Override
	public Relocation[] getRelas() {
		return this.relas;
	}

	@Override
	public byte[] getData() {
		return this.bytes;
	}

	@Override
	public int getRelocStart() {
		return 0;
	}

	@Override
	public int getRelaStart() {
		return 0;
	}

	@Override
	public int getRelocCount() {
		return this.relocs.length;
	}

	@Override
	public int getRelaCount() {
		return this.relas.length;
	}

	/**
	 * Returns true only if every relocation maps through toDataIndex into the byte range and the
	 * indices strictly increase. For example, indices 2, 5, 5 fail at the repeated 5. An empty
	 * array passes.
	 */
	private boolean checkSorted(Relocation[] array) {
		int last = -1;
		for (Relocation reloc : array) {
			int index = toDataIndex(reloc);
			if (!inData(index)) {
				return false;
			}
			if (index <= last) {
				return false;
			}
			last = index;
		}
		return true;
	}

}
