/*
 * Encodes references by recording a fixup of kind 5 through addFixup and, where space must be
 * reserved, writing a single zero character as a placeholder. Relocations it touches get type 5.
 * The constructor registers the external reference first, so it exists before any emit call.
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

public class FrameEmitter extends CodeEmitter {
    public FrameEmitter(AbstractElfGenerator paramOptimizer, ElfModule paramElfModule) {
        super(paramOptimizer, paramElfModule);
        // Registers the external symbol as an unlinked reference of type 0.
        Command localCommand = createExternalRef(ImageBuilder.baseAddress.toString());
        localCommand.markUnlinked();
        localCommand.type = 0;
    }

    @Override
    public void emitSlotOperand(int paramInt, ClassInfo paramClassInfo) {
    }

    /**
     * Shared by emitTagged and emitFlagged, so the two behave the same here. The relocation is
     * retyped to 5, and one zero character goes to the writer passed in rather than to codeBuffer.
     */
    private void setupFlagged(ByteWriter paramByteWriter, Relocation paramRelocation) {
        setTag5(paramRelocation);
        emitNull(paramByteWriter);
    }

    private void setTag5(Relocation paramRelocation) {
        paramRelocation.type = 5;
    }

    /**
     * Every reference in this class ends up here. The int becomes the fixup's second argument: 0
     * for the default variants, and the caller's value otherwise.
     */
    private void emitRefAt(int paramInt, Command paramCommand) {
        addFixup(5, paramInt, paramCommand);
    }

    /**
     * Records the fixup at 0, then reserves space by writing one zero character into codeBuffer.
     * Class, method, symbol and command references all take this path.
     */
    private void emitRefDefault(Command paramCommand) {
        emitRefAt(0, paramCommand);
        emitNull(this.codeBuffer);
    }

    @Override
    public void emitTagged(ByteWriter paramByteWriter, Relocation paramRelocation) {
        setupFlagged(paramByteWriter, paramRelocation);
    }

    @Override
    public void emitWordAt4(Command paramCommand) {
    }

    @Override
    public void emitWordAt8(Command paramCommand) {
    }

    @Override
    public void emitWordAt12(Command paramCommand) {
    }

    @Override
    public void markFlags(Relocation paramRelocation) {
        paramRelocation.symbolIndex += 0;
        setTag5(paramRelocation);
    }

    @Override
    public void emitMethodRef(ClassInfo paramClassInfo) {
        emitRefDefault(paramClassInfo.getRef());
    }

    @Override
    public void emitSlotRef(int paramInt, ClassInfo paramClassInfo) {
        emitRefAt(paramInt, paramClassInfo.getRef());
    }

    @Override
    public void emitMethod(ClassInfo paramClassInfo) {
        emitRefDefault(paramClassInfo.getRef());
    }

    @Override
    public void emitRef2(Command paramCommand) {
        emitRefDefault(paramCommand);
    }

    @Override
    public void emitNullableEntry(@LANVETO.lang.annotation.Nullable Symbol paramSymbol) {
        // A null symbol gets no fixup, but the zero character is written anyway, so codeBuffer
        // advances by the same amount in both cases.
        if (paramSymbol != null) {
            emitRefAt(0, paramSymbol.getRef());
        }
        this.codeBuffer.writeChar('\0');
    }

    @Override
    public void emitOperand(int paramInt, @LANVETO.lang.annotation.Nullable IMTable paramIMTable) {
        // Unlike emitNullableEntry, a null table leaves codeBuffer untouched.
        if (paramIMTable != null) {
            emitRefAt(paramInt, paramIMTable.getCompiled());
        }
    }

    private void emitNull(ByteWriter paramByteWriter) {
        paramByteWriter.writeChar('\0');
    }

    @Override
    public void encodeMethodOffset(Symbol paramSymbol) {
        // The check only runs with assertions enabled; otherwise an abstract symbol is emitted
        // like any other.
        assert (!paramSymbol.isAbstract());
        emitRefDefault(paramSymbol.getRef());
    }

    @Override
    public void encodeMethod(Symbol paramSymbol) {
        assert (!paramSymbol.isAbstract());
        emitRefDefault(paramSymbol.getRef());
    }

    @Override
    public void emitFlagged(ByteWriter paramByteWriter, Relocation paramRelocation) {
        setupFlagged(paramByteWriter, paramRelocation);
    }

    @Override
    public Relocation applyDescriptor(Relocation paramRelocation, DispatchTable paramDispatchTable) {
        // Mutates and returns the same relocation, pointing it at the table's compiled command.
        paramRelocation.type = 5;
        paramRelocation.target = paramDispatchTable.getCompiled();
        return paramRelocation;
    }
}
