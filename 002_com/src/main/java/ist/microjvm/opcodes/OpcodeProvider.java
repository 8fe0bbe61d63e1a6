package ist.microjvm.opcodes;

import LANVETO.runtime.types.IntValue;
import LANVETO.runtime.types.LongValue;
import LANVETO.runtime.types.QuadValue;
import LANVETO.runtime.types.WordValue;

/**
 * Supplies four sources of different value types: word, long, int and quad.
 */
public interface OpcodeProvider {

  public WordValue getFirstSource();

  public LongValue getSecondSource();

  public IntValue getThirdSource();

  public QuadValue getFourthSource();
}
