/*
 * Static helpers that store an int at a fixed offset of a StringObject, WordRegisters or Header
 * through the target's own writeInt, plus Symbol labels for a key and version strings; a null
 * target throws NullPointerException.
 */
package ist.microjvm.disasm;

import LANVETO.core.Symbol;
import LANVETO.base.core.factory.ValueFactory;
import ist.microjvm.memory.WordRegisters;
import ist.microjvm.heap.Header;
import ist.microjvm.heap.StringObject;

public class FieldWriters {

  public static final Symbol BON_IMMUTABLES_VERSION_KEY = ValueFactory.newLabel("BON_IMMUTABLES_VERSION");

  public static final Symbol VERSION_1_1 = ValueFactory.newLabel("1.1");

  public static final Symbol VERSION_1_2 = ValueFactory.newLabel("1.2");

  public static final Symbol VERSION_1_3_A = ValueFactory.newLabel("1.3");

  /**
   * Built from the same text as VERSION_1_3_A; whether both refer to one Symbol depends on
   * ValueFactory.newLabel.
   */
  public static final Symbol VERSION_1_3_B = ValueFactory.newLabel("1.3");

  public static void writeIntAt8(StringObject target, int value) {
    target.writeInt(8, value);
  }

  public static void writeIntAt12(StringObject target, int value) {
    target.writeInt(12, value);
  }

  public static void writeIntAt16(StringObject target, int value) {
    target.writeInt(16, value);
  }

  /**
   * Offsets 8 and 12 are the slots that the WordRegisters At8 and At12 operations read and update.
   */
  public static void writeWordAt8(WordRegisters target, int value) {
    target.writeInt(8, value);
  }

  public static void writeWordAt12(WordRegisters target, int value) {
    target.writeInt(12, value);
  }

  public static void writeFieldAt8(Header target, int value) {
    target.writeInt(8, value);
  }
}
