/*
 * Declares abstract operations on object handles, such as header lookup, binding, hashing and
 * flags. One shared implementation is kept in instance, which is set to an Adapter when the class
 * is initialized.
 */
package ist.microjvm.heap;

import com.fenreren.memory.hook.Adapter;
import ist.microjvm.layout.ObjectHeader;

public abstract class TypeBridge {
  static {
    TypeBridge.initialize();
  }

  /**
   * Static initializers run in textual order, so adding an initializer here would overwrite the
   * Adapter set by the block above.
   */
  public static TypeBridge instance;

  static void initialize() {
    instance = new Adapter();
  }

  public abstract int kind();

  public abstract void bind(Cell handle, ObjectHeader oh);

  public abstract int sizeOf(Cell handle);

  public abstract ObjectHeader headerOf(Cell handle);

  public abstract int hashOf(Cell handle);

  public abstract void setHash(Cell handle, int v);

  public abstract void clear(Cell handle);

  public abstract void setFlags(Cell handle, int mask);

  public abstract int flagsOf(Cell handle);

  public abstract int count();

  public abstract void copy(Cell from, Cell to);

  public abstract boolean ready();

  public abstract boolean isSet(Cell f);

}
