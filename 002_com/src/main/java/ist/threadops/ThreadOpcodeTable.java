package ist.threadops;

import ist.microjvm.opcodes.OpcodeProperties;

/**
 * Opcode properties of the thread operations; -1 marks a property this table does not provide.
 */
public class ThreadOpcodeTable implements OpcodeProperties, ThreadOpcodes {

	/**
	 * Each getter returns the matching constant inherited through ThreadOpcodes. The value is
	 * inlined when this class compiles, so any change in ThreadOpcodes needs a rebuild here too.
	 */
	@Override
	public int getPropertySlot14() {
		return opcodeSlot14;
	}

	@Override
	public int getPropertySlot15() {
		return opcodeSlot15;
	}

	@Override
	public int getPropertySlot16() {
		return opcodeSlot16;
	}

	@Override
	public int getPropertySlot17() {
		return opcodeSlot17;
	}

	@Override
	public int getPropertySlot18() {
		return opcodeSlot18;
	}

	/**
	 * Every getPropertyUnsupported method returns -1, the marker this class uses for a property it
	 * does not provide. Callers must test for -1 before treating the result as an opcode.
	 */
	@Override
	public int getPropertyUnsupported1() {
		return -1;
	}

	@Override
	public int getPropertyUnsupported2() {
		return -1;
	}

	@Override
	public int getPropertyUnsupported3() {
		return -1;
	}

	@Override
	public int getPropertySlot05() {
		return opcodeSlot05;
	}

	@Override
	public int getPropertyUnsupported4() {
		return -1;
	}

	@Override
	public int getPropertySlot04() {
		return opcodeSlot04;
	}

	/**
	 * Getters are not in slot order. When adding one, match it to the right OpcodeProperties
	 * method by name, not by its position in the file.
	 */
	@Override
	public int getPropertySlot40() {
		return opcodeSlot40;
	}

	@Override
	public int getPropertySlot36() {
		return opcodeSlot36;
	}

	@Override
	public int getPropertySlot39() {
		return opcodeSlot39;
	}

	@Override
	public int getPropertySlot35() {
		return opcodeSlot35;
	}

	@Override
	public int getPropertySlot19() {
		return opcodeSlot19;
	}

	@Override
	public int getPropertySlot20() {
		return opcodeSlot20;
	}

	@Override
	public int getPropertySlot07() {
		return opcodeSlot07;
	}

	@Override
	public int getPropertySlot08() {
		return opcodeSlot08;
	}

	@Override
	public int getPropertySlot06() {
		return opcodeSlot06;
	}

	@Override
	public int getPropertySlot21() {
		return opcodeSlot21;
	}

	@Override
	public int getPropertySlot27() {
		return opcodeSlot27;
	}

	@Override
	public int getPropertySlot28() {
		return opcodeSlot28;
	}

	@Override
	public int getPropertySlot30() {
		return opcodeSlot30;
	}

	@Override
	public int getPropertySlot31() {
		return opcodeSlot31;
	}

	@Override
	public int getPropertySlot32() {
		return opcodeSlot32;
	}

	@Override
	public int getPropertySlot29() {
		return opcodeSlot29;
	}

	@Override
	public int getPropertySlot37() {
		return opcodeSlot37;
	}

	@Override
	public int getPropertySlot33() {
		return opcodeSlot33;
	}

	@Override
	public int getPropertySlot38() {
		return opcodeSlot38;
	}

	@Override
	public int getPropertySlot34() {
		return opcodeSlot34;
	}

	@Override
	public int getPropertyUnsupported5() {
		return -1;
	}

	@Override
	public int getPropertyUnsupported6() {
		return -1;
	}

	/**
	 * Slot 01 is 0xFF (255), one below the 0x100 run that begins at slot 03.
	 */
	@Override
	public int getPropertySlot01() {
		return opcodeSlot01;
	}

	@Override
	public int getPropertyUnsupported7() {
		return -1;
	}

	@Override
	public int getPropertySlot09() {
		return opcodeSlot09;
	}

	@Override
	public int getPropertySlot10() {
		return opcodeSlot10;
	}

	@Override
	public int getPropertySlot11() {
		return opcodeSlot11;
	}

	@Override
	public int getPropertySlot12() {
		return opcodeSlot12;
	}

	@Override
	public int getPropertySlot13() {
		return opcodeSlot13;
	}

	@Override
	public int getPropertySlot22() {
		return opcodeSlot22;
	}

	@Override
	public int getPropertySlot23() {
		return opcodeSlot23;
	}

	@Override
	public int getPropertySlot24() {
		return opcodeSlot24;
	}

	@Override
	public int getPropertySlot25() {
		return opcodeSlot25;
	}

	@Override
	public int getPropertySlot26() {
		return opcodeSlot26;
	}

	@Override
	public int getPropertySlot41() {
		return opcodeSlot41;
	}

	// opcodes are used as they are, without translation
	@Override
	public int lookupLength(int mnemonic) {
		// This is an identity mapping. Any int, including -1 or an out-of-range value, comes back
		// unchanged, so range checks are left to the caller.
		return mnemonic;
	}

}
