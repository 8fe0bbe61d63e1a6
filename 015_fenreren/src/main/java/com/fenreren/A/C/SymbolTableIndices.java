package com.fenreren.A.C;

/**
 * Indices of the sections associated to a generated section.
 *
 */
class SymbolTableIndices {
  /** Index of the associated string section. */
  public int stringSectionIndex = -1;
  /** Index of the associated symbol table section. */
  public int symbolTableSectionIndex = -1;
}
