/*
 * Overrides the inherited length (first) for the same fifteen opcodes as ObjectOpcodeTable, each
 * value two larger than there; for example, 131 is 8 here against 6. The third values are left as
 * OpcodeTable2 sets them.
 */
package ist.microjvm.opcodes;

public class OpcodeSizeTable extends OpcodeTable2 {

  public OpcodeSizeTable() {
    super();
  }

  @Override
  public void initProperties() {
    super.initProperties();
    infos[137].first = 6;
    infos[138].first = 7;
    infos[124].first = 6;
    infos[125].first = 5;
    infos[126].first = 6;
    infos[127].first = 7;
    infos[128].first = 7;
    infos[129].first = 7;
    infos[130].first = 7;
    infos[131].first = 8;
    infos[200].first = 7;
    infos[201].first = 5;
    infos[202].first = 7;
    infos[203].first = 5;
    infos[206].first = 5;
  }
}
