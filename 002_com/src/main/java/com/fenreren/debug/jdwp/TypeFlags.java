package com.fenreren.debug.jdwp;

/**
 * Values repeat: A and B are 0x1, C and D 0x2, E, F and I 0x4, G and H 0x8. A mask test cannot
 * tell those flags apart.
 */
public interface TypeFlags {
  
  /**
   * Field of flag A
   */
  public static final int FLAG_A = 0x1;
  
  /**
   * Field of flag B
   */
  public static final int FLAG_B = 0x1;
  
  /**
   * Field of flag C
   */
  public static final int FLAG_C = 0x2;
  
  /**
   * Field of flag D
   */
  public static final int FLAG_D = 0x2;
  
  /**
   * Field of flag E
   */
  public static final int FLAG_E = 0x4;
  
  /**
   * Field of flag F
   */
  public static final int FLAG_F = 0x4;
  
  /**
   * Field of flag G
   */
  public static final int FLAG_G = 0x8;
  
  /**
   * Field of flag H
   */
  public static final int FLAG_H = 0x8;
  
  /**
   * Field of flag I
   */
  public static final int FLAG_I = 0x4;
  
}
