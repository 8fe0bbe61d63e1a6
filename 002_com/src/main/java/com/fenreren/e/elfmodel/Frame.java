package com.fenreren.e.elfmodel;

import com.fenreren.elf.Value;

/**
 * Mutable holder with public fields only; numbers start at zero and owner at null.
 */
public class Frame
{
  public int left;
  public int top;
  public int right;
  public int bottom;
  public int width;
  public int height;
  public int depth;
  public int offsetX;
  public int offsetY;
  public Value owner;
}
