package com.fenreren.elflw.input;

/**
 * This interface contains all internal errors messages constants, indexing
 * purpose only.
 */
public interface ErrorMessagesConstants {

	/** Number of elements */
	public static final int MaxMessages = 5;
	/** Invalid header. */
	public static final int ElfLoaderErrorInvalidHeader = 0;
	/** Invalid section type (\0, type=\1). */
	public static final int ElfLoaderErrorUnknownSectionType = 1;
	/** Inconsistent library (code=\0). */
	public static final int ElfLoaderErrorInconsistentLibrary = 2;
	/** Unknown relocation code (\0). */
	public static final int ElfLoaderUnknownRelocationCode = 3;
	/** Unsupported architecture. */
	public static final int ElfLoaderErrorUnsupportedArchitecture = 4;
	/** Invalid header type. */
	public static final int ElfLoaderErrorInvalidHeaderType = 5;
	/** Expect a Symbol Table Section. */
	public static final int ExpectedASymbolTableSection = 6;
	/** Expect only one Symbol Table Section. */
	public static final int ExpectedOnlyOneSymbolTableSection = 7;
	/** Wrong expected entry size. */
	public static final int WrongExpectedEntrySize = 8;
	/** Unexpected wrong class. */
	public static final int InternalWrong_ident_class = 1;
	/** Unexpected wrong ident's data. */
	public static final int InternalWrong_ident_data = 2;
	/** Unexpected wrong ident's version. */
	public static final int InternalWrong_ident_version = 3;
	/** Unexpected wrong version. */
	public static final int InternalWrong_version = 4;

}
