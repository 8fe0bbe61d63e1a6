package com.fenreren.A.D;

import com.fenreren.B.w;

/**
 * The predefined section names.
 */
public class ElfSectionNames
{
	/**
	 * Less common names live in a separate table and are reached only through the getters below.
	 */
	private final ElfSectionNameTable extraNames;

	/**
	 * Constructor.
	 */
	public ElfSectionNames(w factory) {

		// Every name goes through factory.getCharArray with a local literal and its range; the
		// field stores whatever the factory returns, not the literal itself.
		final char[] dotbss = new char[] {'.', 'b', 's', 's' };
		this.dotbss = factory.getCharArray(dotbss, 0, dotbss.length);
		
		
		final char[] dottext = new char[] {'.', 't', 'e', 'x', 't' };
		this.dottext = factory.getCharArray(dottext, 0, dottext.length);

		final char[] dotsymtab = new char[] {'.', 's', 'y', 'm', 't', 'a', 'b' };
		this.dotsymtab = factory.getCharArray(dotsymtab, 0, dotsymtab.length);

		final char[] dotstrtab = new char[] {'.', 's', 't', 'r', 't', 'a', 'b' };
		this.dotstrtab = factory.getCharArray(dotstrtab, 0, dotstrtab.length);

		// getDotshstrtab builds a new array on each call, so this copy is passed to the factory
		// like the literals.
		final char[] dotshstrtab = getDotshstrtab();
		this.dotshstrtab = factory.getCharArray(dotshstrtab, 0, dotshstrtab.length);

		final char[] dotrodata = new char[] {'.', 'r', 'o', 'd', 'a', 't', 'a' };
		this.dotrodata = factory.getCharArray(dotrodata, 0, dotrodata.length);

		final char[] dotrela = new char[] {'.', 'r', 'e', 'l', 'a' };
		this.dotrela = factory.getCharArray(dotrela, 0, dotrela.length);
		// .rel reuses the .rela literal without its last character: length 5 - 1 = 4 gives ".rel".
		this.dotrel = factory.getCharArray(dotrela, 0, dotrela.length - 1); // do not include 'a'


		final char[] dotpreinit_array = new char[] {'.', 'p', 'r', 'e', 'i', 'n', 'i', 't', '_', 'a', 'r', 'r', 'a', 'y' };
		this.dotpreinit_array = factory.getCharArray(dotpreinit_array, 0, dotpreinit_array.length);

		final char[] dotinit_array = new char[] {'.', 'i', 'n', 'i', 't', '_', 'a', 'r', 'r', 'a', 'y' };
		this.dotinit_array = factory.getCharArray(dotinit_array, 0, dotinit_array.length);

		final char[] dotinit = new char[] {'.', 'i', 'n', 'i', 't' };
		this.dotinit = factory.getCharArray(dotinit, 0, dotinit.length);

		final char[] dotgot = new char[] {'.', 'g', 'o', 't' };
		this.dotgot = factory.getCharArray(dotgot, 0, dotgot.length);

		final char[] dotfini_array = new char[] {'.', 'f', 'i', 'n', 'i', '_', 'a', 'r', 'r', 'a', 'y' };
		this.dotfini_array = factory.getCharArray(dotfini_array, 0, dotfini_array.length);

		final char[] dotfini = new char[] {'.', 'f', 'i', 'n', 'i' };
		this.dotfini = factory.getCharArray(dotfini, 0, dotfini.length);

		final char[] dotdynsym = new char[] {'.', 'd', 'y', 'n', 's', 'y', 'm' };
		this.dotdynsym = factory.getCharArray(dotdynsym, 0, dotdynsym.length);

		final char[] dotdynstr = new char[] {'.', 'd', 'y', 'n', 's', 't', 'r' };
		this.dotdynstr = factory.getCharArray(dotdynstr, 0, dotdynstr.length);

		final char[] dotdynamic = new char[] {'.', 'd', 'y', 'n', 'a', 'm', 'i', 'c' };
		this.dotdynamic = factory.getCharArray(dotdynamic, 0, dotdynamic.length);

		final char[] dotdata = new char[] {'.', 'd', 'a', 't', 'a' };
		this.dotdata = factory.getCharArray(dotdata, 0, dotdata.length);

		final char[] dotdebug_info = new char[] {'.', 'd', 'e', 'b', 'u', 'g', '_', 'i', 'n', 'f', 'o' };
		this.dotdebug_info = factory.getCharArray(dotdebug_info, 0, dotdebug_info.length);

		final char[] dotdebug_abbrev = new char[] {'.', 'd', 'e', 'b', 'u', 'g', '_', 'a', 'b', 'b', 'r', 'e', 'v' };
		this.dotdebug_abbrev = factory.getCharArray(dotdebug_abbrev, 0, dotdebug_abbrev.length);

		final char[] dotdebug_line = new char[] {'.', 'd', 'e', 'b', 'u', 'g', '_', 'l', 'i', 'n', 'e' };
		this.dotdebug_line = factory.getCharArray(dotdebug_line, 0, dotdebug_line.length);

		final char[] dotdebug_ranges = new char[] {'.', 'd', 'e', 'b', 'u', 'g', '_', 'r', 'a', 'n', 'g', 'e', 's' };
		this.dotdebug_ranges = factory.getCharArray(dotdebug_ranges, 0, dotdebug_ranges.length);

		final char[] dotdebug_aranges = new char[] {'.', 'd', 'e', 'b', 'u', 'g', '_', 'a', 'r', 'a', 'n', 'g', 'e', 's' };
		this.dotdebug_aranges = factory.getCharArray(dotdebug_aranges, 0, dotdebug_aranges.length);

		final char[] dotdebug_frame = new char[] {'.', 'd', 'e', 'b', 'u', 'g', '_', 'f', 'r', 'a', 'm', 'e' };
		this.dotdebug_frame = factory.getCharArray(dotdebug_frame, 0, dotdebug_frame.length);

		final char[] dotdebug_loc = new char[] {'.', 'd', 'e', 'b', 'u', 'g', '_', 'l', 'o', 'c' };
		this.dotdebug_loc = factory.getCharArray(dotdebug_loc, 0, dotdebug_loc.length);

		final char[] dotdebug_macinfo = new char[] {'.', 'd', 'e', 'b', 'u', 'g', '_', 'm', 'a', 'c', 'i', 'n', 'f', 'o' };
		this.dotdebug_macinfo = factory.getCharArray(dotdebug_macinfo, 0, dotdebug_macinfo.length);

		final char[] dotdebug_pubnames = new char[] {'.', 'd', 'e', 'b', 'u', 'g', '_', 'p', 'u', 'b', 'n', 'a', 'm', 'e', 's' };
		this.dotdebug_pubnames = factory.getCharArray(dotdebug_pubnames, 0, dotdebug_pubnames.length);

		final char[] dotdebug_str = new char[] {'.', 'd', 'e', 'b', 'u', 'g', '_', 's', 't', 'r' };
		this.dotdebug_str = factory.getCharArray(dotdebug_str, 0, dotdebug_str.length);

		// The getters read extraNames directly, so it must be created in this constructor before
		// any of them is used.
		this.extraNames = new ElfSectionNameTable(factory);

		// COMMON
		final char[] common = new char[] {'C', 'O', 'M', 'M', 'O', 'N' };
		// COMMON is static yet assigned by every constructor, so each new instance replaces the
		// value seen by all users; it stays null until the first instance is built.
		COMMON = factory.getCharArray(common, 0, common.length);
	}

