/*
 * Contract for turning a ByteValue into a Symbol, alongside a size.
 */
package ist.microjvm.disasm;

import LANVETO.core.Symbol;
import LANVETO.types.ByteValue;

public interface ValueResolver {

  public int getSize();

  public Symbol resolveValue(ByteValue value);
}
