package com.fenreren.e.elfmodel;

import com.fenreren.format.Quantity;

/**
 * Mutable holder with public fields only; numbers start at zero and address at null.
 */
public class Frame
{
  public int link;
  public int info;
  public int alignment;
  public int entrySize;
  public int name;
  public int type;
  public int flags;
  public int offset;
  public int size;
  public Quantity address;
}
