/*
 * Formats the operands of fifteen opcodes into a TextBuilder and reports where the next
 * instruction starts. initProperties adjusts the inherited infos table by setting the length
 * (first) for each of those opcodes and clearing third for ten of them. resolveIndex reads bytes
 * and chars at fixed positions after the opcode, appends text, and advances by that length.
 */
package ist.microjvm.opcodes;

import LANVETO.core.MemoryBuffer;
import LANVETO.core.TextBuilder;
import LANVETO.base.core.factory.ValueFactory;

public class ObjectOpcodeTable extends OpcodeTable2 {

  public ObjectOpcodeTable() {
    super();
  }

  @Override
  public void initProperties() {
    // The superclass runs first so that these assignments replace the inherited values instead of
    // being overwritten by them.
    super.initProperties();
    infos[137].first = 4;
    infos[138].first = 5;
    infos[124].first = 4;
    infos[125].first = 3;
    infos[126].first = 4;
    infos[127].first = 5;
    infos[128].first = 5;
    infos[129].first = 5;
    infos[130].first = 5;
    infos[131].first = 6;
    infos[200].first = 5;
    infos[201].first = 3;
    infos[202].first = 5;
    infos[203].first = 3;
    infos[206].first = 3;
    // Opcodes 124, 126, 138, 200 and 202 keep whatever third value the superclass set.
    infos[137].third = 0;
    infos[125].third = 0;
    infos[127].third = 0;
    infos[128].third = 0;
    infos[129].third = 0;
    infos[130].third = 0;
    infos[131].third = 0;
    infos[201].third = 0;
    infos[203].third = 0;
    infos[206].third = 0;
  }

  // Appends the operands of the instruction at index and returns the index of the next instruction.
  @Override
  public int resolveIndex(TextBuilder out, int index, int opcode, MemoryBuffer code) {
    switch(opcode) {
      case 124:
      case 126:{
        // The destination byte at index+1 comes before the char at index+2, and a length of 4 puts
        // the next instruction at index+4.
        out.appendChar(' ').appendByte(code.readByte(index + 1)).appendSymbol(ValueFactory.newLabel(" <- new(")).appendInt(code.readChar(index + 2)).appendSymbol(ValueFactory.newLabel(")"));
        break;
      }
      case 125:{
        // No byte is read here. The text shows a fixed -1 destination, and the char follows the
        // opcode directly at index+1.
        out.appendSymbol(ValueFactory.newLabel("-1 <- new(")).appendInt(code.readChar(index + 1)).appendSymbol(ValueFactory.newLabel(")"));
        break;
      }
      case 127:
      case 128:
      case 129:
      case 130:{
        out.appendChar(' ').appendByte(code.readByte(index + 1)).appendSymbol(ValueFactory.newLabel(" <- new ")).appendInt(code.readChar(index + 3)).appendSymbol(ValueFactory.newLabel("[*")).appendByte(code.readByte(index + 2)).appendSymbol(ValueFactory.newLabel("]"));
        break;
      }
      case 131:{
        // Byte +3 is printed before byte +2, and the char at +4 comes last. With a length of 6,
        // opcode 131 at index 20 returns 26.
        out.appendChar(' ').appendByte(code.readByte(index + 1)).appendSymbol(ValueFactory.newLabel(" <- newmultiarray ")).appendByte(code.readByte(index + 3)).appendSymbol(ValueFactory.newLabel(" dim, stack:")).appendByte(code.readByte(index + 2)).appendSymbol(ValueFactory.newLabel(" type:")).appendInt(code.readChar(index + 4));
        break;
      }
      case 137:{
        out.appendSymbol(ValueFactory.newLabel(" (")).appendInt(code.readChar(index + 2)).appendSymbol(ValueFactory.newLabel(")*")).appendByte(code.readByte(index + 1));
        break;
      }
      case 138:{
        out.appendSymbol(ValueFactory.newLabel(" *")).appendByte(code.readByte(index + 1)).appendSymbol(ValueFactory.newLabel(" <- (")).appendInt(code.readChar(index + 3)).appendSymbol(ValueFactory.newLabel(")*")).appendByte(code.readByte(index + 2));
        break;
      }
      case 200:
      case 202:{
        out.appendChar(' ').appendByte(code.readByte(index + 1)).appendChar(' ').appendByte(code.readByte(index + 2)).appendChar(' ').appendInt(code.readChar(index + 3));
        break;
      }
      case 201:
      case 203:
      case 206:{
        out.appendChar(' ').appendInt(code.readChar(index + 1));
        break;
      }
      default:{
        // Returning index itself, with no text appended, lets a caller tell that this table had
        // nothing for the opcode.
        return index;
      }
    }
    // Every handled case advances by its first value from initProperties; for example, 201 at
    // index 8 returns 11.
    return index + this.infos[opcode].first;
  }
}
