package com.fenreren.frame;

import LANVETO.core.MemoryBuffer;
import LANVETO.types.ByteValue;

import com.fenreren.stub.MethodStubs;

public class Frame extends ByteValue {
  
  /**
   * Identifier type
   */
  public final static int FRAME_KIND = 1;
  
  /**
   * Constructor
   * 
   * @param address
   */
  public Frame(char address) {
    super(address);
  }
  
  /**
   * Constructor
   * 
   * @param address
   */
  public Frame(int address) {
    super(address);
  }
  
  /**
   * Constructor
   * 
   * @param daddr
   * @param offset
   */
  public Frame(MemoryBuffer daddr, char offset) {
    super(daddr, offset);
  }
  
  /**
   * Constructor
   * 
   * @param daddr
   * @param offset
   */
  public Frame(MemoryBuffer daddr, int offset) {
    super(daddr, offset);
  }
  
  /* get frame size */
  public final int frameSize() {
    // Delegates to MethodStubs.stubFrameSize, which throws RuntimeException on every call.
    return MethodStubs.stubFrameSize(this);
  }
  
}
