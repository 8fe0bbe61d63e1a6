package com.fenreren.e.elfmodel;

import com.fenreren.format.Quantity;

/**
 * Mutable holder with public fields only. isKindOne and isKindTwo read dataEncoding alone and ignore every
 * other field.
 */
public class Operand
{
  public int dataEncoding;
  public int fileClass;
  public int machine;
  public int osAbi;
  public int sectionHeaderCount;
  public int type;
  public int sectionHeaderOffset;
  public int abiVersion;
  public int programHeaderCount;
  public int identVersion;
  public int programHeaderEntrySize;
  public int sectionNameIndex;
  public int sectionHeaderEntrySize;
  public int programHeaderOffset;
  public Quantity entry;
  public int version;
  public int flags;
  public int headerSize;

  public boolean isKindOne() {
    return (this.dataEncoding == 1);
  }

  public boolean isKindTwo() {
    return (this.dataEncoding == 2);
  }
}
