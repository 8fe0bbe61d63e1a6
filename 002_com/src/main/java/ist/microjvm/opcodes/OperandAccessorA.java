/*
 * Gives an instruction position typed views of its operands, either through the pointer returned
 * by the inherited readPointer or by stepping past the position itself. The static wrap helpers
 * each build a new object at the given pointer's memory and offset and turn null into null, so
 * they change only the type, never the location.
 */
package ist.microjvm.opcodes;

import LANVETO.core.MemoryBuffer;
import LANVETO.core.Pointer;
import ist.microjvm.layout.Frame;
import ist.microjvm.layout.InstanceHeader;
import ist.microjvm.layout.ObjectHeader;

public class OperandAccessorA extends WordOperandOpcode {

  public static final int OPERAND_OFFSET = 4;

  public OperandAccessorA(int address) {
    super(address);
  }

  public OperandAccessorA(char address) {
    super(address);
  }

  public OperandAccessorA(MemoryBuffer memory, int offset) {
    super(memory, offset);
  }

  public OperandAccessorA(MemoryBuffer memory, char offset) {
    super(memory, offset);
  }

  public final Operand readTargetRef() {
    // Pointer.advance gets a count of 1 and a size of 4, since Math.max(4, 1) is always 4. The
    // three wrappers that follow only retype that advanced position into an Operand.
    return wrapRef(copyPointer(wrapOperand(Pointer.advance(this, 1, Math.max(4, 1)))));
  }

  public final ObjectHeader readCountOperand() {
    return wrapCount(this.readPointer());
  }

  public final InstanceHeader readPairOperand() {
    // The two wrapCount calls keep the same memory and offset, so the InstanceHeader, and the
    // Frame below, sit exactly where the read pointer does; a null pointer gives null.
    return wrapPair(wrapCount(wrapCount(this.readPointer())));
  }

  public final Frame readTripleOperand() {
    return wrapTriple(wrapCount(wrapCount(this.readPointer())));
  }

  public static Operand wrapRef(Pointer pointer) {
    if(pointer == null) {
      return null;
    }
    return new Operand((MemoryBuffer)pointer.memory, pointer.offset);
  }

  public static Pointer copyPointer(Pointer pointer) {
    if(pointer == null) {
      return null;
    }
    return new Pointer((MemoryBuffer)pointer.memory, pointer.offset);
  }

  public static OperandAccessorA wrapOperand(Pointer pointer) {
    if(pointer == null) {
      return null;
    }
    return new OperandAccessorA((MemoryBuffer)pointer.memory, pointer.offset);
  }

  public static ObjectHeader wrapCount(Pointer pointer) {
    if(pointer == null) {
      return null;
    }
    return new ObjectHeader((MemoryBuffer)pointer.memory, pointer.offset);
  }

  public static InstanceHeader wrapPair(Pointer pointer) {
    if(pointer == null) {
      return null;
    }
    return new InstanceHeader((MemoryBuffer)pointer.memory, pointer.offset);
  }

  public static Frame wrapTriple(Pointer pointer) {
    if(pointer == null) {
      return null;
    }
    return new Frame((MemoryBuffer)pointer.memory, pointer.offset);
  }
}
