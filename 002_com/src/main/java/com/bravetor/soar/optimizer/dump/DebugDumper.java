/*
 * Writes a plain-text debug dump of the linked program as the ".dbg" element. For every ClassInfo
 * it first writes the runtime type tables: vtable, hierarchy table, interface table and
 * invoke-indirect table. It then writes the disassembly of each field and method symbol the
 * optimizer has a binding for. All output goes through one OutputStreamWriter: writeHeader opens
 * an underlined block and raises indent, endBlock lowers it, and newLine writes the line separator
 * plus one tab per level. Disassembly reads code from the owning Sized payload and labels operands
 * using the Linker's relocations.
 */
package com.bravetor.soar.optimizer.dump;

import LANVETO.lang.annotation.Nullable;
import LANVETO.core.MemoryBuffer;
import LANVETO.core.TextBuilder;
import LANVETO.base.core.factory.ValueFactory;
import LANVETO.types.ByteValue;

import com.fenreren.e.tree.Command;
import com.fenreren.e.tree.Container;
import com.fenreren.e.tree.ElfModule;
import com.fenreren.e.tree.Relocation;
import com.fenreren.e.tree.Sized;
import com.fenreren.memory.base.Base;
import com.bravetor.soar.descriptor.Latin1Buffer;
import com.bravetor.soar.optimizer.AbstractElfGenerator;
import com.bravetor.soar.optimizer.allocation.FrameLayout;
import com.bravetor.soar.optimizer.allocation.HTable;
import com.bravetor.soar.optimizer.allocation.IITable;
import com.bravetor.soar.optimizer.allocation.IMTable;
import com.bravetor.soar.optimizer.allocation.ITable;
import com.bravetor.soar.optimizer.allocation.Linker;
import com.bravetor.soar.optimizer.codec.ByteWriter;
import com.bravetor.soar.optimizer.codec.XmlElement;
import com.bravetor.soar.optimizer.descriptor.ClassName;
import com.bravetor.soar.optimizer.descriptor.MethodDescriptor;
import com.bravetor.soar.optimizer.model.ClassInfo;
import com.bravetor.soar.optimizer.model.DispatchSymbol;
import com.bravetor.soar.optimizer.model.ProgramModel;
import com.bravetor.soar.optimizer.model.Symbol;
import ist.microjvm.bitfield.ObjectHeader;
import ist.microjvm.disasm.Disassembler;
import ist.microjvm.disasm.ValueResolver;

import java.io.IOException;
import java.io.OutputStreamWriter;

public class DebugDumper implements Node, XmlElement {

    private final AbstractElfGenerator optimizer;
    private final Linker linker;
    private final String lineSeparator;
    /**
     * Current tab depth used by newLine; writeTo resets it to 0, writeHeader and the
     * interface-table nesting raise it, and endBlock lowers it.
     */
    private int indent;
    private final ElfModule platform;
    private final ProgramModel program;
    /**
     * True when the platform reports file class 2; the value is passed to every ByteWriter built
     * in disassemble.
     */
    private final boolean isWide;

    public DebugDumper(AbstractElfGenerator optimizer, Linker linker, ProgramModel program, ElfModule platform) {
        this.optimizer = optimizer;
        this.linker = linker;
        this.program = program;
        this.platform = platform;
        // The separator is read once here and reused by every newLine call; the assert records
        // that the property is expected to be present.
        String lineSeparator = System.getProperty("line.separator");
        assert lineSeparator != null;
        this.lineSeparator = lineSeparator;
        this.isWide = platform.getFileClass() == 2;
    }

    /**
     * Hands this element to the optimizer through writeElement.
     */
    public void register() {
        optimizer.writeElement(this);
    }

    @Override
    public String getName() {
        return ".dbg";
    }

    @Override
    public void writeTo(OutputStreamWriter writer) throws IOException {
        // Indent is reset so each call starts flush left even if an earlier pass left it raised;
        // type tables are written before any disassembly.
        indent = 0;
        writeRuntimeTypeTables(writer);
        writeMethods(writer);
    }

