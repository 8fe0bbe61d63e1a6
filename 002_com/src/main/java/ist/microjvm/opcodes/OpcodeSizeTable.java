package ist.microjvm.opcodes;

/**
 * Every size here is exactly 2 more than ObjectOpcodeTable's for the same opcode (131 is 8 rather
 * than 6). Flags stay as inherited.
 */
public class OpcodeSizeTable extends OpcodeTable2 {

  public OpcodeSizeTable() {
    super();
  }

  @Override
  public void initProperties() {
    super.initProperties();
    infos[137].size = 6;
    infos[138].size = 7;
    infos[124].size = 6;
    infos[125].size = 5;
    infos[126].size = 6;
    infos[127].size = 7;
    infos[128].size = 7;
    infos[129].size = 7;
    infos[130].size = 7;
    infos[131].size = 8;
    infos[200].size = 7;
    infos[201].size = 5;
    infos[202].size = 7;
    infos[203].size = 5;
    infos[206].size = 5;
  }
}
