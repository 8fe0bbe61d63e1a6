package com.fenreren.e.elfmodel;

import com.fenreren.elfloader.NumberValue;

public class ElfEntry 
{
	public NumberValue symbol;
	public int binding;
	public int index;
	public NumberValue section;
	public int info;
	public int offset;
	public int size;
	public int flags;
	
	public ElfEntry()
	{
		
	}
}
