package com.fenreren.e.elfmodel;

import com.fenreren.elf.Value;

/**
 * Mutable holder with public fields only. isKindOne and isKindTwo read kind alone and ignore every
 * other field.
 */
public class Operand
{
  public int kind;
  public int mode;
  public int group;
  public int index;
  public int rank;
  public int code;
  public int limit;
  public int count;
  public int shift;
  public int scale;
  public int flags;
  public int extra;
  public int prefix;
  public int offset;
  public Value target;
  public int depthLevel;
  public int high;
  public int junk;

  public boolean isKindOne() {
    return (this.kind == 1);
  }

  public boolean isKindTwo() {
    return (this.kind == 2);
  }
}
