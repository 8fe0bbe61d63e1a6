package com.fenreren.stub.emit;

/**
 * CallArguments calls emitPair, then emitFlagged, then emitByte once per argument. emitEnd may
 * come earlier and stops the bytes.
 */
public interface CodeEmitter {
  
  /*
   * Reports an argument that cannot be packed
   */
  void emitEnd();
  
  /**
   * Write a pair of header values
   * 
   * @param byteCount first value
   * @param byteOffset second value
   */
  void emitPair(int byteCount, int byteOffset);
  
  /**
   * Write a flag and an argument count
   * 
   * @param ref the flag
   * @param byteCount the count
   */
  void emitFlagged(boolean ref, int byteCount);
  
  /**
   * Write a character
   * 
   * @param c
   */
  void emitChar(char c);
  
  /**
   * Write a number
   * 
   * @param n
   */
  void emitInt(int n);
  
  /**
   * Write a byte
   * 
   * @param byteCode
   */
  void emitByte(byte byteCode);
  
}