	/**
	 * Unlike the instance names, this is static and not final.
	 */
	public static char[] COMMON;
	/** The .bss section always use the same name. */
	public final char[] dotbss;
	/** The .text section always use the same name. */
	public final char[] dottext;
	/** The .symtab section always use the same name. */
	public final char[] dotsymtab;

	/**
	 * @return a new array holding the name of the section header string table.
	 */
	public static char[] getDotshstrtab() {
		// Returns a new array on each call, so a caller may modify it without affecting any other
		// caller; no instance or factory is needed.
		return new char[] {'.', 's', 'h', 's', 't', 'r', 't', 'a', 'b' };
	}

	/** The .strtab string table section always use the same name. */
	public final char[] dotstrtab;
	/** The .shstrtab section always use the same name. */
	public final char[] dotshstrtab;
	/** The .rodata section always use the same name. */
	public final char[] dotrodata;
	/** The .rela relocation section name. */
	public final char[] dotrela;
	/** The .rel relocation section name. */
	public final char[] dotrel;
	/** The .preinit_array section always use the same name. */
	public final char[] dotpreinit_array;

	/** The .fini section always use the same name. */
	public final char[] dotfini;

	/** The .init_array section always use the same name. */
	public final char[] dotinit_array;

	/** The .init section always use the same name. */
	public final char[] dotinit;

