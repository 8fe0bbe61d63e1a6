/*
 * Builds a table keyed by opcode value: each of the 255 slots holds a TripleInt whose first,
 * second and third fields are read back by getStackSize, getOperandSize and getVariant. The
 * constructor fills every slot with (-1, -1, DEFAULT_SIZE) and only then calls the overridable
 * initProperties. That method writes stack sizes and operand sizes for particular opcodes, and
 * slots it leaves alone keep the defaults. A subclass can override initProperties, call super
 * first and overwrite entries, because later writes replace earlier ones. The getters index the
 * array directly, so any opcode outside 0..254 throws ArrayIndexOutOfBoundsException.
 */
package ist.microjvm.opcodes;

import LANVETO.core.MemoryBuffer;
import LANVETO.core.TextBuilder;

/**
 * Abstract class containing the information about all java instructions 
 * for the MicroJvm interpreter
 */
public abstract class OpcodeTable2 implements OpcodeTable {
	/**
	 * The infos field initializer runs before this body, so the array exists but holds only nulls
	 * when the loop starts.
	 */
	public OpcodeTable2() {
		// i starts at the array length, 255, and the pre-decrement makes the first slot visited
		// 254; the loop ends after slot 0.
		int i = infos.length;
		while (--i >= 0) {
			// Every slot gets its own object, so later field writes touch one opcode only; any
			// opcode initProperties skips reports -1 stack size, -1 operand size and variant 2.
			infos[i] = new TripleInt(-1, -1, DEFAULT_SIZE);
		}
		// Must come after the loop: initProperties dereferences slots directly, and a still-null
		// slot would throw NullPointerException. Because this is a virtual call made from the
		// constructor, a subclass override runs before the subclass's own field initializers.
		initProperties();
	}
	
	/**
	 * Static, so it is usable inside the constructor; it is the default for the third field, the
	 * value getVariant returns.
	 */
	protected static final int DEFAULT_SIZE = 2;
	
	// first : stack size, second : operand size, third : variant
	public TripleInt[] infos = new TripleInt[255];