    private void writeMethods(OutputStreamWriter writer) throws IOException {
        // The header raises indent by one for the whole symbol listing that follows.
        writeHeader(writer, "Methods MEJ32 Assembly Instructions");
        // traverse methods
        for (ClassInfo classInfo : program.getMethods()) {
            // process all members
            for (DispatchSymbol field : classInfo.getFields()) {
                // Only members the optimizer has a binding for are disassembled, and within each
                // class fields come before methods.
                if (optimizer.hasBinding(field)) {
                    writeSymbol(writer, field);
                }
            }
            for (Symbol method : classInfo.getMethods()) {
                if (optimizer.hasBinding(method)) {
                    writeSymbol(writer, method);
                }
            }
        }
    }

    /**
     * Writes "Symbol: " and the raw name decoded as Latin-1, then the disassembled body and a
     * separating line break.
     */
    private void writeSymbol(OutputStreamWriter writer, Symbol symbol) throws IOException {
        writer.write("Symbol: ");
        Command ref = symbol.getRef();
        // write symbol raw name
        String symbolName = Latin1Buffer.toLatin1String(ref.getNameBytes());
        writer.write(symbolName);
        newLine(writer);
        String contents;
        try {
            contents = this.disassemble(ref);
        } catch (Throwable cause) {
            // Flushing before rethrowing keeps everything already written, so the dump ends at the
            // failing symbol; any failure is rethrown as an AssertionError wrapping the cause.
            writer.flush();
            throw new AssertionError(cause);
        }
        writer.write(contents);
        newLine(writer);
    }

    /**
     * Emits one block per ClassInfo, in the order getMethods returns them, all nested inside a
     * single Runtime Type Tables block.
     */
    private void writeRuntimeTypeTables(OutputStreamWriter writer) throws IOException {
        writeHeader(writer, "Runtime Type Tables");
        ClassInfo[] methods = program.getMethods();
        for (ClassInfo classInfo : methods) {
            writeMethod(writer, classInfo);
        }
        endBlock(writer);
    }

    /**
     * Disassembles one symbol. The owner of ref must be a Sized whose payload holds the code.
     * ref.type is the start offset, and ref.address is the length counted from that start, header
     * included. The exception table and the header are printed before the instructions.
     */
    private String disassemble(Command ref) {
        // resolve context
        Sized _sized = (Sized) ref.owner;
        assert _sized != null;
        MemoryBuffer buffer = new MemoryBuffer(new ByteWriter(_sized.payload, isWide));
        // resolve disassembler
        Disassembler disassembler = optimizer.getVmRuntime().support;
        // resolve container
        Container container = linker.findPrepared(_sized);
        // resolve position
        int position = ref.type;
        // allocate text builder
        TextBuilder builder = new TextBuilder();
        // print exception table if any
        disassembler.printExceptionTable(position, builder, buffer);
        // print header
        disassembler.printHeader(position, builder, buffer);
        // resolve instruction bounds
        int headerSize = ObjectHeader.isNegativeHeader(new Base(buffer, position)) ? 5 : 10;
        // The first instruction follows a 5-byte header when the header at position tests
        // negative, and a 10-byte header otherwise; the loop stops before position + ref.address.
        // Example: position 100 with a negative header and ref.address 40 gives lower 105 and
        // upper 140.
        int lower = position + headerSize;
        int range = ref.address;
        int upper = position + range;
        // iterate
        int cursor = lower;
        while (cursor < upper) {
            // printInstruction returns the offset of the following instruction, so cursor advances
            // by each instruction's own length.
            int start = cursor;
            int opcode = buffer.readByte(start) & 0xff;
            // print instruction, which yields the position of the next one
            int next = disassembler.printInstruction(builder, start, buffer, new ValueResolver() {
                @Override
                @Nullable public LANVETO.core.Symbol resolveValue(@Nullable ByteValue value) {
                    assert value != null;
                    // Operand values become labels by finding a relocation whose symbolIndex
                    // equals the value's offset; check is true here, so a missing relocation
                    // yields null rather than an error.
                    Relocation reloc = findRelocation(container, value.offset, true);
                    if (reloc == null) {
                        return null;
                    }

                    Command target = reloc.target;
                    assert target != null;
                    return ValueFactory.newLabel(Latin1Buffer.toLatin1String(target.bytes));
                }

                @Override
                public int getSize() {
                    // The same fixed size of 4 is reported to the disassembler for every resolved
                    // value.
                    return 4;
                }
            });
            // A non-positive next offset is treated as a disassembler failure; the AssertionError
            // raised here is wrapped again by writeSymbol.
            if (next <= 0) {
                throw new AssertionError();
            }
            cursor = next;
            // append relocations
            appendInstructionRelocations(builder, container, start, buffer);
            // Each instruction ends on its own line, after any relocation note.
            builder.appendChar('\n');
        }

        // A trailing newline closes the listing before the text is returned.
        return builder.appendChar('\n').toSymbol().toString();
    }

