package com.fenreren.elflw.nodes;

import com.fenreren.elflw.ElfGenerator;

/**
 * A string table (SHT_STRTAB): null-terminated names, referenced by their byte index.
 */
public class StringSection extends Section {

	/**
	 * Binary data: the null-terminated strings.
	 */
	public byte[] data;

	/**
	 * @param align
	 *            alignment restrictions
	 * @param data
	 *            serialized data
	 */
	public StringSection(int align, byte[] data) {
		super(align);
		this.data = data;
	}

	@Override
	public void generateUsing(ElfGenerator gen) {
		gen.generateStringSection(this);
	}

	@Override
	public int size() {
		return data.length;
	}

	/**
	 * Returns the name starting at <code>index</code>, up to (without) its terminating null byte or the end of the
	 * data.
	 *
	 * @param index
	 *            byte index of the name in the table.
	 * @return the name bytes.
	 */
	public byte[] getName(int index) {
		byte[] data = this.data;
		int end = index;
		while (end < data.length && data[end] != 0) {
			end++;
		}
		byte[] name = new byte[end - index];
		System.arraycopy(data, index, name, 0, name.length);
		return name;
	}
}
