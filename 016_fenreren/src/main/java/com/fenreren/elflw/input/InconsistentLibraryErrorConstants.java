package com.fenreren.elflw.input;

/**
 * Codes of {@link ElfLoaderError#inconsistentLibrary(int)}, as the loader raises them: 1 no section header string
 * table, 2 not a 32-bit object, 3 a section index that names no section of the expected kind, 4 section headers not
 * right after the header or a bad section count, 5 a section offset going backwards or a bad size, 6 a second symbol
 * table (or none).
 */
public interface InconsistentLibraryErrorConstants {
}
