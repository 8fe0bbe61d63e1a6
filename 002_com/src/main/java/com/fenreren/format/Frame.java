/*
 * Header-level view of a file image: type, machine, version, class, data encoding, ABI, entry
 * point, and its sections and segments.
 */
package com.fenreren.format;

public interface Frame extends Visitable {
	int TYPE_NONE = 0;
	int TYPE_RELOCATABLE = 1;
	int TYPE_EXECUTABLE = 2;
	int TYPE_SHARED = 3;
	int TYPE_CORE = 4;
	/**
	 * 255 << 8 is 0xFF00, so processor types span 0xFF00 to TYPE_HIPROC 0xFFFF, just above the OS
	 * range 0xFE00 to 0xFEFF.
	 */
	int TYPE_LOPROC = 255 << 8;
	int TYPE_HIPROC = TYPE_LOPROC | 255;
	int TYPE_LOOS = 0xFE00;
	int TYPE_HIOS = 0xFEFF;
	int VERSION_NONE = 0;
	int VERSION_CURRENT = 1;
	int CLASS_NONE = 0;
	int CLASS_32 = 1;
	int CLASS_64 = 2;
	int DATA_LSB = 1;
	int DATA_MSB = 2;

	public int getType();

	public int getMachine();

	public int getVersion();

	public Quantity getEntryPoint();

	public int getFlags();

	public int getFileClass();

	public int getDataEncoding();

	public int getOsAbi();

	public int getAbiVersion();

	public Node[] getSections();

	public Spec[] getSegments();

	public Blob getStringTable();
}