    /**
     * Chooses by opcode how many bytes into the instruction the relocated operand lies; unlisted
     * opcodes get no note. The lookup key is start + offset - 1, so an instruction at 200 with
     * offset 3 is matched against symbolIndex 202.
     */
    private void appendInstructionRelocations(TextBuilder builder, @Nullable Container container, int start, MemoryBuffer buffer) {
        int opcode = buffer.readByte(start) & 0xff;
        // the relocated operand position depends on the instruction size
        switch (opcode) {
            // Only this opcode passes check true, so when no relocation matches, nothing is
            // appended.
            case 15:
                appendRelocation(builder, container, 3, start, true);
                break;
            case 115:
            case 116:
            case 117:
            case 118:
            case 119:
            case 120:
            case 121:
            case 122:
            case 123:
            case 181:
            case 186:
                // appendRelocationOptional passes check false, so for these opcodes findRelocation
                // raises AssertionError when no relocation matches the operand position.
                appendRelocationOptional(builder, container, 3, start);
                break;
            case 124:
            case 137:
            case 240:
                appendRelocationOptional(builder, container, 3, start);
                break;
            case 125:
            case 201:
            case 203:
            case 206:
                appendRelocationOptional(builder, container, 2, start);
                break;
            case 127:
            case 128:
            case 129:
            case 130:
            case 138:
            case 200:
            case 202:
                appendRelocationOptional(builder, container, 4, start);
                break;
            case 131:
                appendRelocationOptional(builder, container, 5, start);
                break;
            default:
                break;
        }
    }

    /**
     * Scans the container's relocations in order and returns the first whose symbolIndex equals
     * unlinked. With no match or a null container, it returns null when check is true and throws
     * AssertionError when check is false.
     */
    @Nullable
    private Relocation findRelocation(@Nullable Container container, int unlinked, boolean check) {
        if (container != null) {
            Relocation[] children;
            children = container.children;

            for (Relocation relocation : children) {
                if (relocation.symbolIndex == unlinked) {
                    return relocation;
                }
            }
        }
        if (!check) {
            throw new AssertionError();
        }
        return null;
    }

    private void appendRelocationOptional(TextBuilder builder, @Nullable Container container, int offset, int start) {
        appendRelocation(builder, container, offset, start, false);
    }

    /**
     * When a matching relocation exists, appends its type, the operand offset and the target name
     * decoded as Latin-1 to the current instruction line.
     */
    private void appendRelocation(TextBuilder builder, @Nullable Container container, int offset, int start, boolean check) {
        Relocation relocation = findRelocation(container, offset - 1 + start, check);
        if (relocation == null) {
            return;
        }

        Command target = relocation.target;
        assert target != null;
        builder.appendSymbol(ValueFactory.newLabel(" relocation ")).appendInt(relocation.type).appendSymbol(ValueFactory.newLabel(" in: ")).appendInt(offset).appendSymbol(ValueFactory.newLabel(" with:")).appendSymbol(new LANVETO.core.Symbol(Latin1Buffer.toLatin1String(target.bytes)));
    }

