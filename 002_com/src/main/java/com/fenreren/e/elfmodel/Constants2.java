/*
 * Declares only static int constants and no behaviour, grouped by prefix into ident indices, magic
 * values, class and data codes, field sizes, and per-class sizes for headers, symbols and
 * relocations. The record sizes follow from the field sizes: ELF64_RELA_SIZE 24 is three
 * XWORD_SIZE values of 8, while ELF32_RELA_SIZE 12 is three WORD_SIZE values of 4.
 */
package com.fenreren.e.elfmodel;

public interface Constants2 {
  public static final int IDENT_MAG0 = 0;
  public static final int ELF32_SECTION_HEADER_SIZE = 40;
  public static final int ELF32_RELA_SIZE = 12;
  public static final int IDENT_MAG1 = 1;
  public static final int WORD_SIZE = 4;
  public static final int ELF64_SECTION_HEADER_SIZE = 64;
  public static final int ELF32_REL_SIZE = 8;
  public static final int IDENT_MAG2 = 2;
  public static final int MAGIC_0 = 127;
  public static final int ELF32_SYMBOL_SIZE = 16;
  public static final int IDENT_MAG3 = 3;
  public static final int MAGIC_1 = 69;
  public static final int MAGIC_2 = 76;
  public static final int MAGIC_SIZE = 4;
  public static final int MAGIC_3 = 70;
  public static final int ELF64_PROGRAM_HEADER_SIZE = 56;
  public static final int ELF64_REL_SIZE = 16;
  public static final int ELF64_HEADER_SIZE = 64;
  public static final int ELF64_RELA_SIZE = 24;
  public static final int IDENT_CLASS = 4;
  public static final int CLASS_64 = 2;
  /**
   * IDENT_PAD 9 follows IDENT_ABI_VERSION 8, so indices 9 through 15 lie inside IDENT_SIZE 16.
   */
  public static final int IDENT_PAD = 9;
  public static final int IDENT_DATA = 5;
  public static final int IDENT_ABI_VERSION = 8;
  public static final int MACHINE_M32R = 88;
  public static final int DATA_BIG_ENDIAN = 2;
  public static final int ELF32_HEADER_SIZE = 52;
  public static final int XWORD_SIZE = 8;
  public static final int IDENT_VERSION = 6;
  public static final int IDENT_OSABI = 7;
  public static final int CLASS_NONE = 0;
  public static final int IDENT_SIZE = 16;
  public static final int HALF_SIZE = 2;
  public static final int ELF64_SYMBOL_SIZE = 24;
  public static final int ELF32_PROGRAM_HEADER_SIZE = 32;
}
