/*
 * Answers OpcodeProperties queries with fixed opcode numbers taken from the inherited
 * ThreadOpcodes constants, and keeps no state of its own. Every getPropertyN from Second to
 * ThirtyNinth returns opcodeSlot N+2, so getPropertySecond gives opcodeSlot04 = 257 and
 * getPropertyThirtyNinth gives opcodeSlot41 = 294. getOperandCount instead gives opcodeSlot01 =
 * 255.
 */
package ist.threadops;

import ist.microjvm.opcodes.OpcodeProperties;

/**
 * Opcode properties of the thread operations; -1 marks a property this table does not provide.
 */
public class ThreadOpcodeTable implements OpcodeProperties, ThreadOpcodes {

	/**
	 * Property numbers and opcode values do not rise together: Twelfth returns 263 but Thirteenth
	 * returns 279, because opcodeSlot15 holds 0x117.
	 */
	@Override
	public int getPropertyTwelfth() {
		return opcodeSlot14;
	}

	@Override
	public int getPropertyThirteenth() {
		return opcodeSlot15;
	}

	@Override
	public int getPropertyFourteenth() {
		return opcodeSlot16;
	}

	@Override
	public int getPropertyFifteenth() {
		return opcodeSlot17;
	}

	@Override
	public int getPropertySixteenth() {
		return opcodeSlot18;
	}

	/**
	 * Seven getters, Fortieth to FortySixth, return -1 and are scattered through the class; every
	 * property up to ThirtyNinth maps to a slot.
	 */
	@Override
	public int getPropertyFortieth() {
		return -1;
	}

	@Override
	public int getPropertyFortyFirst() {
		return -1;
	}

	@Override
	public int getPropertyFortySecond() {
		return -1;
	}

	@Override
	public int getPropertyThird() {
		return opcodeSlot05;
	}

	@Override
	public int getPropertyFortyThird() {
		return -1;
	}

	@Override
	public int getPropertySecond() {
		return opcodeSlot04;
	}

	@Override
	public int getPropertyThirtyEighth() {
		return opcodeSlot40;
	}

	@Override
	public int getPropertyThirtyFourth() {
		return opcodeSlot36;
	}

	@Override
	public int getPropertyThirtySeventh() {
		return opcodeSlot39;
	}

	@Override
	public int getPropertyThirtyThird() {
		return opcodeSlot35;
	}

	@Override
	public int getPropertySeventeenth() {
		return opcodeSlot19;
	}

	@Override
	public int getPropertyEighteenth() {
		return opcodeSlot20;
	}

	@Override
	public int getPropertyFifth() {
		return opcodeSlot07;
	}

	@Override
	public int getPropertySixth() {
		return opcodeSlot08;
	}

	@Override
	public int getPropertyFourth() {
		return opcodeSlot06;
	}

	@Override
	public int getPropertyNineteenth() {
		return opcodeSlot21;
	}

	@Override
	public int getPropertyTwentyFifth() {
		return opcodeSlot27;
	}

	@Override
	public int getPropertyTwentySixth() {
		return opcodeSlot28;
	}

	@Override
	public int getPropertyTwentyEighth() {
		return opcodeSlot30;
	}

	@Override
	public int getPropertyTwentyNinth() {
		return opcodeSlot31;
	}

	@Override
	public int getPropertyThirtieth() {
		return opcodeSlot32;
	}

	@Override
	public int getPropertyTwentySeventh() {
		return opcodeSlot29;
	}

	@Override
	public int getPropertyThirtyFifth() {
		return opcodeSlot37;
	}

	@Override
	public int getPropertyThirtyFirst() {
		return opcodeSlot33;
	}

	@Override
	public int getPropertyThirtySixth() {
		return opcodeSlot38;
	}

	@Override
	public int getPropertyThirtySecond() {
		return opcodeSlot34;
	}

	@Override
	public int getPropertyFortyFourth() {
		return -1;
	}

	@Override
	public int getPropertyFortyFifth() {
		return -1;
	}

	/**
	 * Outside the N+2 pattern, this returns opcodeSlot01, 0xFF = 255, the only non-negative value
	 * here below 256.
	 */
	@Override
	public int getOperandCount() {
		return opcodeSlot01;
	}

	@Override
	public int getPropertyFortySixth() {
		return -1;
	}

	/**
	 * Seventh and Eighth return 290 and 291, above Ninth's 262, since slots 09, 10, 12 and 13 sit
	 * at 0x122 to 0x125.
	 */
	@Override
	public int getPropertySeventh() {
		return opcodeSlot09;
	}

	@Override
	public int getPropertyEighth() {
		return opcodeSlot10;
	}

	@Override
	public int getPropertyNinth() {
		return opcodeSlot11;
	}

	@Override
	public int getPropertyTenth() {
		return opcodeSlot12;
	}

	@Override
	public int getPropertyEleventh() {
		return opcodeSlot13;
	}

	@Override
	public int getPropertyTwentieth() {
		return opcodeSlot22;
	}

	@Override
	public int getPropertyTwentyFirst() {
		return opcodeSlot23;
	}

	@Override
	public int getPropertyTwentySecond() {
		return opcodeSlot24;
	}

	@Override
	public int getPropertyTwentyThird() {
		return opcodeSlot25;
	}

	@Override
	public int getPropertyTwentyFourth() {
		return opcodeSlot26;
	}

	@Override
	public int getPropertyThirtyNinth() {
		return opcodeSlot41;
	}

	// opcodes are used as they are, without translation
	@Override
	public int lookupLength(int mnemonic) {
		// Returns its argument, so lookupLength(0x104) gives 260, and negative or out-of-range
		// inputs also come back unchanged.
		return mnemonic;
	}

}