    /**
     * Writes one type's tables under a "<kind> <signature>" header. For classes, the vtable is
     * skipped when abstract, the hierarchy table is always written, and the interface table only
     * when the root has one. For every type, the invoke-indirect table appears only when the
     * Linker finds one.
     */
    private void writeMethod(OutputStreamWriter writer, ClassInfo _this) throws IOException {
        ClassInfo.Kind kind = _this.getKind();
        writeHeader(writer, kind + " " + signatureOf(_this.getName()));
        if (_this.isClass()) {
            // resolve all v-table
            FrameLayout root = linker.getRoot(_this);
            if (!_this.isAbstract()) {
                writeVTable(writer, _this, root);
            }
            writeHierarchyTable(writer, _this, root);
            ITable interfaces = root.getInfo();
            if (interfaces != null) {
                writeInterfaceTable(writer, _this, interfaces);
            }
        } else {
            assert _this.isInterface();
            // resolve leaf nodes
            linker.getLeafNode(_this);
        }
        // resolve invoke indirects
        IITable table = linker.findConstantPool(_this);
        if (table != null) {
            writeInvokeIndirectTable(writer, table);
        }
        endBlock(writer);
    }

    /**
     * Lists every selector slot by index: a null slot prints "empty", otherwise the type id from
     * indexOfSelector is printed three digits wide before the method descriptor.
     */
    private void writeInvokeIndirectTable(OutputStreamWriter writer, IITable indirect) throws IOException {
        writeHeader(writer, "Invoke Indirect Table");
        MethodDescriptor[] selectors = indirect.getSelectors();
        int length = selectors.length;
        for (int index = 0; index < length; index++) {
            MethodDescriptor descriptor = selectors[index];
            writeIndex(writer, index);
            writer.write(": ");
            if (descriptor == null) {
                writer.write("empty");
            } else {
                char typeId = indirect.indexOfSelector(descriptor);
                writer.write("type: ");
                writeWideIndex(writer, typeId);
                writer.write(" method: ");
                writeMethodName(writer, descriptor);
            }
            newLine(writer);
        }
        endBlock(writer);
    }

    private String signatureOf(ClassName type) {
        return type.toTypeString();
    }

    /**
     * When the vtable belongs to another owner, a merged note naming that owner comes first.
     * Entries follow as a two-digit index and method descriptor, with line breaks only between
     * entries, so endBlock supplies the last break.
     */
    private void writeVTable(OutputStreamWriter writer, ClassInfo _this, FrameLayout root) throws IOException {
        writeHeader(writer, "VTable");
        // resolve actual v-table
        ClassInfo actualOwner = root.getMapping().getOwner();
        if (_this != actualOwner) {
            // vtable merged
            writer.write("=> Merged to VTable of ");
            writer.write(signatureOf(actualOwner.getName()));
            newLine(writer);
        }
        // process symbols
        Symbol[] symbols = root.getOperands();
        int length = symbols.length;
        for (int index = 0; index < length; index++) {
            if (index > 0) {
                newLine(writer);
            }
            // actual symbol
            Symbol method = symbols[index];
            writeIndex(writer, index);
            writer.write(':');
            writer.write(' ');
            writeSymbolName(writer, method);
        }
        endBlock(writer);
    }

    private void writeMethodName(OutputStreamWriter writer, MethodDescriptor method) throws IOException {
        writer.write(method.toTypeString());
    }

    private void writeSymbolName(OutputStreamWriter writer, Symbol method) throws IOException {
        writeMethodName(writer, method.getOwner());
    }