	/**
	 * Writes only the first and second fields, apart from one third field near the end. It relies
	 * on the constructor having filled every slot.
	 */
	public void initProperties() {
		// always set, so the wider sizes are chosen below
		int extended = 1;
		
		// stack sizes
		infos[0].first = 1;
		// Slots are not assigned in numeric order, and they mix hex and decimal literals, so a
		// slot named in hex here may appear in decimal in the operand block, or the other way
		// round.
		infos[0x87].first = 2;
		infos[0x88].first = 1;
		infos[1].first = 2;
		infos[2].first = 3;
		infos[3].first = 3;
		infos[4].first = 2;
		infos[5].first = 3;
		infos[6].first = 3;
		infos[7].first = 4;
		infos[8].first = 4;
		infos[9].first = 6;
		infos[10].first = 6;
		infos[11].first = 3;
		infos[12].first = 10;
		infos[13].first = 10;
		infos[14].first = 6;
		infos[15].first = 6;
		infos[16].first = 2;
		infos[17].first = 1;
		infos[18].first = 1;
		infos[19].first = 2;
		infos[20].first = 2;
		infos[21].first = 1;
		infos[22].first = 1;
		infos[23].first = 3;
		infos[24].first = 3;
		infos[25].first = 3;
		infos[26].first = 3;
		infos[27].first = 3;
		infos[28].first = 3;
		infos[29].first = 3;
		infos[30].first = 3;
		infos[31].first = 3;
		infos[32].first = 3;
		infos[33].first = 3;
		infos[34].first = 3;
		infos[35].first = 3;
		infos[36].first = 3;
		// -1 equals the constructor default, so getStackSize reports -1 for these opcodes exactly
		// as it does for slots never assigned.
		infos[0x89].first = -1;
		infos[0x8A].first = -1;
		infos[0x8B].first = 4;
		infos[0x8C].first = 4;
		infos[0x8D].first = 4;
		infos[0x8E].first = 4;
		infos[0x8F].first = 2;
		infos[0x90].first = 4;
		infos[0x91].first = 4;
		infos[0x92].first = 4;
		infos[0x93].first = 4;
		infos[0x94].first = 2;
		infos[0x95].first = 4;
		infos[0xB9].first = 4;
		infos[0xB8].first = 2;
		infos[0x96].first = 3;
		// Slots 37 and 38 are also left at -1, and their operand sizes below stay at -1 as well.
		infos[37].first = -1;
		infos[38].first = -1;
		infos[39].first = 2;
		infos[40].first = 3;
		infos[0xc0].first = 2;
		infos[0xbf].first = 3;
		infos[41].first = 3;
		infos[42].first = 3;
		infos[43].first = 3;
		infos[44].first = 3;
		infos[45].first = 3;
		infos[46].first = 3;
		infos[47].first = 4;
		infos[48].first = 4;
		infos[49].first = 4;
		infos[50].first = 4;
		infos[51].first = 5;
		infos[52].first = 3;
		infos[53].first = 5;
		infos[54].first = 3;
		infos[55].first = 5;
		infos[56].first = 3;
		infos[57].first = 5;
		infos[58].first = 3;
		infos[151].first = 5;
		infos[152].first = 3;
		infos[153].first = 5;
		infos[154].first = 3;
		infos[59].first = 3;
		infos[60].first = 3;
		infos[61].first = 2;
		infos[62].first = 2;
		infos[211].first = 3;
		infos[212].first = 3;
		infos[213].first = 3;
		infos[214].first = 3;
		infos[215].first = 3;
		infos[216].first = 3;
		infos[217].first = 5;
		infos[218].first = 5;
		infos[219].first = 5;
		infos[220].first = 3;
		infos[221].first = 5;
		infos[222].first = 3;
		infos[223].first = 5;
		infos[224].first = 5;
		infos[225].first = 3;
		infos[226].first = 3;
		infos[63].first = 4;
		infos[64].first = 4;
		infos[65].first = 4;
		infos[66].first = 4;
		infos[67].first = 4;
		infos[68].first = 4;
		infos[69].first = 3;
		infos[70].first = 2;
		infos[71].first = 2;
		infos[72].first = 4;
		infos[73].first = 4;
		infos[74].first = 4;
		infos[75].first = 4;
		infos[76].first = 4;
		infos[77].first = 4;
		infos[78].first = 4;
		infos[79].first = 4;
		infos[80].first = 4;
		infos[81].first = 4;
		infos[82].first = 4;
		infos[83].first = 4;
		infos[84].first = 4;
		infos[85].first = 4;
		infos[86].first = 4;
		infos[87].first = 4;
		infos[88].first = 4;
		infos[89].first = 4;
		infos[90].first = 4;
		infos[91].first = 4;
		infos[92].first = 4;
		infos[93].first = 4;
		infos[94].first = 4;
		infos[95].first = 3;
		infos[96].first = 3;
		infos[97].first = 3;
		infos[98].first = 3;
		infos[99].first = 4;
		infos[100].first = 4;
		infos[101].first = 4;
		infos[102].first = 4;
		infos[103].first = 4;
		infos[104].first = 4;
		infos[105].first = 4;
		infos[106].first = 4;
		infos[107].first = 4;
		infos[108].first = 4;
		infos[109].first = 4;
		infos[110].first = 4;
		infos[111].first = 4;
		infos[112].first = 4;
		infos[113].first = 4;
		infos[114].first = 2;
		infos[155].first = 2;
		infos[156].first = 2;
		infos[157].first = 2;
		infos[158].first = 2;
		infos[159].first = 2;
		infos[160].first = 4;
		infos[161].first = 4;
		infos[162].first = 4;
		infos[163].first = 4;
		infos[164].first = 2;
		infos[165].first = 4;
		// With extended = 1 the condition is true and fieldSize is 6. The byte cast loses nothing
		// because 6 and 4 both fit, and the value widens back to int when stored.
		byte fieldSize = (byte) (extended != 0 ? 6 : 4);
		infos[115].first = fieldSize;
		infos[116].first = fieldSize;
		infos[117].first = fieldSize;
		infos[118].first = fieldSize;
		infos[119].first = fieldSize;
		// 0xBA is slot 186, which the operand block sets in decimal at the same time as slots 115
		// to 119.
		infos[0xBA].first = fieldSize;
		infos[166].first = 2;
		infos[167].first = 2;
		infos[168].first = 2;
		infos[169].first = 2;
		// 0xB6 is slot 182; its operand size is set as 182 below.
		infos[0xB6].first = 2;
		infos[170].first = 4;
		infos[171].first = 4;
		infos[172].first = 4;
		infos[173].first = 4;
		// 0xB7 is slot 183, addressed in decimal in the operand block.
		infos[0xB7].first = 4;
		infos[227].first = 5;
		infos[228].first = 5;
		infos[229].first = 5;
		infos[230].first = 5;
		infos[231].first = 5;
		infos[232].first = 5;
		infos[233].first = 5;
		infos[234].first = 5;
		infos[235].first = 5;
		// Same choice as fieldSize: extended = 1 gives 6 for slots 120 to 123 and 0xB5.
		byte arraySize = (byte) (extended != 0 ? 6 : 4);
		infos[120].first = arraySize;
		infos[121].first = arraySize;
		infos[122].first = arraySize;
		infos[123].first = arraySize;
		// 0xB5 is slot 181, whose operand size is set in decimal below.
		infos[0xB5].first = arraySize;
		infos[174].first = 2;
		infos[175].first = 2;
		infos[176].first = 1;
		infos[177].first = 1;
		// Slots 124 to 131 get stack size -1 here, yet each gets a positive operand size in the
		// operand block (3, 2, 3, 4, 4, 4, 4, 5).
		infos[124].first = -1;
		infos[125].first = -1;
		infos[126].first = -1;
		infos[127].first = -1;
		infos[128].first = -1;
		infos[129].first = -1;
		infos[130].first = -1;
		infos[131].first = -1;
		infos[178].first= 1;
		infos[179].first= 2;
		infos[180].first = 3;
		infos[132].first= -1;
		infos[133].first = 1;
		infos[134].first = 1;
		infos[0xC2].first = 5;
		infos[0xc3].first = 6;
		infos[0xc4].first = -1;
		infos[0xc5].first = 5;
		infos[0xc6].first = 2;
		infos[0xc7].first = 5;
		infos[0xc8].first = -1;
		infos[0xc9].first = -1;
		infos[0xca].first = -1;
		infos[0xcb].first = -1;
		infos[0xcc].first = 7;
		infos[0xcd].first = 2;
		infos[0xce].first = -1;
		infos[0xcf].first = 2;
		infos[0xd0].first = 1;
		infos[0xd1].first = 1;
		infos[0xd2].first = 1;
		infos[0xbb].first = 4;
		infos[0xbc].first = 2;
		infos[0xbe].first = 4;
		infos[0xbd].first = 2;
		infos[0xc1].first = 1;
		infos[0xec].first = 5;
		infos[0xed].first = 2;
		infos[0xee].first = 3;
		infos[0xef].first = 1;
		infos[0xf0].first = 10;
		infos[0xf1].first = 6;
		infos[0xf2].first = 6;
		infos[0xf3].first = 6;
		infos[0xf4].first = 6;
		infos[0xf5].first = 6;
		infos[0xf6].first = 6;
		infos[0xf7].first = 6;
		infos[0xf8].first = 6;
		infos[0xf9].first = 6;
		infos[0xfa].first = 6;
		infos[0xfb].first = 4;
		infos[0xfc].first = 4;
		infos[0xfd].first = 5;
		infos[0xfe].first = 5;

		// operand sizes
        infos[0].second = 0;
        // Writes the second field, which getOperandSize returns.
        infos[0x87].second = 0;
        infos[0x88].second = 0;
        infos[1].second = 0;
        infos[2].second = 0;
        infos[3].second = 0;
        infos[4].second = 0;
        infos[5].second = 0;
        infos[6].second = 0;
        infos[8].second = 0;
        infos[7].second = 0;
        infos[10].second = 0;
        infos[9].second = 0;
        infos[11].second = 0;
        infos[13].second = 0;
        infos[12].second = 0;
        infos[15].second = 0;
        infos[14].second = 0;
        infos[16].second = 0;
        infos[17].second = 0;
        infos[18].second = 0;
        infos[19].second = 0;
        infos[20].second = 0;
        infos[21].second = 0;
        infos[22].second = 0;
        infos[23].second = 0;
        infos[24].second = 0;
        infos[25].second = 0;
        infos[26].second = 0;
        infos[27].second = 0;
        infos[28].second = 0;
        infos[29].second = 0;
        infos[30].second = 0;
        infos[31].second = 0;
        infos[32].second = 0;
        infos[33].second = 0;
        infos[34].second = 0;
        infos[35].second = 0;
        infos[36].second = 0;
        // These two slots keep stack size -1 from above but get operand sizes 3 and 4.
        infos[0x89].second = 3;
        infos[0x8A].second = 4;
        infos[0x8B].second = 0;
        infos[0x8C].second = 0;
        infos[0x8D].second = 0;
        infos[0x8E].second = 0;
        infos[0x8F].second = 0;
        infos[0x90].second = 0;
        infos[0x91].second = 0;
        infos[0x92].second = 0;
        infos[0x93].second = 0;
        infos[0x94].second = 0;
        infos[0x95].second = 0;
        infos[0xB9].second = 0;
        infos[0xB8].second = 0;
        infos[0x96].second = 0;
        // -1 is the same as the constructor default for these two slots.
        infos[37].second = -1;
        infos[38].second = -1;
        infos[39].second = 0;
        infos[40].second = 2;
        infos[0xc0].second = 0;
        infos[0xbf].second = 2;
        infos[41].second = 0;
        infos[42].second = 0;
        infos[43].second = 0;
        infos[44].second = 0;
        infos[45].second = 0;
        infos[46].second = 0;
        infos[47].second = 0;
        infos[48].second = 0;
        infos[49].second = 0;
        infos[50].second = 0;
        infos[51].second = 4;
        infos[52].second = 0;
        infos[53].second = 4;
        infos[54].second = 0;
        infos[55].second = 4;
        infos[56].second = 0;
        infos[57].second = 4;
        infos[58].second = 0;
        infos[151].second = 4;
        infos[152].second = 0;
        infos[153].second = 4;
        infos[154].second = 0;
        infos[59].second = 0;
        infos[60].second = 0;
        infos[61].second = 0;
        infos[62].second = 0;
        infos[211].second = 0;
        infos[212].second = 0;
        infos[213].second = 0;
        infos[214].second = 0;
        infos[215].second = 0;
        infos[216].second = 0;
        infos[217].second = 4;
        infos[218].second = 4;
        infos[219].second = 4;
        infos[220].second = 0;
        infos[221].second = 4;
        infos[222].second = 0;
        infos[223].second = 4;
        infos[224].second = 4;
        infos[225].second = 0;
        infos[226].second = 0;
        infos[63].second = 0;
        infos[64].second = 0;
        infos[65].second = 0;
        infos[66].second = 0;
        infos[67].second = 0;
        infos[68].second = 0;
        infos[69].second = 0;
        infos[70].second = 0;
        infos[71].second = 0;
        infos[72].second = 0;
        infos[73].second = 0;
        infos[74].second = 0;
        infos[75].second = 0;
        infos[76].second = 0;
        infos[77].second = 0;
        infos[78].second = 0;
        infos[79].second = 0;
        infos[80].second = 0;
        infos[81].second = 0;
        infos[82].second = 0;
        infos[83].second = 0;
        infos[84].second = 0;
        infos[85].second = 0;
        infos[86].second = 0;
        infos[87].second = 0;
        infos[88].second = 0;
        infos[89].second = 0;
        infos[90].second = 0;
        infos[91].second = 0;
        infos[92].second = 0;
        infos[93].second = 0;
        infos[94].second = 0;
        infos[95].second = 0;
        infos[96].second = 0;
        infos[97].second = 0;
        infos[98].second = 0;
        infos[99].second = 0;
        infos[100].second = 0;
        infos[101].second = 0;
        infos[102].second = 0;
        infos[103].second = 0;
        infos[104].second = 0;
        infos[105].second = 0;
        infos[106].second = 0;
        infos[107].second = 0;
        infos[108].second = 0;
        infos[109].second = 0;
        infos[110].second = 0;
        infos[111].second = 0;
        infos[112].second = 0;
        infos[113].second = 0;
        infos[114].second = 0;
        infos[155].second = 0;
        infos[156].second = 0;
        infos[157].second = 0;
        infos[158].second = 0;
        infos[159].second = 0;
        infos[160].second = 0;
        infos[161].second = 0;
        infos[162].second = 0;
        infos[163].second = 0;
        infos[164].second = 0;
        infos[165].second = 0;
        byte separator;
        // Both branches yield 3, so separator is 3 whatever extended holds.
        separator = (byte)(extended != 0 ? 3 : 3);
        infos[115].second = separator;
        infos[116].second = separator;
        infos[117].second = separator;
        infos[118].second = separator;
        infos[119].second = separator;
        // Slot 186 is 0xBA from the stack-size block, so it ends up with stack size 6 and operand
        // size 3.
        infos[186].second = separator;
        infos[166].second = 0;
        infos[167].second = 0;
        infos[168].second = 0;
        infos[169].second = 0;
        infos[182].second = 0;
        infos[170].second = 0;
        infos[171].second = 0;
        infos[172].second = 0;
        infos[173].second = 0;
        infos[183].second = 0;
        infos[227].second = 0;
        infos[228].second = 0;
        infos[229].second = 0;
        infos[230].second = 0;
        infos[231].second = 0;
        infos[232].second = 0;
        infos[233].second = 0;
        infos[234].second = 0;
        infos[235].second = 0;
        // Either branch leaves separator at 3, the value it already holds.
        if (extended != 0) {
          separator = 3;
        } else {
          separator = (byte)3;
        }
        infos[120].second = separator;
        infos[121].second = separator;
        infos[122].second = separator;
        infos[123].second = separator;
        // Slot 181 is 0xB5: stack size 6 from arraySize and operand size 3 here.
        infos[181].second = separator;
        infos[174].second = 0;
        infos[175].second = 0;
        infos[176].second = 0;
        infos[177].second = 0;
        // These operand sizes sit beside the -1 stack sizes set earlier for the same slots.
        infos[124].second = 3;
        infos[125].second = 2;
        infos[126].second = 3;
        infos[127].second = 4;
        infos[128].second = 4;
        infos[129].second = 4;
        infos[130].second = 4;
        infos[131].second = 5;
		infos[178].second= 0;
		infos[179].second= 0;
		infos[180].second= 0;
		infos[132].second = 2;
		infos[133].second = 0;
		infos[134].second = 0;
		infos[0xc2].second = 2;
		infos[0xc4].second = 2;
		infos[0xc3].second = 2;
		infos[0xc5].second = 4;
		infos[0xc6].second = 0;
		infos[0xc7].second = 4;
		infos[0xc8].second = 4;
		infos[0xc9].second = 2;
		infos[0xca].second = 4;
		infos[0xcb].second = 2;
		infos[0xcc].second = 4;
		infos[0xcd].second = 0;
		infos[0xce].second = 2;
		infos[0xcf].second = 0;
		infos[0xd0].second = 0;
		infos[0xd1].second = 0;
		infos[0xd2].second = 0;
		infos[0xbb].second = 0;
		infos[0xbc].second = 0;
		infos[0xbe].second = 0;
		infos[0xbd].second = 0;
		infos[0xc1].second = 0;
		infos[0xec].second = 2;
		infos[0xed].second = 0;
		infos[0xee].second = 0;
		// The method's only write to a third field. It stores 2, which equals DEFAULT_SIZE, so
		// getVariant(0xc4) returns 2 either way unless a subclass overwrites the slot later.
		infos[0xc4].third = 2;
		infos[0xef].second = 0;
		// 0xf0 is paired with stack size 10 above, the largest stack size in 0xf0 to 0xfe.
		infos[0xf0].second = 1;
		infos[0xf1].second = 4;
		infos[0xf2].second = 4;
		infos[0xf3].second = 4;
		infos[0xf4].second = 4;
		infos[0xf5].second = 4;
		infos[0xf6].second = 4;
		infos[0xf7].second = 5;
		infos[0xf8].second = 5;
		infos[0xf9].second = 5;
		infos[0xfa].second = 5;
		infos[0xfb].second = 0;
		infos[0xfc].second = 0;
		infos[0xfd].second = 0;
		infos[0xfe].second = 0;
	}
	
	/**
	 * Returns the opcode as given, so the index the getters use is the opcode value itself.
	 */
	public int resolveIndex(TextBuilder out, int opcode, int _ndx_, MemoryBuffer m) {
		return opcode;
	}
	
	/**
	 * Reads the first field. For example, getStackSize(0x89) returns -1 and getStackSize(115)
	 * returns 6.
	 */
	public int getStackSize(int opcode) {
		return infos[opcode].first;
	}

	
	/**
	 * Returns DEFAULT_SIZE, which is 2, for any slot whose third field was never overwritten.
	 */
	public int getVariant(int opcode) {
		return infos[opcode].third;
	}
	
	
	/*
	 * Returns the operand size
	 */
	public int getOperandSize(int opcode) {
		// Reads the second field set in initProperties; opcodes never assigned return -1 from the
		// constructor default.
		return infos[opcode].second;
	}
}
