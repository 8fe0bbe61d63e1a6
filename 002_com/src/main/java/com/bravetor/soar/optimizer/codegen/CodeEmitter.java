/*
 * Defines the operations an image builder uses to place references to classes, symbols,
 * interface-method tables, dispatch tables and raw commands into its output, and to retype
 * relocations. FrameEmitter and SlotEmitter each implement every operation. FrameEmitter records
 * kind 5 fixups with one-character zero placeholders and sets relocations to type 5. SlotEmitter
 * records code references with int zero placeholders and sets relocations to type 1. Callers that
 * hold a CodeEmitter do not depend on which encoding is in use.
 */
package com.bravetor.soar.optimizer.codegen;

import com.fenreren.e.tree.Command;
import com.fenreren.e.tree.ElfModule;
import com.fenreren.e.tree.Relocation;
import com.bravetor.soar.optimizer.AbstractElfGenerator;
import com.bravetor.soar.optimizer.allocation.DispatchTable;
import com.bravetor.soar.optimizer.allocation.IMTable;
import com.bravetor.soar.optimizer.codec.ByteWriter;
import com.bravetor.soar.optimizer.model.ClassInfo;
import com.bravetor.soar.optimizer.model.Symbol;

public abstract class CodeEmitter extends ImageBuilder {
    public CodeEmitter(AbstractElfGenerator paramOptimizer, ElfModule paramElfModule) {
        super(paramOptimizer, paramElfModule);
    }

    public abstract void emitSlotOperand(int paramInt, ClassInfo paramClassInfo);

    public abstract void emitTagged(ByteWriter paramByteWriter, Relocation paramRelocation);

    public abstract void emitWordAt4(Command paramCommand);

    public abstract void emitWordAt8(Command paramCommand);

    public abstract void emitWordAt12(Command paramCommand);

    public abstract void markFlags(Relocation paramRelocation);

    public abstract void emitMethodRef(ClassInfo paramClassInfo);

    public abstract void emitSlotRef(int paramInt, ClassInfo paramClassInfo);

    public abstract void emitMethod(ClassInfo paramClassInfo);

    public abstract void emitRef2(Command paramCommand);

    /**
     * Both implementations record nothing when the table is null.
     */
    public abstract void emitOperand(int paramInt, @LANVETO.lang.annotation.Nullable IMTable paramIMTable);

    public abstract void encodeMethodOffset(Symbol paramSymbol);

    public abstract void encodeMethod(Symbol paramSymbol);

    public abstract void emitNullableEntry(@LANVETO.lang.annotation.Nullable Symbol paramSymbol);

    public abstract void emitFlagged(ByteWriter paramByteWriter, Relocation paramRelocation);

    public abstract Relocation applyDescriptor(Relocation paramRelocation, DispatchTable paramDispatchTable);
}
