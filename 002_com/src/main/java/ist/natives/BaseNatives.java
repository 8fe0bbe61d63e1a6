/*
 * Static helpers returning arrays of native symbols: empty arrays, a trimmed list, and that list
 * extended with one main-thread label.
 */
package ist.natives;

import LANVETO.core.Symbol;
import LANVETO.base.core.factory.ValueFactory;

public class BaseNatives {

  public BaseNatives() {
  }

  public static Symbol[] trimmedNatives() {
    Symbol[] list = new Symbol[1];
    // With last at -1 the check 0 < 1 holds, so the one-slot list is copied into a zero-length
    // array and mainThreadNatives returns just its single label.
    int last = -1;

    // Shrinks the list to the number of filled entries.
    if (last + 1 < 1) {
      final Symbol[] trimmed = new Symbol[last + 1];
      System.arraycopy(list, 0, trimmed, 0, last + 1);
      list = trimmed;
    }

    return list;
  }

  public static Symbol[] mainThreadNatives() {
    final Symbol[] source = trimmedNatives();
    final Symbol[] result = new Symbol[source.length + 1];

    System.arraycopy(source, 0, result, 0, source.length);
    result[source.length] = ValueFactory.newLabel("java/lang/MainThread");

    return result;
  }

  public static Symbol[] emptyNatives() {
    return new Symbol[0];
  }

  public static Symbol[] noNatives() {
    return new Symbol[0];
  }
}
