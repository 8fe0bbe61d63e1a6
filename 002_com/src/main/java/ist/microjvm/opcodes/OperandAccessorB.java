/*
 * Uses the same accessor scheme as OperandAccessorA with a different pair of views.
 * readSizeOperand retypes the pointer from the inherited readPointer as a ConstantTable, and
 * readSourceRef retypes the position one size-4 step further on as an Operand.
 */
package ist.microjvm.opcodes;

import LANVETO.core.MemoryBuffer;
import LANVETO.core.Pointer;
import ist.microjvm.layout.ConstantTable;

public class OperandAccessorB extends WordOperandOpcode {

  public static final int OPERAND_OFFSET = 4;

  public OperandAccessorB(int address) {
    super(address);
  }

  public OperandAccessorB(char address) {
    super(address);
  }

  public OperandAccessorB(MemoryBuffer memory, int offset) {
    super(memory, offset);
  }

  public OperandAccessorB(MemoryBuffer memory, char offset) {
    super(memory, offset);
  }

  public final ConstantTable readSizeOperand() {
    return wrapSize(this.readPointer());
  }

  public final Operand readSourceRef() {
    // Math.max(4, 1) is always 4. The chain of wrapOperand, copyPointer and wrapRef changes only
    // the type, and a null stays null through each step.
    return wrapRef(copyPointer(wrapOperand(Pointer.advance(this, 1, Math.max(4, 1)))));
  }

  public static ConstantTable wrapSize(Pointer pointer) {
    if(pointer == null) {
      return null;
    }
    return new ConstantTable((MemoryBuffer)pointer.memory, pointer.offset);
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

  public static OperandAccessorB wrapOperand(Pointer pointer) {
    if(pointer == null) {
      return null;
    }
    return new OperandAccessorB((MemoryBuffer)pointer.memory, pointer.offset);
  }
}
