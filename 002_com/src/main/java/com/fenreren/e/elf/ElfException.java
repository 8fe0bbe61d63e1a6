/*
 * Builds ELF loader errors in a chained style. Each with-method picks one MessageCodes kind, turns
 * its parameters into strings for that template's argument markers, and returns the same exception
 * so it can be thrown inline. Message text comes from the shared ElfErrorMessages table.
 */
package com.fenreren.e.elf;

import com.fenreren.product.error.ReportableError;

public class ElfException
	extends ReportableError
	implements MessageCodes
{
	/**
	 * Sets only the kind, so any arguments set earlier remain.
	 */
	public ElfException withNoInfo()
	{
		kind = ERR_HEADER;
		
		return this;
	}
	
	public ElfException withHexAddress(int address)
	{
		kind = ERR_RELOCATION;
		
		// Lowercase hex without a prefix, and negatives are shown in two's complement: 255 gives
		// ff and -1 gives ffffffff.
		this.arguments = new String[]{"" + Integer.toHexString(address)};
		
		return this;
	}

	public ElfException withText(String text)
	{
		kind = ERR_NOT_ELF;
		
		this.arguments = new String[]{text};

		return this;
	}
	
	public ElfException withHexValue(int value)
	{
		kind = ERR_PROGRAM_HEADER;
		
		this.arguments = new String[]{"" + Integer.toHexString(value)};
		
		return this;
	}
	
	public ElfException withNameAndHex(char name[], int hex)
	{
		kind = ERR_SECTION_TYPE;
		
		this.arguments = new String[]{new String(name), "" + Integer.toHexString(hex)};
		
		return this;
	}
	
	public ElfException withIndex(int index)
	{
		kind = ERR_LIBRARY;
		
		this.arguments = new String[]{"" + index};
		
		return this;
	}

	@Override
	public String getCategory() {
		return "ELF LOADER";
	}

	@Override
	public String[] messageTemplates() {
		return ElfErrorMessages.ERROR_MESSAGES;
	}
}