	/** The .got section always use the same name. */
	public final char[] dotgot;

	/** The .fini_array section always use the same name. */
	public final char[] dotfini_array;


	/** The .dynsym section. */
	public final char[] dotdynsym;

	/** The .dynstr section. */
	public final char[] dotdynstr;

	/** The .dynamic section. */
	public final char[] dotdynamic;

	/** The .data section always use the same name. */
	public final char[] dotdata;

	/** The .debug_info section always use the same name. */
	public final char[] dotdebug_info;

	/** The .debug_abbrev section always use the same name. */
	public final char[] dotdebug_abbrev;

	/** The .debug_line section always use the same name. */
	public final char[] dotdebug_line;

	/** The .debug_aranges section always use the same name. */
	public final char[] dotdebug_aranges;

	/** The .debug_ranges section always use the same name. */
	public final char[] dotdebug_ranges;

	/** The .debug_frame section always use the same name. */
	public final char[] dotdebug_frame;

	/** The .debug_loc section always use the same name. */
	public final char[] dotdebug_loc;

	/** The .debug_macinfo section always use the same name. */
	public final char[] dotdebug_macinfo;

	/** The .debug_pubnames section always use the same name. */
	public final char[] dotdebug_pubnames;

	/** The .debug_str section always use the same name. */
	public final char[] dotdebug_str;

	/**
	 * Each getter returns the array held by the extra table as is, not a copy.
	 */
	public char[] getDotrodata1() {
		return this.extraNames.dotrodata1;
	}

	public char[] getDottdata1() {
		return this.extraNames.dottdata1;
	}

	public char[] getDottdata() {
		return this.extraNames.dottdata;
	}

	public char[] getDottbss() {
		return this.extraNames.dottbss;
	}

	public char[] getDotlrodata1() {
		return this.extraNames.dotlrodata1;
	}

	public char[] getDotlrodata() {
		return this.extraNames.dotlrodata;
	}

	public char[] getDotldata1() {
		return this.extraNames.dotldata1;
	}

	public char[] getDotldata() {
		return this.extraNames.dotldata;
	}

	public char[] getDotlbss() {
		return this.extraNames.dotlbss;
	}

	public char[] getDotdata1() {
		return this.extraNames.dotdata1;
	}

	public char[] getDothash() {
		return this.extraNames.dothash;
	}

	public char[] getDotcomment() {
		return this.extraNames.dotcomment;
	}

	public char[] getDoteh_frame() {
		return this.extraNames.doteh_frame;
	}

	public char[] getDoteh_frame_hdr() {
		return this.extraNames.doteh_frame_hdr;
	}

	public char[] getDotsymtab_shndx() {
		return this.extraNames.dotsymtab_shndx;
	}

	public char[] getDotnote() {
		return this.extraNames.dotnote;
	}

	public char[] getDotplt() {
		return this.extraNames.dotplt;
	}

	public char[] getDotinterp() {
		return this.extraNames.dotinterp;
	}
}
