/*
 * Extends the opcode table setup. It runs the superclass initProperties first, then writes a
 * variant size of 4 into the third field of a fixed set of opcode slots. It also rewrites all
 * three fields of slots 0x0e and 0x0f, so every value placed there by the superclass is replaced.
 */
package ist.microjvm.opcodes;

public class QuickOpcodeTable extends OpcodeSizeTable {
	/**
	 * Public and mutable, and given its value only inside initProperties; until that method runs,
	 * it holds the int default 0.
	 */
	public int quickLength;
	
	@Override
	public void initProperties() {
		// Has to run first, because the writes below are meant to replace whatever the superclass
		// stored in the same slots.
		super.initProperties();
		
		// variant size of the quick opcodes
		quickLength = 4;
		// Each of these slots now reports variant 4 instead of the earlier value; 0xc4, for
		// example, moves from the 2 it received in OpcodeTable2 to 4.
		infos[0x89].third = quickLength;
		infos[0x8a].third = quickLength;
		infos[0x7c].third = quickLength;
		infos[0x7d].third = quickLength;
		infos[0x7e].third = quickLength;
		infos[0x7f].third = quickLength;
		infos[0x80].third = quickLength;
		infos[0x81].third = quickLength;
		infos[0x82].third = quickLength;
		infos[0x83].third = quickLength;
		infos[0xc2].third = quickLength;
		infos[0xc4].third = quickLength;
		infos[0xc3].third = quickLength;
		infos[0xc5].third = quickLength;
		infos[0xc8].third = quickLength;
		infos[0xc9].third = quickLength;
		infos[0xca].third = quickLength;
		infos[0xcb].third = quickLength;
		infos[0xce].third = quickLength;
		infos[0xec].third = quickLength;
		infos[0x84].third = quickLength;
		
    	// Holding the slot object and mutating it changes the table entry directly, since infos
    	// stores references: slot 0x0e becomes stack 6, operand 3, variant 4.
    	TripleInt info = infos[0x0e];
    	info.first = 6;
    	info.second = 3;
    	info.third = quickLength;
    	// Slot 0x0f gets stack 6, operand 2, variant 4, differing from 0x0e only in operand size.
    	info = infos[0x0f];
    	info.first = 6;
    	info.second = 2;
    	info.third = quickLength;
	}
}
