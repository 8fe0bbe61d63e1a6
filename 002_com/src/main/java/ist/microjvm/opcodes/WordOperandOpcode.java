/*
 * Reads a 32-bit address stored as two 16-bit halves at offsets 0 and 2, and returns whatever
 * Pointer BindingBase.resolve makes of it. copyPointer copies a pointer's memory and offset and
 * passes null through.
 */
package ist.microjvm.opcodes;

import LANVETO.core.Address;
import LANVETO.core.MemoryBuffer;
import LANVETO.core.Pointer;
import LANVETO.types.Void;
import ist.microjvm.binding.BindingBase;

public class WordOperandOpcode extends Address {
    public static final int FIRST_OFFSET = 0;
    public static final int SECOND_OFFSET = 2;
    public static final int OPERAND_SIZE = 4;

    public WordOperandOpcode(char c) {
        super(c);
    }

    public WordOperandOpcode(int value) {
        super(value);
    }

    public WordOperandOpcode(MemoryBuffer memory, char c) {
        super(memory, c);
    }

    public WordOperandOpcode(MemoryBuffer memory, int value) {
        super(memory, value);
    }

    // Joins the two 16-bit halves into an address and resolves it.
    protected final Pointer readPointer() {
        int low = this.readChar(FIRST_OFFSET);
        int high = this.readChar(SECOND_OFFSET);
        // Low 0x2000 and high 0x0001 give 0x00012000, which is wrapped as a Void and copied before
        // it is resolved.
        Pointer pointer = copyPointer(new Void(high << 16 | low));
        return BindingBase.resolve(pointer);
    }

    public static Pointer copyPointer(Pointer pointer) {
        return pointer == null ? null : new Pointer((MemoryBuffer) pointer.memory, pointer.offset);
    }

}