    /**
     * Same layout as the vtable: an optional merged note, then one owner signature per line. The
     * table comes from root.getScope rather than from the class itself.
     */
    private void writeHierarchyTable(OutputStreamWriter writer, ClassInfo _this, FrameLayout root) throws IOException {
        writeHeader(writer, "Hierarchy Table");
        // resolve actual h-table
        HTable htable = root.getScope();
        ClassInfo actualOwner = htable.getOwner();
        if (_this != actualOwner) {
            // hierarchy table merged
            writer.write("=> Merged to HierarchyTable of ");
            writer.write(signatureOf(actualOwner.getName()));
            newLine(writer);
        }
        // process symbols
        ClassInfo[] owners = htable.getOwners();
        int length = owners.length;
        for (int index = 0; index < length; index++) {
            if (index > 0) {
                newLine(writer);
            }
            // actual symbol
            writer.write(signatureOf(owners[index].getName()));
        }
        endBlock(writer);
    }

    /**
     * Walks indexes first through last inclusive, so nothing is listed when first exceeds last. A
     * missing implementation prints "[none]". Otherwise the implementing owner is followed by its
     * methods one tab deeper, and indent is restored before the next index.
     */
    private void writeInterfaceTable(OutputStreamWriter writer, ClassInfo _this, ITable interfaces) throws IOException {
        writeHeader(writer, "Interface Table");
        ClassInfo owner = interfaces.getOwner();
        if (_this != owner) {
            // interface table merged
            writer.write("=> Merged to ITable of ");
            writer.write(signatureOf(owner.getName()));
            newLine(writer);
        }
        // process symbols
        int first = interfaces.getFirst();
        int last = interfaces.getLast();
        for (int index = first; index <= last; index++) {
            if (index > first) {
                newLine(writer);
            }
            // actual index
            writeWideIndex(writer, index);
            writer.write(':');
            writer.write(' ');
            IMTable method = interfaces.getImplementation(index);
            if (method == null) {
                writer.write("[none]");
            } else {
                // actual implementation
                writer.write(signatureOf(method.getOwner().getName()));
                // print implementation pair
                indent++;
                newLine(writer);
                writeInterfaceMethods(writer, _this, method);
                indent--;
            }
        }
        endBlock(writer);
    }

    /**
     * Prints each implementation slot as a two-digit index and descriptor; the caller owns the
     * indent and the line break before the first entry.
     */
    private void writeInterfaceMethods(OutputStreamWriter writer, ClassInfo _this, IMTable methods) throws IOException {
        Symbol[] symbols = methods.implementations;
        int length = symbols.length;
        for (int index = 0; index < length; index++) {
            Symbol method = symbols[index];
            if (index > 0) {
                newLine(writer);
            }
            // actual symbol
            writeIndex(writer, index);
            writer.write(':');
            writer.write(' ');
            writeSymbolName(writer, method);
        }
    }

    /**
     * Pads to at least two digits: 7 prints as 07, 12 as 12 and 123 as 123.
     */
    private void writeIndex(OutputStreamWriter writer, int index) throws IOException {
        if (index < 10) {
            writer.write('0');
        }
        writer.write(Integer.toString(index));
    }

    /**
     * Adds one zero before writeIndex for values under 100, giving at least three digits: 7 gives
     * 007, 42 gives 042 and 150 gives 150.
     */
    private void writeWideIndex(OutputStreamWriter writer, int index) throws IOException {
        if (index < 100) {
            writer.write('0');
        }
        writeIndex(writer, index);
    }

    /**
     * Each line break is followed by one tab per indent level; a zero or negative indent writes no
     * tabs.
     */
    private void newLine(OutputStreamWriter writer) throws IOException {
        writer.write(lineSeparator);
        for (int level = indent; --level >= 0; ) {
            writer.write('\t');
        }
    }

    /**
     * Writes the title and a row of '=' as long as the title, then raises indent so the block body
     * starts on a new line one tab deeper; endBlock undoes the raise.
     */
    private void writeHeader(OutputStreamWriter writer, String title) throws IOException {
        writer.write(title);
        newLine(writer);
        for (int index = title.length(); --index >= 0; ) {
            writer.write('=');
        }
        indent++;
        newLine(writer);
    }

    /**
     * Lowers indent before the line break so text after the block returns to the outer level.
     */
    private void endBlock(OutputStreamWriter writer) throws IOException {
        indent--;
        newLine(writer);
    }
}
