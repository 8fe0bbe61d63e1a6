/*
 * Encodes references through the builder's addCodeRef and emitRef, reserves space with int zeros,
 * and gives relocations it touches type 1. Slot operands and slot references pass the caller's int
 * straight to addCodeRef, so emitSlotOperand and emitSlotRef behave identically here.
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

public class SlotEmitter extends CodeEmitter {
    public SlotEmitter(AbstractElfGenerator paramOptimizer, ElfModule paramElfModule) {
        super(paramOptimizer, paramElfModule);
    }

    @Override
    public void emitSlotOperand(int paramInt, ClassInfo paramClassInfo) {
        addCodeRef(paramInt, paramClassInfo.getRef());
    }

    /**
     * Shared by emitTagged and emitFlagged. It retypes the relocation to 1 and writes an int zero
     * to the writer passed in.
     */
    private void setupTagged(ByteWriter paramByteWriter, Relocation paramRelocation) {
        paramRelocation.type = 1;
        emitNullTag(paramByteWriter);
    }

    private void setTag1(Relocation paramRelocation) {
        paramRelocation.type = 1;
    }

    private void emitNullTag(ByteWriter paramByteWriter) {
        paramByteWriter.writeInt(0);
    }

    @Override
    public void emitTagged(ByteWriter paramByteWriter, Relocation paramRelocation) {
        setupTagged(paramByteWriter, paramRelocation);
    }

    @Override
    public void emitWordAt4(Command paramCommand) {
        // The three word methods differ only in the constant first argument to addCodeRef: 4, 8 or
        // 12.
        addCodeRef(4, paramCommand);
    }

    @Override
    public void emitWordAt8(Command paramCommand) {
        addCodeRef(8, paramCommand);
    }

    @Override
    public void emitWordAt12(Command paramCommand) {
        addCodeRef(12, paramCommand);
    }

    @Override
    public void markFlags(Relocation paramRelocation) {
        paramRelocation.symbolIndex += 0;
        setTag1(paramRelocation);
    }

    @Override
    public void emitMethodRef(ClassInfo paramClassInfo) {
        emitRef(paramClassInfo.getRef());
    }

    @Override
    public void emitSlotRef(int paramInt, ClassInfo paramClassInfo) {
        addCodeRef(paramInt, paramClassInfo.getRef());
    }

    @Override
    public void emitMethod(ClassInfo paramClassInfo) {
        emitRef(paramClassInfo.getRef());
    }

    @Override
    public void emitRef2(Command paramCommand) {
        emitRef(paramCommand);
    }

    @Override
    public void emitNullableEntry(@LANVETO.lang.annotation.Nullable Symbol paramSymbol) {
        // Either a reference or an int zero is produced, never both. FrameEmitter, by contrast,
        // always writes its placeholder after an optional fixup.
        if (paramSymbol != null) {
            emitRef(paramSymbol.getRef());
        } else {
            writeInt(0);
        }
    }

    @Override
    public void emitOperand(int paramInt, @LANVETO.lang.annotation.Nullable IMTable paramIMTable) {
        // A null table produces neither a reference nor a placeholder.
        if (paramIMTable != null) {
            addCodeRef(paramInt, paramIMTable.getCompiled());
        }
    }

    @Override
    public void encodeMethodOffset(Symbol paramSymbol) {
        // Enforced only when assertions are enabled.
        assert (!paramSymbol.isAbstract());
        emitRef(paramSymbol.getRef());
    }

    @Override
    public void encodeMethod(Symbol paramSymbol) {
        assert (!paramSymbol.isAbstract());
        emitRef(paramSymbol.getRef());
    }

    @Override
    public void emitFlagged(ByteWriter paramByteWriter, Relocation paramRelocation) {
        setupTagged(paramByteWriter, paramRelocation);
    }

    @Override
    public Relocation applyDescriptor(Relocation paramRelocation, DispatchTable paramDispatchTable) {
        // The same relocation object is updated and returned, with type 1 and the table's compiled
        // command as its target.
        setTag1(paramRelocation);
        paramRelocation.target = paramDispatchTable.getCompiled();
        return paramRelocation;
    }
}
