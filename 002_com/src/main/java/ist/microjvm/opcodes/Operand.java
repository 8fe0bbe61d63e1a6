/*
 * Treats a position in a MemoryBuffer as a one-byte operand and lets it be re-read through other
 * views at that same place. The static wrap methods build a view from any Pointer and pass null
 * through, and the instance to methods first copy this operand's memory and offset into a plain
 * Pointer, then hand it to the matching wrap method. valueAt renders a byte as unsigned decimal
 * text.
 */
package ist.microjvm.opcodes;

import LANVETO.core.MemoryBuffer;
import LANVETO.core.Pointer;
import LANVETO.core.Symbol;
import LANVETO.base.core.factory.ValueFactory;
import LANVETO.types.ByteValue;

public class Operand extends ByteValue {
	/** Operands are bytes. */
	final static public int UNIT = 1;

	public Operand(MemoryBuffer memory, char index) { super(memory, index); }
	public Operand(MemoryBuffer memory, int index) { super(memory, index); }
	public Operand(char index) { super(index); }
	public Operand(int index) { super(index); }

	/**
	 * Each wrap method returns null for a null Pointer; otherwise it casts the Pointer's memory to
	 * MemoryBuffer, which throws ClassCastException for other memory types, and keeps the same
	 * offset.
	 */
	static public InstructionDecoder     wrapLocal(Pointer from) { return ((from == null) ? null : new InstructionDecoder((MemoryBuffer) from.memory, from.offset)); }
	static public DoubleSlotOpcode        wrapStatic(Pointer from) { return ((from == null) ? null : new DoubleSlotOpcode((MemoryBuffer) from.memory, from.offset)); }
	static public OperandReader       wrapJump(Pointer from) { return ((from == null) ? null : new OperandReader((MemoryBuffer) from.memory, from.offset)); }
	static public BranchOperand     wrapBranch(Pointer from) { return ((from == null) ? null : new BranchOperand((MemoryBuffer) from.memory, from.offset)); }
	static public SizedInstruction        wrapPointer(Pointer from) { return ((from == null) ? null : new SizedInstruction((MemoryBuffer) from.memory, from.offset)); }
	static public CastOperand     wrapCast(Pointer from) { return ((from == null) ? null : new CastOperand((MemoryBuffer) from.memory, from.offset)); }
	static public Pointer copyRef(Pointer from) { return ((from == null) ? null : new Pointer((MemoryBuffer) from.memory, from.offset)); }

	/**
	 * Since this is never null, each to method always returns a view, aimed at this operand's own
	 * buffer and offset.
	 */
	public final InstructionDecoder    toLocal() { return wrapLocal(copyRef(this)); } // implicit cast
	public final DoubleSlotOpcode       toStatic() { return wrapStatic(copyRef(this)); } //implicit cast
	public final OperandReader      toJump() { return wrapJump(copyRef(this)); } //implicit cast
	public final BranchOperand    toBranch() { return wrapBranch(copyRef(this)); } //implicit cast
	public final SizedInstruction       toPointer() { return wrapPointer(copyRef(this)); } //implicit cast
	public final CastOperand    toCast() { return wrapCast(copyRef(this)); } //implicit cast

	/**
	 * The unsigned byte at index, as text.
	 */
	public final Symbol valueAt(int index) { return ValueFactory.newLabel(Integer.toString(getByte(index) & 0xff)); }
}
