/*
 * Contract exposing four typed sources, a WordValue, LongValue, IntValue and QuadValue, with one
 * getter each.
 */
package ist.microjvm.opcodes;

import LANVETO.types.IntValue;
import LANVETO.types.LongValue;
import LANVETO.types.QuadValue;
import LANVETO.types.WordValue;

public interface OpcodeProvider {

  public WordValue getFirstSource();

  public LongValue getSecondSource();

  public IntValue getThirdSource();

  public QuadValue getFourthSource();
}
