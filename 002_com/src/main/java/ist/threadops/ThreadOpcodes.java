/*
 * Defines the opcode numbers that ThreadOpcodeTable returns, as int constants inlined into
 * readers, plus one Symbol label. Slots 03 to 41 cover every value from 256 to 294 exactly once,
 * though not in slot order, and slots 01 and 02 both hold 255.
 */
package ist.threadops;

import LANVETO.core.Symbol;
import LANVETO.base.core.factory.ValueFactory;

import ist.microjvm.opcodes.OpcodeTable;

/**
 * Opcode numbers returned by {@link ThreadOpcodeTable}.
 */
public interface ThreadOpcodes extends OpcodeTable {

	/**
	 * Label of the "SuspendThread" symbol.
	 */
	Symbol suspendThreadRef = ValueFactory.newLabel("SuspendThread");

	int opcodeSlot01 = 0xFF; // 255
	int opcodeSlot02 = 0xFF; // 255
	/**
	 * A new slot needing a distinct number would take 0x127 (295), the first value above the 256
	 * to 294 run.
	 */
	int opcodeSlot03 = 0x100; // 256
	int opcodeSlot04 = 0x101; // 257
	int opcodeSlot05 = 0x102; // 258
	int opcodeSlot06 = 0x103; // 259
	int opcodeSlot07 = 0x104; // 260
	int opcodeSlot08 = 0x105; // 261
	/**
	 * Slots 09, 10, 12 and 13 jump to 0x122 to 0x125, leaving 0x106 for slot 11 between them.
	 */
	int opcodeSlot09 = 0x122; // 290
	int opcodeSlot10 = 0x123; // 291
	int opcodeSlot11 = 0x106; // 262
	int opcodeSlot12 = 0x124; // 292
	int opcodeSlot13 = 0x125; // 293
	int opcodeSlot14 = 0x107; // 263
	
	int opcodeSlot15 = 0x117; // 279
	
	int opcodeSlot16 = 0x118; // 280
	int opcodeSlot17 = 0x108; // 264
	int opcodeSlot18 = 0x119; // 281
	int opcodeSlot19 = 0x109; // 265
	int opcodeSlot20 = 0x10A; // 266
	int opcodeSlot21 = 0x10B; // 267
	int opcodeSlot22 = 0x10C; // 268
	int opcodeSlot23 = 0x10D; // 269
	int opcodeSlot24 = 0x10E; // 270
	int opcodeSlot25 = 0x10F; // 271
	int opcodeSlot26 = 0x110; // 272
	int opcodeSlot27 = 0x111; // 273
	int opcodeSlot28 = 0x112; // 274
	int opcodeSlot29 = 0x113; // 275
	int opcodeSlot30 = 0x114; // 276
	int opcodeSlot31 = 0x115; // 277
	int opcodeSlot32 = 0x116; // 278
	int opcodeSlot33 = 0x11A; // 282
	int opcodeSlot34 = 0x11B; // 283
	int opcodeSlot35 = 0x11C; // 284
	int opcodeSlot36 = 0x11D; // 285
	int opcodeSlot37 = 0x11E; // 286
	int opcodeSlot38 = 0x11F; // 287
	int opcodeSlot39 = 0x120; // 288
	int opcodeSlot40 = 0x121; // 289
	int opcodeSlot41 = 0x126; // 294

}
