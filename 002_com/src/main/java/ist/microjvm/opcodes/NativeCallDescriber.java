/*
 * Writes a readable description of a call to one of a fixed set of native methods. The operand at
 * ptr is resolved to a symbol, and its text is matched against a chain of comparisons that yields
 * an argument count and whether the method returns a value. For a match, the method name, each
 * argument index and the result index are appended to the writer while ptr is stepped past them. A
 * null return marks an unknown symbol: the operand is then left where it was and nothing is
 * written.
 */
package ist.microjvm.opcodes;

import LANVETO.core.MemoryBuffer;
import LANVETO.core.Pointer;
import LANVETO.core.Symbol;
import LANVETO.core.TextBuilder;
import LANVETO.base.core.factory.ValueFactory;
import ist.microjvm.disasm.ValueResolver;

public class NativeCallDescriber implements OpcodeNativeMnemonics {
    /**
     * Appends the native method name and the indexes of its arguments and result
     * when the resolved symbol is a known native method.
     *
     * @return the given operand, or null when the symbol is not a known native method.
     */
    public static Operand describeNativeCall(TextBuilder writer, Operand ptr, ValueResolver osInst) {
        // If resolveValue returns null, the first hasSameText call below fails before anything is
        // written.
        final Symbol id = osInst.resolveValue(ptr);
        // -1 means "not a known native". Every matched entry sets 0 or more, which is what the
        // test after the chain depends on.
        int argCnt = -1;
        // Stays false for entries whose name ends in _V, so no ret_index is written for them.
        boolean hasResult = false;
        // Each entry is compared by text against a freshly built label. The texts are distinct, so
        // at most one branch runs and the order of the chain does not change the outcome. In every
        // entry, argCnt equals the number of type codes after the method name minus the last one,
        // and hasResult is true exactly when that last code is not V: min_I_I_I gives 2 and true,
        // writeShort_AB_I_I_V gives 3 and false.
        if (id.hasSameText(ValueFactory.newLabel("ON_java_lang_Math_method_min_I_I_I"))) {
            argCnt = 2;
            hasResult = true;
        } else if (id.hasSameText(ValueFactory.newLabel("ON_java_lang_Math_method_max_I_I_I"))) {
            argCnt = 2;
            hasResult = true;
        } else if (id.hasSameText(ValueFactory.newLabel("ON_java_lang_Math_method_abs_I_I"))) {
            argCnt = 1;
            hasResult = true;
        } else if (id.hasSameText(ValueFactory.newLabel("ON_ej_bon_ByteArray_method_readUnsignedByte_AB_I_I"))) {
            argCnt = 2;
            hasResult = true;
        } else if (id.hasSameText(ValueFactory.newLabel("ON_ej_bon_ByteArray_method_readShort_AB_I_S"))) {
            argCnt = 2;
            hasResult = true;
        } else if (id.hasSameText(ValueFactory.newLabel("ON_ej_bon_ByteArray_method_readChar_AB_I_C"))) {
            argCnt = 2;
            hasResult = true;
        } else if (id.hasSameText(ValueFactory.newLabel("ON_ej_bon_ByteArray_method_readInt_AB_I_I"))) {
            argCnt = 2;
            hasResult = true;
        } else if (id.hasSameText(ValueFactory.newLabel("ON_ej_bon_ByteArray_method_readLong_AB_I_J"))) {
            argCnt = 2;
            hasResult = true;
        } else if (id.hasSameText(ValueFactory.newLabel("ON_ej_bon_ByteArray_method_writeShort_AB_I_I_V"))) {
            argCnt = 3;
        } else if (id.hasSameText(ValueFactory.newLabel("ON_ej_bon_ByteArray_method_writeInt_AB_I_I_V"))) {
            argCnt = 3;
        } else if (id.hasSameText(ValueFactory.newLabel("ON_ej_bon_ByteArray_method_writeLong_AB_I_J_V"))) {
            argCnt = 3;
        } else if (id.hasSameText(ValueFactory.newLabel("ON_ej_bon_ByteArray_method_readShort_AB_I_I_S"))) {
            argCnt = 3;
            hasResult = true;
        } else if (id.hasSameText(ValueFactory.newLabel("ON_ej_bon_ByteArray_method_readChar_AB_I_I_C"))) {
            argCnt = 3;
            hasResult = true;
        } else if (id.hasSameText(ValueFactory.newLabel("ON_ej_bon_ByteArray_method_readInt_AB_I_I_I"))) {
            argCnt = 3;
            hasResult = true;
        } else if (id.hasSameText(ValueFactory.newLabel("ON_ej_bon_ByteArray_method_readLong_AB_I_I_J"))) {
            argCnt = 3;
            hasResult = true;
        } else if (id.hasSameText(ValueFactory.newLabel("ON_ej_bon_ByteArray_method_writeShort_AB_I_I_I_V"))) {
            argCnt = 4;
        } else if (id.hasSameText(ValueFactory.newLabel("ON_ej_bon_ByteArray_method_writeInt_AB_I_I_I_V"))) {
            argCnt = 4;
        } else if (id.hasSameText(ValueFactory.newLabel("ON_ej_bon_ByteArray_method_writeLong_AB_I_J_I_V"))) {
            argCnt = 4;
        } else if (id.hasSameText(ValueFactory.newLabel("ON_ej_bon_ByteArray_method_fill_AB_I_I_B_V"))) {
            argCnt = 4;
        } else if (id.hasSameText(ValueFactory.newLabel("ON_java_lang_Thread_method_opReturnAndReexecuteOpcode_V"))) {
            // The only entry with no arguments. A match still writes method= but, being void,
            // writes no indexes at all.
            argCnt = 0;
        } else if (id.hasSameText(ValueFactory.newLabel("ON_java_lang_Long_method_divideUnsigned_J_J_J"))) {
            argCnt = 2;
            hasResult = true;
        } else if (id.hasSameText(ValueFactory.newLabel("ON_java_lang_Long_method_remainderUnsigned_J_J_J"))) {
            argCnt = 2;
            hasResult = true;
        } else if (id.hasSameText(ValueFactory.newLabel("ON_java_lang_Long_method_numberOfLeadingZeros_J_I"))) {
            argCnt = 1;
            hasResult = true;
        } else if (id.hasSameText(ValueFactory.newLabel("ON_java_lang_Long_method_numberOfTrailingZeros_J_I"))) {
            argCnt = 1;
            hasResult = true;
        } else if (id.hasSameText(ValueFactory.newLabel("ON_java_lang_Long_method_bitCount_J_I"))) {
            argCnt = 1;
            hasResult = true;
        } else if (id.hasSameText(ValueFactory.newLabel("ON_java_lang_Integer_method_divideUnsigned_I_I_I"))) {
            argCnt = 2;
            hasResult = true;
        } else if (id.hasSameText(ValueFactory.newLabel("ON_java_lang_Integer_method_remainderUnsigned_I_I_I"))) {
            argCnt = 2;
            hasResult = true;
        } else if (id.hasSameText(ValueFactory.newLabel("ON_java_lang_Integer_method_numberOfLeadingZeros_I_I"))) {
            argCnt = 1;
            hasResult = true;
        } else if (id.hasSameText(ValueFactory.newLabel("ON_java_lang_Integer_method_numberOfTrailingZeros_I_I"))) {
            argCnt = 1;
            hasResult = true;
        } else if (id.hasSameText(ValueFactory.newLabel("ON_java_lang_Integer_method_bitCount_I_I"))) {
            argCnt = 1;
            hasResult = true;
        } else if (id.hasSameText(ValueFactory.newLabel("ON_java_lang_Integer_method_truncUnsigned_F_I"))) {
            argCnt = 1;
            hasResult = true;
        } else if (id.hasSameText(ValueFactory.newLabel("ON_java_lang_Integer_method_truncUnsigned_D_I"))) {
            argCnt = 1;
            hasResult = true;
        } else if (id.hasSameText(ValueFactory.newLabel("ON_java_lang_Long_method_truncUnsigned_F_J"))) {
            argCnt = 1;
            hasResult = true;
        } else if (id.hasSameText(ValueFactory.newLabel("ON_java_lang_Long_method_truncUnsigned_D_J"))) {
            argCnt = 1;
            hasResult = true;
        } else if (id.hasSameText(ValueFactory.newLabel("ON_java_lang_Float_method_convertUnsigned_I_F"))) {
            argCnt = 1;
            hasResult = true;
        } else if (id.hasSameText(ValueFactory.newLabel("ON_java_lang_Float_method_convertUnsigned_J_F"))) {
            argCnt = 1;
            hasResult = true;
        } else if (id.hasSameText(ValueFactory.newLabel("ON_java_lang_Double_method_convertUnsigned_I_D"))) {
            argCnt = 1;
            hasResult = true;
        } else if (id.hasSameText(ValueFactory.newLabel("ON_java_lang_Double_method_convertUnsigned_J_D"))) {
            argCnt = 1;
            hasResult = true;
        } else if (id.hasSameText(ValueFactory.newLabel("ON_java_lang_Math_method_unsignedAddExact_I_I_I"))) {
            argCnt = 2;
            hasResult = true;
        } else if (id.hasSameText(ValueFactory.newLabel("ON_java_lang_Math_method_min_F_F_F"))) {
            argCnt = 2;
            hasResult = true;
        } else if (id.hasSameText(ValueFactory.newLabel("ON_java_lang_Math_method_max_F_F_F"))) {
            argCnt = 2;
            hasResult = true;
        } else if (id.hasSameText(ValueFactory.newLabel("ON_java_lang_Math_method_floor_F_F"))) {
            argCnt = 1;
            hasResult = true;
        } else if (id.hasSameText(ValueFactory.newLabel("ON_java_lang_Math_method_ceil_F_F"))) {
            argCnt = 1;
            hasResult = true;
        } else if (id.hasSameText(ValueFactory.newLabel("ON_java_lang_Math_method_trunc_F_F"))) {
            argCnt = 1;
            hasResult = true;
        } else if (id.hasSameText(ValueFactory.newLabel("ON_java_lang_Math_method_nearest_F_F"))) {
            argCnt = 1;
            hasResult = true;
        } else if (id.hasSameText(ValueFactory.newLabel("ON_java_lang_Math_method_copysign_F_F_F"))) {
            argCnt = 2;
            hasResult = true;
        } else if (id.hasSameText(ValueFactory.newLabel("ON_java_lang_Math_method_abs_F_F"))) {
            argCnt = 1;
            hasResult = true;
        } else if (id.hasSameText(ValueFactory.newLabel("ON_java_lang_Math_method_min_D_D_D"))) {
            argCnt = 2;
            hasResult = true;
        } else if (id.hasSameText(ValueFactory.newLabel("ON_java_lang_Math_method_max_D_D_D"))) {
            argCnt = 2;
            hasResult = true;
        } else if (id.hasSameText(ValueFactory.newLabel("ON_java_lang_Math_method_floor_D_D"))) {
            argCnt = 1;
            hasResult = true;
        } else if (id.hasSameText(ValueFactory.newLabel("ON_java_lang_Math_method_ceil_D_D"))) {
            argCnt = 1;
            hasResult = true;
        } else if (id.hasSameText(ValueFactory.newLabel("ON_java_lang_Math_method_trunc_D_D"))) {
            argCnt = 1;
            hasResult = true;
        } else if (id.hasSameText(ValueFactory.newLabel("ON_java_lang_Math_method_nearest_D_D"))) {
            argCnt = 1;
            hasResult = true;
        } else if (id.hasSameText(ValueFactory.newLabel("ON_java_lang_Math_method_abs_D_D"))) {
            argCnt = 1;
            hasResult = true;
        } else if (id.hasSameText(ValueFactory.newLabel("ON_java_lang_Math_method_copysign_D_D_D"))) {
            argCnt = 2;
            hasResult = true;
        } else if (id.hasSameText(ValueFactory.newLabel("ON_java_lang_Math_method_dsqrt_D_D"))) {
            argCnt = 1;
            hasResult = true;
        } else if (id.hasSameText(ValueFactory.newLabel("ON_ej_bon_ByteArray_method_readAndWriteInt_AB_I_I_I_I"))) {
            argCnt = 4;
            hasResult = true;
        } else if (id.hasSameText(ValueFactory.newLabel("ON_ej_bon_ByteArray_method_compareAndSwapInt_AB_I_I_I_I_I"))) {
            // Largest argCnt in the chain: five indexes are read after the symbol, then one for
            // the result.
            argCnt = 5;
            hasResult = true;
        }
        // Nothing moves ptr before this test, so an unknown symbol leaves the operand exactly
        // where the caller passed it.
        if (argCnt >= 0) {
            // This text begins with a space, like each later piece, so successive parts stay
            // separated.
            writer.appendSymbol(ValueFactory.newLabel(" method=")).appendSymbol(id);
            // Skips osInst.getSize() units past the resolved symbol. Only the in-place move of ptr
            // matters; the wrapped Operand is discarded.
            wrapOperand(Pointer.advanceInPlace(ptr, osInst.getSize(), Math.max(1, 1), false));
            int i;
            // Each pass moves ptr one unit (Math.max(1, 1) is 1) and prints valueAt(0) of the
            // operand that advanceInPlace returns. For min_I_I_I the text reads "
            // method=ON_java_lang_Math_method_min_I_I_I arg0_index=(a) arg1_index=(b)", with a and
            // b taken from consecutive units.
            for (i = 0; i < argCnt; i++) {
                writer.appendSymbol(ValueFactory.newLabel(" arg")).appendInt(i).appendSymbol(ValueFactory.newLabel("_index=("))
                        .appendSymbol(wrapOperand(Pointer.advanceInPlace(ptr, 1, Math.max(1, 1), true)).valueAt(0))
                        .appendSymbol(ValueFactory.newLabel(")"));
            }
            // The result index, when present, comes from the next unit after the arguments with
            // the same one-unit step, and adds " ret_index=(c)".
            if (hasResult)
                writer.appendSymbol(ValueFactory.newLabel(" ret_index")).appendSymbol(ValueFactory.newLabel("=("))
                        .appendSymbol(wrapOperand(Pointer.advanceInPlace(ptr, 1, Math.max(1, 1), true)).valueAt(0))
                        .appendSymbol(ValueFactory.newLabel(")"));
            // Returns the caller's own Operand, now positioned after the last index read.
            return ptr;
        }
        // Null signals an unknown symbol; nothing was appended.
        return null;
    }

    /**
     * Returns null for null input and otherwise a new Operand over the same buffer and offset; it
     * wraps ptr without moving it.
     */
    public static Operand wrapOperand(Pointer ptr) {
        return ptr == null ? null : new Operand((MemoryBuffer) ptr.memory, ptr.offset);
    }
}
