package com.fenreren.stub;

import LANVETO.core.Placeholder;
import LANVETO.core.Pointer;

import com.fenreren.frame.Frame;

import ist.microjvm.heap.Cell;
import ist.microjvm.layout.ObjectHeader;

/**
 * MethodStubs is a utility class of stub methods. This class is not meant to
 * be compiled: every method throws when called.
 */
public class MethodStubs {
  
  /**
   * Stub taking and returning a cell
   * 
   * @param slot the slot
   * @return the cell
   */
  public static Cell stubSlot(Cell slot) {
    // Every stub throws unconditionally. Reaching one means this class was picked up at run time,
    // and the message points at the source path.
    throw new RuntimeException(
        "This class should not be compiled (check your src path)");
  }
  
  /**
   * Stub comparing two object headers
   * 
   * @param slot the first header
   * @param other the second header
   * @return the comparison result
   */
  public static boolean stubEquals(ObjectHeader slot, ObjectHeader other) {
    throw new RuntimeException(
        "This class should not be compiled (check your src path)");
  }
  
  /**
   * Stub behind Frame.frameSize()
   * 
   * @param frame
   * @return frame size
   */
  public static int stubFrameSize(Frame frame) {
    // Frame.frameSize calls this, so it throws too whenever these stubs are in use.
    throw new RuntimeException(
        "This class should not be compiled (check your src path)");
  }
  
  /**
   * Stub wrapping a pointer
   * 
   * @param ref reference to wrap
   * @return wrapped reference
   */
  public static Placeholder stubRef(Pointer ref) {
    throw new RuntimeException(
        "This class should not be compiled (check your src path)");
  }
  
}
