package com.fenreren.A.D;

import com.fenreren.B.w;

/**
 * Extra section names for {@link ElfSectionNames}.
 */
class ElfSectionNameTable {

	/** The .rodata1 section name. */
	public final  char[] dotrodata1;
	/** The .tdata1 section name. */
	public final  char[] dottdata1;
	/** The .tdata section name. */
	public final  char[] dottdata;

	/** The .tbss section name. */
	public final  char[] dottbss;

	/** The .lrodata1 section name. */
	public final  char[] dotlrodata1;
	/** The .lrodata section name. */
	public final  char[] dotlrodata;
	/** The .ldata1 section name. */
	public final  char[] dotldata1;
	/** The .ldata section name. */
	public final  char[] dotldata;
	/** The .lbss section name. */
	public final  char[] dotlbss;

	/** The .data1 section name. */
	public final  char[] dotdata1;

	/** The .hash section name. */
	public final  char[] dothash;

	/** The .comment section name. */
	public final  char[] dotcomment;

	/** The .eh_frame section name. */
	public final  char[] doteh_frame;

	/** The .eh_frame_hdr section name. */
	public final  char[] doteh_frame_hdr;

	/** The .symtab_shndx section name. */
	public final  char[] dotsymtab_shndx;

	/** The .note section name. */
	public final  char[] dotnote;

	/** The .plt section name. */
	public final  char[] dotplt;

	/**
	 * The .interp section name.
	 */
	public final  char[] dotinterp;

	/**
	 * Constructor.
	 */
	ElfSectionNameTable(w factory) {
		// Package-private: ElfSectionNames builds this table with its own factory. Each name is
		// passed to the factory with its full range, and the field keeps the returned value.
		final char[] dottdata1 = new char[] {'.', 't', 'd', 'a', 't', 'a', '1' };
		this.dottdata1 = factory.getCharArray(dottdata1, 0, dottdata1.length);
		// .tdata and .tdata1 have separate literals; unlike .rel in ElfSectionNames, no name here
		// is cut from a longer one.
		final char[] dottdata = new char[] {'.', 't', 'd', 'a', 't', 'a' };
		this.dottdata = factory.getCharArray(dottdata, 0, dottdata.length);

		final char[] dottbss = new char[] {'.', 't', 'b', 's', 's' };
		this.dottbss = factory.getCharArray(dottbss, 0, dottbss.length);

		// Assignment order differs from declaration order; every field is final, so each must be
		// assigned exactly once in this constructor.
		final char[] dotrodata1 = new char[] {'.', 'r', 'o', 'd', 'a', 't', 'a', '1' };
		this.dotrodata1 = factory.getCharArray(dotrodata1, 0, dotrodata1.length);

		final char[] dotlrodata1 = new char[] {'.', 'l', 'r', 'o', 'd', 'a', 't', 'a', '1' };
		this.dotlrodata1 = factory.getCharArray(dotlrodata1, 0, dotlrodata1.length);

		final char[] dotlrodata = new char[] {'.', 'l', 'r', 'o', 'd', 'a', 't', 'a' };
		this.dotlrodata = factory.getCharArray(dotlrodata, 0, dotlrodata.length);

		final char[] dotldata1 = new char[] {'.', 'l', 'd', 'a', 't', 'a', '1' };
		this.dotldata1 = factory.getCharArray(dotldata1, 0, dotldata1.length);

		final char[] dotldata = new char[] {'.', 'l', 'd', 'a', 't', 'a' };
		this.dotldata = factory.getCharArray(dotldata, 0, dotldata.length);

		final char[] dotlbss = new char[] {'.', 'l', 'b', 's', 's' };
		this.dotlbss = factory.getCharArray(dotlbss, 0, dotlbss.length);

		final char[] dotdata1 = new char[] {'.', 'd', 'a', 't', 'a', '1' };
		this.dotdata1 = factory.getCharArray(dotdata1, 0, dotdata1.length);

		final char[] dothash = new char[] {'.', 'h', 'a', 's', 'h' };
		this.dothash = factory.getCharArray(dothash, 0, dothash.length);

		final char[] dotcomment = new char[] {'.', 'c', 'o', 'm', 'm', 'e', 'n', 't' };
		this.dotcomment = factory.getCharArray(dotcomment, 0, dotcomment.length);

		final char[] doteh_frame = new char[] {'.', 'e', 'h', '_', 'f', 'r', 'a', 'm', 'e' };
		this.doteh_frame = factory.getCharArray(doteh_frame, 0, doteh_frame.length);

		final char[] doteh_frame_hdr = new char[] {'.', 'e', 'h', '_', 'f', 'r', 'a', 'm', 'e', '_', 'h', 'd', 'r' };
		this.doteh_frame_hdr = factory.getCharArray(doteh_frame_hdr, 0, doteh_frame_hdr.length);

		final char[] dotsymtab_shndx = new char[] {'.', 's', 'y', 'm', 't', 'a', 'b', '_', 's', 'h', 'n', 'd', 'x' };
		this.dotsymtab_shndx = factory.getCharArray(dotsymtab_shndx, 0, dotsymtab_shndx.length);
		final char[] dotnote = new char[] {'.', 'n', 'o', 't', 'e' };
		this.dotnote = factory.getCharArray(dotnote, 0, dotnote.length);

		final char[] dotplt = new char[] {'.', 'p', 'l', 't' };
		this.dotplt = factory.getCharArray(dotplt, 0, dotplt.length);
		// Last assignment: by this point every final field has been set, as the compiler requires.
		final char[] dotinterp = new char[] {'.', 'i', 'n', 't', 'e', 'r', 'p' };
		this.dotinterp = factory.getCharArray(dotinterp, 0, dotinterp.length);
	}
}
