/*
 * A segment-like entry: type, virtual and physical address, offset, sizes in file and memory,
 * flags and alignment.
 */
package com.fenreren.format;

public interface Spec extends Visitable {

	int EMPTY = 0;
	int SCALAR_UINT = 1;
	int SCALAR_INT = 2;
	int SCALAR_NINT = 3;
	int SCALAR_REST = 4;
	int SCALAR_CPUINT = 5;
	int REF = 6;
	int SYM = 7;
	int K_REL = 0x70000000;
	int K_MAX_POSITION = 0x7FFFFFFF;
	/**
	 * FLAG_NULLABLE, MOD_FROZEN and K_VEC are distinct single bits, 1, 2 and 4, that can be ORed
	 * together.
	 */
	int FLAG_NULLABLE = 0x01;
	int MOD_FROZEN = 0x02;
	int K_VEC = 0x4;
	int MODIFIERS = 0xF0000000;

	public int getSegmentType();

	public Quantity getVirtualAddress();

	public Quantity getPhysicalAddress();

	public int getOffset();

	public int getFileSize();

	public int getMemorySize();

	public int getSegmentFlags();

	public int getAlignment();
}
