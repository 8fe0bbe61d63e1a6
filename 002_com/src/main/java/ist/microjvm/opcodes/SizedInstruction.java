/*
 * Wraps an Address and reads an instruction's operands from memory. readOperandPair joins two
 * 16-bit reads into one 32-bit value and passes it on wrapped in a Void. readOperand advances a
 * pointer, then turns the result into a SizedInstruction, then a Pointer, then an Operand. Each of
 * those static helpers returns null for null input, so a null anywhere in the chain comes out as
 * null.
 */
package ist.microjvm.opcodes;

import LANVETO.core.Address;
import LANVETO.core.MemoryBuffer;
import LANVETO.core.Placeholder;
import LANVETO.core.Pointer;
import LANVETO.types.Void;
import com.fenreren.stub.MethodStubs;

public class SizedInstruction extends Address {
	
	/**
	 * Passed to Math.max in readOperand, where max(4, 1) yields 4.
	 */
	public static final int TYPE_WIDE = 4;
	public static final int TYPE_ALT  = 2;
	public static final int TYPE_NONE = 0;

	public SizedInstruction(char d) {
		super(d);
	}

	public SizedInstruction(int d) {
		super(d);
	}

	public SizedInstruction(MemoryBuffer memory, char d) {
		super(memory, d);
	}

	public SizedInstruction(MemoryBuffer memory, int d) {
		super(memory, d);
	}

	public final Placeholder readOperandPair() {
		// Since char is unsigned, neither half sign-extends. For example, readChar(0) = 0x1234 and
		// readChar(2) = 0x0001 give 0x00011234: the value at offset 0 forms the low half.
		int operand1 = (int) readChar(0) | ((int) readChar(2) << 16);
		return MethodStubs.stubRef(new Void(operand1));
	}
	
	public final Operand readOperand() {
		// Evaluated from the inside out: advance, copyAsInstruction, copyOperand, wrapOperand,
		// each building a fresh object from memory and offset.
		return wrapOperand(
			copyOperand(
				copyAsInstruction(
					Pointer.advance(this, 1, Math.max(TYPE_WIDE, 1))
				)
			)
		);
	}
	
	public static Operand wrapOperand(Pointer p) {
		// Throws ClassCastException if p.memory is not a MemoryBuffer; the same cast appears in
		// the two helpers below.
		return (p == null) ? null : new Operand((MemoryBuffer) p.memory, p.offset);
	}
	
	public static Pointer copyOperand(Pointer p) {
		return (p == null) ? null : new Pointer((MemoryBuffer) p.memory, p.offset);
	}
	
	public static SizedInstruction copyAsInstruction(Pointer p) {
		// Re-types a plain Pointer as a SizedInstruction over the same memory and offset.
		return (p == null) ? null : new SizedInstruction((MemoryBuffer) p.memory, p.offset);
	}
}
