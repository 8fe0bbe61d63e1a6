/*
 * Plain holder for the eight ELF program-header fields; ints start at 0 and the Quantity fields
 * start as null.
 */
package com.fenreren.e.elfmodel;

import com.fenreren.format.Quantity;

public class ElfEntry 
{
	public Quantity physicalAddress;
	public int fileSize;
	public int alignment;
	public Quantity virtualAddress;
	public int flags;
	public int memorySize;
	public int type;
	public int offset;
	
	public ElfEntry()
	{
		
	}
}
