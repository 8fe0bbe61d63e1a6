package com.fenreren.debug.jdwp;

/**
 * Each tag is the character code of its JDWP signature letter: 91 is '[', 76 is 'L', 73 is 'I'.
 * UNKNOWN_TAG_ZERO and UNKNOWN_TAG_ONE match no case in JdwpConstants, so tagName gives
 * "UNKNOWN_TAG" and signatureWidth throws.
 */
public interface JdwpTags {
  
  /**
   * Tag for an array
   */
  public static final int ARRAY_TAG = 91;
  
  /**
   * Tag for a byte
   */
  public static final int BYTE_TAG = 66;
  
  /**
   * Tag for a char
   */
  public static final int CHAR_TAG = 67;
  
  /**
   * Tag for an object
   */
  public static final int OBJECT_TAG = 76;
  
  /**
   * Tag for a float
   */
  public static final int FLOAT_TAG = 70;
  
  /**
   * Tag for a double
   */
  public static final int DOUBLE_TAG = 68;
  
  /**
   * Tag for an int
   */
  public static final int INT_TAG = 73;
  
  /**
   * Tag for a long
   */
  public static final int LONG_TAG = 74;
  
  /**
   * Tag for a short
   */
  public static final int SHORT_TAG = 83;
  
  /**
   * Tag for a void value
   */
  public static final int VOID_TAG = 86;
  
  /**
   * Tag for a boolean
   */
  public static final int BOOLEAN_TAG = 90;
  
  /**
   * Tag for a string
   */
  public static final int STRING_TAG = 115;
  
  /**
   * Tag for a thread
   */
  public static final int THREAD_TAG = 116;
  
  /**
   * Tag for a thread group
   */
  public static final int THREAD_GROUP_TAG = 103;
  
  /**
   * Tag for a class loader
   */
  public static final int CLASS_LOADER_TAG = 108;
  
  /**
   * Tag for a class object
   */
  public static final int CLASS_OBJECT_TAG = 99;
  
  /**
   * Value 0
   */
  public static final int UNKNOWN_TAG_ZERO = 0;
  
  /**
   * Value 1
   */
  public static final int UNKNOWN_TAG_ONE = 1;
  
}
