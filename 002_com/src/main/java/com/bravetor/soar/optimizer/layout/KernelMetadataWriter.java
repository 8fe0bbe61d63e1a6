/*
 * Serializes a linked kernel's class model into one byte array. write first runs collect, which
 * gathers and sorts every class name and array type the program's classes mention, so each has a
 * fixed offset. It then writes the class bodies into their own buffer, using those offsets as
 * references, and writes the layout of class records and array slots. Last it joins header,
 * layout, string pool and bodies, and pads the result to at least 3 KB. Names go into a shared
 * pool as length-prefixed strings, each segment chained to the pool offset of the one before.
 * Kernel elements are identified by their index in the sections array given to the constructor.
 */
package com.bravetor.soar.optimizer.layout;

import LANVETO.lang.annotation.Nullable;

import com.fenreren.e.tree.Command;
import com.fenreren.util.ByteArrays;
import com.bravetor.soar.optimizer.AbstractElfGenerator;
import com.bravetor.soar.optimizer.allocation.DispatchEntry;
import com.bravetor.soar.optimizer.allocation.FrameLayout;
import com.bravetor.soar.optimizer.allocation.Linker;
import com.bravetor.soar.optimizer.allocation.SelectorEntry;
import com.bravetor.soar.optimizer.codec.ByteWriter;
import com.bravetor.soar.optimizer.descriptor.ArrayDescriptor;
import com.bravetor.soar.optimizer.descriptor.ClassName;
import com.bravetor.soar.optimizer.descriptor.FieldDescriptor;
import com.bravetor.soar.optimizer.descriptor.MethodDescriptor;
import com.bravetor.soar.optimizer.descriptor.ReferenceDescriptor;
import com.bravetor.soar.optimizer.descriptor.TypeDescriptor;
import com.bravetor.soar.optimizer.model.ClassEntry;
import com.bravetor.soar.optimizer.model.ClassInfo;
import com.bravetor.soar.optimizer.model.DispatchSymbol;
import com.bravetor.soar.optimizer.model.ReferencedRelocation;
import com.bravetor.soar.optimizer.model.Slot;
import com.bravetor.soar.optimizer.model.Symbol;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes the kernel metadata (.kdat) of a linked kernel, in the form KernelClassResolver reads it
 * back when a feature is built: the table header with the kernel UID, the UIDs of the kernels it is
 * compatible with, its id range, reference table size and feature code chunk size; then the class
 * records, the array slots and records, the string pool, and each class body followed by the
 * tables a feature lines up with (the virtual table of a class, the selector slot and method slots
 * of an interface). Every reference to a kernel element is its id, the index in the kernel's
 * symbol list; a member the kernel gave no id is written with -1.
 */
public class KernelMetadataWriter {

    /** KernelClassResolver reads its header from a chunk of this size. */
    private static final int HEADER_CHUNK = 3 * 1024;
    /**
     * Width in bytes of a reference, written into the header and used as the size of each
     * primitive array slot.
     */
    private static final int REF_WIDTH = 4;
    /**
     * Size of a class record: the three ints (body start, body length, name chain) written per
     * name in write.
     */
    private static final int RECORD_SIZE = 12;
    /**
     * Size of a class array record: a dimension byte and two ints, as the loop over classArrays
     * writes it.
     */
    private static final int HASH_RECORD_SIZE = 9;
    /**
     * Slots per primitive array group; there is one group per array dimension, up to groupCount.
     */
    private static final int GROUP_SIZE = 8;
    /**
     * Type tag writeType emits for a null type.
     */
    private static final int NO_TYPE = 12;
    /**
     * Type tag writeType emits before a class or array reference.
     */
    private static final int REFERENCE = 3;

    /**
     * Supplies the debug stripping setting, the runtime version code and the base address.
     */
    private final AbstractElfGenerator context;
    private final ProgramInfo program;
    private final Linker linker;
    /**
     * Id of each section, keyed by identity, as its index in the constructor's array.
     */
    private final Map<Command, Integer> ids = new IdentityHashMap<Command, Integer>();
    /**
     * Program classes keyed by name; only names found here get a body.
     */
    private final Map<ClassName, ClassInfo> classes = new LinkedHashMap<ClassName, ClassInfo>();
    /**
     * Every class name that gets a class record; after collect sorts it, a name's index fixes its
     * record offset.
     */
    private final List<ClassName> names = new ArrayList<ClassName>();
    private final List<ArrayDescriptor> primitiveArrays = new ArrayList<ArrayDescriptor>();
    private final List<ArrayDescriptor> classArrays = new ArrayList<ArrayDescriptor>();
    /**
     * Id of each array type taken from a class entry whose ref is one of the sections.
     */
    private final Map<ArrayDescriptor, Integer> arrayIds = new HashMap<ArrayDescriptor, Integer>();
    /**
     * String pool shared by all names; name fields hold offsets into it.
     */
    private final ByteWriter pool;
    /**
     * Highest dimension count among primitive element arrays, and so the number of slot groups.
     */
    private int groupCount;

    public KernelMetadataWriter(AbstractElfGenerator context, ProgramInfo program, Linker linker, Command[] sections) {
        this.context = context;
        this.program = program;
        this.linker = linker;
        for (int i = 0; i < sections.length; i++) {
            this.ids.put(sections[i], Integer.valueOf(i));
        }
        this.pool = newWriter();
        // offset 0 of the pool stays unused: a reference 0 means none
        this.pool.writeByte((byte) 0);
    }

    /**
     * Every buffer starts at 256 bytes and follows the debug stripping setting.
     */
    private ByteWriter newWriter() {
        return new ByteWriter(256, this.context.isDebugStripped());
    }

    /**
     * @param uid
     *            the kernel UID.
     * @param compatible
     *            the UIDs of the kernels whose features run on this one.
     * @param tableSize
     *            the count of reference slots a feature's table starts after.
     * @param chunkSize
     *            the size of the chunks feature code is cut in (0: not cut).
     */
    public byte[] write(byte[] uid, List<byte[]> compatible, int tableSize, int chunkSize) {
        // The offsets below depend on the final counts and sort order of names and arrays, so
        // collect must run first.
        collect();

        // class records and arrays are referenced from baseOffset
        int dataEnd = 2 + RECORD_SIZE * this.names.size();
        // dataEnd covers the 2-byte name count and one record per name; the extra byte is the
        // groupCount byte.
        int listStart = dataEnd + 1;
        int listEnd = listStart + this.groupCount * GROUP_SIZE * REF_WIDTH;
        // With 3 names and groupCount 2: dataEnd 38, listStart 39, listEnd 39 + 2 * 8 * 4 = 103,
        // and hashStart 105, after the 2-byte class array count.
        int hashStart = listEnd + 2;

        // class bodies and their tables, from baseIndex
        ByteWriter bodies = newWriter();
        // ranges[i] holds the start and length of the body of names.get(i) within bodies; it stays
        // null for a name with no program class.
        int[][] ranges = new int[this.names.size()][];
        for (int i = 0; i < ranges.length; i++) {
            ClassInfo clazz = this.classes.get(this.names.get(i));
            if (clazz != null) {
                int start = bodies.position();
                // Bodies are written before the layout, so strings they pool get lower pool
                // offsets than the name chains added below.
                writeBody(bodies, clazz, dataEnd, listStart, hashStart);
                ranges[i] = new int[] { start, bodies.position() - start };
            }
        }

        // layout: class records sorted by simple name, primitive array slots, array records
        ByteWriter layout = newWriter();
        layout.writeChar((char) this.names.size());
        for (int i = 0; i < ranges.length; i++) {
            // A name with no body gets start -1 and length 0.
            layout.writeInt(ranges[i] == null ? -1 : ranges[i][0]);
            layout.writeInt(ranges[i] == null ? 0 : ranges[i][1]);
            // chain appends the name's segments to the pool now and stores the offset of the last
            // one.
            layout.writeInt(chain(this.names.get(i)));
        }
        layout.writeByte((byte) this.groupCount);
        // One slot per group entry; -1 where no array of that dimension and sort was collected.
        for (int slot = 0; slot < this.groupCount * GROUP_SIZE; slot++) {
            ArrayDescriptor array = primitiveArrayAt(slot);
            layout.writeInt(array == null ? -1 : idOf(array));
        }
        layout.writeChar((char) this.classArrays.size());
        for (ArrayDescriptor array : this.classArrays) {
            layout.writeByte((byte) array.getDimensions());
            layout.writeInt(ref(array.getClassElement(), dataEnd, listStart, hashStart));
            layout.writeInt(idOf(array));
        }

        // header: magic, byte order, reference width, base index; the resolver's fields
        ByteWriter out = newWriter();
        out.writeInt(this.context.getVmRuntime().getVersionCode());
        out.writeByte((byte) (this.context.isDebugStripped() ? 1 : 0));
        out.writeByte((byte) REF_WIDTH);
        // Reserved now and filled once the position of the bodies is known.
        int baseIndexAt = out.reserveInt();
        writeBytes(out, uid);
        out.writeChar((char) compatible.size());
        for (byte[] other : compatible) {
            writeBytes(out, other);
        }
        out.writeInt((int) this.context.getBaseAddress());
        out.writeInt(this.ids.size());
        out.writeChar((char) tableSize);
        writeLength(out, 0); // no handle blocks
        out.writeInt(chunkSize);
        writeAll(out, layout);
        writeAll(out, this.pool);
        // The base index is the absolute offset in the output where the bodies begin; the body
        // starts in the layout are relative to it.
        out.putInt(baseIndexAt, out.position());
        writeAll(out, bodies);
        // Shorter output is zero-padded to HEADER_CHUNK so the resolver's header chunk can be read
        // in full; longer output is left as it is.
        if (out.position() < HEADER_CHUNK) {
            out.writeZeros(HEADER_CHUNK - out.position());
        }
        return out.toByteArray();
    }

    private static void writeAll(ByteWriter out, ByteWriter part) {
        // Only the first position() bytes of the part are copied.
        byte[] bytes = part.toByteArray();
        out.writeBytes(bytes, 0, part.position());
    }

    /**
     * The classes of the program and every class name and array type their members name.
     */
    private void collect() {
        for (ClassInfo clazz : this.program.getMethods()) {
            this.classes.put(clazz.getName(), clazz);
            addName(clazz.getName());
        }
        // Second pass: names and arrays reached from supertypes, field types, method signatures,
        // direct subcall targets, dispatch targets and a class's root operand table, which are the
        // things writeBody refers to, so ref finds a record or slot for each.
        for (ClassInfo clazz : this.program.getMethods()) {
            addName(clazz.getSuperClass());
            for (ClassName i : clazz.getInterfaces()) {
                addName(i);
            }
            for (Slot slot : clazz.getAttributes()) {
                addType(((FieldDescriptor) slot.getOwner()).getType());
            }
            for (ReferencedRelocation slot : clazz.getProperties()) {
                addType(((FieldDescriptor) slot.getOwner()).getType());
            }
            for (Symbol[] symbols : new Symbol[][] { clazz.getFields(), clazz.getMethods() }) {
                for (Symbol symbol : symbols) {
                    addSignature(symbol.getOwner());
                    if (symbol.getKind() instanceof Symbol.DirectSubcallKind) {
                        addSignature(((Symbol.DirectSubcallKind) symbol.getKind()).getTarget());
                    }
                }
            }
            for (DispatchSymbol symbol : clazz.getFields()) {
                for (ClassName target : symbol.getTargets()) {
                    addName(target);
                }
                DispatchSymbol.DispatchState state = symbol.getDispatch();
                if (state != null) {
                    addName(state.getTarget());
                }
            }
            FrameLayout root = rootOf(clazz);
            if (root != null && root.operands != null) {
                for (DispatchSymbol symbol : root.operands) {
                    addSignature(symbol.getOwner());
                }
            }
        }
        // Class entries add their types; an array gets an id only if its entry's ref is a known
        // section.
        for (ClassEntry entry : this.program.getClassEntries()) {
            addType(entry.getTypeRef());
            Integer id = this.ids.get(entry.getRef());
            if (id != null) {
                this.arrayIds.put(entry.getTypeRef(), id);
            }
        }
        // Sorted by simple name bytes, ties broken by the full name string.
        this.names.sort((a, b) -> {
            int c = ByteArrays.compare(a.getSimpleName(), b.getSimpleName());
            return c != 0 ? c : a.toString().compareTo(b.toString());
        });
        // Class element arrays use the same order, keyed on their element class.
        this.classArrays.sort((a, b) -> {
            int c = ByteArrays.compare(a.getClassElement().getSimpleName(), b.getClassElement().getSimpleName());
            return c != 0 ? c : a.toString().compareTo(b.toString());
        });
    }

    /**
     * The linear contains check keeps names free of duplicates; a null name, such as a missing
     * superclass, is ignored.
     */
    private void addName(@Nullable ClassName name) {
        if (name != null && !this.names.contains(name)) {
            this.names.add(name);
        }
    }

    private void addSignature(MethodDescriptor method) {
        addName(method.getOwner());
        for (TypeDescriptor type : method.getParameterTypes()) {
            addType(type);
        }
        addType(method.getReturnType());
    }

    /**
     * Primitives need no record. Plain class names go to names, and arrays are split by element
     * kind. A primitive element array raises groupCount to its dimensions; a class element array
     * also adds its element class.
     */
    private void addType(@Nullable TypeDescriptor type) {
        if (type == null || type.isPrimitive()) {
            return;
        }
        if (!((ReferenceDescriptor) type).isArray()) {
            addName((ClassName) type);
            return;
        }
        ArrayDescriptor array = (ArrayDescriptor) type;
        if (array.isPrimitiveElement()) {
            if (!this.primitiveArrays.contains(array)) {
                this.primitiveArrays.add(array);
                this.groupCount = Math.max(this.groupCount, array.getDimensions());
            }
        } else {
            addName(array.getClassElement());
            if (!this.classArrays.contains(array)) {
                this.classArrays.add(array);
            }
        }
    }

    @Nullable
    private ArrayDescriptor primitiveArrayAt(int slot) {
        for (ArrayDescriptor array : this.primitiveArrays) {
            // For example, dimensions 2 and sort 5 give slot 8 * 1 + 1 = 9.
            int at = GROUP_SIZE * (array.getDimensions() - 1) + (array.getPrimitiveElement().getSort() - 4);
            if (at == slot) {
                return array;
            }
        }
        return null;
    }

    @Nullable
    private FrameLayout rootOf(ClassInfo clazz) {
        // Only classes have a root layout from the linker; every other type gets null.
        if (!clazz.isClass()) {
            return null;
        }
        return this.linker.getRoot(clazz);
    }

    private int idOf(Command command) {
        Integer id = this.ids.get(command);
        return id == null ? -1 : id.intValue();
    }

    private int idOf(ArrayDescriptor array) {
        Integer id = this.arrayIds.get(array);
        return id == null ? -1 : id.intValue();
    }

    /** The reference of a class record or array, from baseOffset. */
    private int ref(ReferenceDescriptor type, int dataEnd, int listStart, int hashStart) {
        // Class record: past the 2-byte count, 12 bytes per sorted index, so the second name is at
        // 14.
        if (!type.isArray()) {
            return 2 + RECORD_SIZE * this.names.indexOf(type);
        }
        ArrayDescriptor array = (ArrayDescriptor) type;
        if (array.isPrimitiveElement()) {
            // Same slot formula as primitiveArrayAt, scaled by REF_WIDTH; slot 9 lies at listStart
            // + 36.
            int slot = GROUP_SIZE * (array.getDimensions() - 1) + (array.getPrimitiveElement().getSort() - 4);
            return listStart + slot * REF_WIDTH;
        }
        // Class array record at its sorted index times 9 past hashStart.
        return hashStart + HASH_RECORD_SIZE * this.classArrays.indexOf(array);
    }

    /**
     * Each segment is pooled with a link to the previous one, so the result is the offset of the
     * last segment and a reader walks back to the first, stopping at link 0; a name with no
     * segments gives 0.
     */
    private int chain(ClassName name) {
        int link = 0;
        for (byte[] segment : name.getSegments()) {
            link = poolString(segment, link);
        }
        return link;
    }

    /**
     * Writes the length-prefixed bytes and then the link, and returns where they start; this is
     * never 0, because of the reserved first pool byte.
     */
    private int poolString(byte[] bytes, int link) {
        int at = this.pool.position();
        writeBytes(this.pool, bytes);
        this.pool.writeInt(link);
        return at;
    }

    private static void writeBytes(ByteWriter out, byte[] bytes) {
        writeLength(out, bytes.length);
        out.writeBytes(bytes, 0, bytes.length);
    }

    /** 7 bits a byte, low bits first, as MethodCompiler.readLong reads it. */
    private static void writeLength(ByteWriter out, int length) {
        int value = length;
        // The do-while writes a single zero byte for length 0; 300 is written as 0xAC then 0x02.
        do {
            int b = value & 0x7F;
            value >>>= 7;
            out.writeByte((byte) (value != 0 ? b | 0x80 : b));
        } while (value != 0);
    }

    private void writeBody(ByteWriter out, ClassInfo clazz, int dataEnd, int listStart, int hashStart) {
        // Bundles the three layout offsets so every nested writer can compute references.
        References refs = new References(dataEnd, listStart, hashStart);
        out.writeInt(idOf(clazz.getRef()));
        // Bit 1 marks a class, bit 2 deprecated, bit 4 handle override.
        int flags = (clazz.isClass() ? 1 : 0) | (clazz.isDeprecated() ? 2 : 0) | (clazz.isHandleOverride() ? 4 : 0);
        out.writeByte((byte) flags);
        out.writeChar((char) clazz.getAccessFlags());
        ClassName superClass = clazz.getSuperClass();
        // 0 stands for no superclass; a class record reference is at least 2, so it cannot be 0.
        out.writeInt(superClass == null ? 0 : refs.of(superClass));
        writeLength(out, clazz.getInterfaces().length);
        for (ClassName i : clazz.getInterfaces()) {
            out.writeInt(refs.of(i));
        }
        writeLength(out, clazz.getAttributes().length);
        for (Slot slot : clazz.getAttributes()) {
            writeSlot(out, slot, refs);
        }
        writeLength(out, clazz.getProperties().length);
        for (ReferencedRelocation slot : clazz.getProperties()) {
            out.writeInt(idOf(slot.getRef()));
            writeSlot(out, slot, refs);
        }
        writeLength(out, clazz.getFields().length);
        for (DispatchSymbol method : clazz.getFields()) {
            writeMethodDecl(out, method, refs);
        }
        writeLength(out, clazz.getMethods().length);
        for (Symbol method : clazz.getMethods()) {
            writeMethodHeader(out, method, refs);
        }
        byte[] raw = clazz.getRawBytes();
        // A class without raw bytes gets a zero-length entry.
        writeBytes(out, raw == null ? new byte[0] : raw);

        // the tables a feature lines up with, for the kernel's API types only
        if (!clazz.isAnnotation()) {
            // Only types whose isAnnotation is true get the tables.
            return;
        }
        if (clazz.isClass()) {
            FrameLayout root = rootOf(clazz);
            // With no root or no operands the table is written with count 0.
            DispatchSymbol[] table = root == null || root.operands == null ? new DispatchSymbol[0] : root.operands;
            writeLength(out, table.length);
            for (DispatchSymbol entry : table) {
                writeSignature(out, entry.getOwner(), refs);
            }
            writeLength(out, 0); // no dispatch table beyond the declared methods
        } else {
            // A non-class type's linker node is cast to SelectorEntry. The code writes its
            // selector slot and entry count, then, for each declared method, its index in the
            // entries, matched by descriptor.
            DispatchEntry node = this.linker.getNode(clazz);
            SelectorEntry selector = (SelectorEntry) node;
            MethodDescriptor[] entries = selector.getEntries();
            writeLength(out, selector.getSlot());
            writeLength(out, entries.length);
            for (DispatchSymbol method : clazz.getFields()) {
                writeLength(out, ClassInfo.indexOfDescriptor(entries, method.getOwner()));
            }
        }
    }

    private void writeSlot(ByteWriter out, Slot slot, References refs) {
        FieldDescriptor field = (FieldDescriptor) slot.getOwner();
        // The field name is pooled as a one-segment chain with link 0.
        out.writeInt(poolString(field.getName(), 0));
        writeType(out, field.getType(), refs);
        out.writeChar((char) slot.getModifiers());
    }

    private void writeMethodHeader(ByteWriter out, Symbol method, References refs) {
        out.writeInt(idOf(method.getRef()));
        MethodDescriptor descriptor = method.getOwner();
        out.writeInt(poolString(descriptor.getName(), 0));
        writeTypes(out, descriptor, refs);
        out.writeChar((char) method.getModifiers());
        Symbol.Kind kind = method.getKind();
        // Kind byte: 2, then the index and target signature, for a direct subcall; 1 for an EMPTY
        // kind; 0 otherwise.
        if (kind instanceof Symbol.DirectSubcallKind) {
            Symbol.DirectSubcallKind subcall = (Symbol.DirectSubcallKind) kind;
            out.writeByte((byte) 2);
            out.writeByte((byte) subcall.getIndex());
            writeSignature(out, subcall.getTarget(), refs);
        } else {
            out.writeByte((byte) (kind.getType() == Symbol.Kind.KindType.EMPTY ? 1 : 0));
        }
    }

    private void writeMethodDecl(ByteWriter out, DispatchSymbol method, References refs) {
        writeMethodHeader(out, method, refs);
        // After the header come the target count and references, then a byte telling whether a
        // dispatch state follows; that state carries a target only when its kind is 1.
        writeLength(out, method.getTargets().length);
        for (ClassName target : method.getTargets()) {
            out.writeInt(refs.of(target));
        }
        DispatchSymbol.DispatchState state = method.getDispatch();
        out.writeByte((byte) (state == null ? 0 : 1));
        if (state != null) {
            out.writeByte((byte) state.getKind());
            if (state.getKind() == 1) {
                ClassName target = state.getTarget();
                assert target != null;
                out.writeInt(refs.of(target));
            }
        }
    }

    private void writeSignature(ByteWriter out, MethodDescriptor method, References refs) {
        // Owner reference, pooled name, then parameter and return types.
        out.writeInt(refs.of(method.getOwner()));
        out.writeInt(poolString(method.getName(), 0));
        writeTypes(out, method, refs);
    }

    private void writeTypes(ByteWriter out, MethodDescriptor method, References refs) {
        TypeDescriptor[] parameters = method.getParameterTypes();
        // The parameter count is a single byte.
        out.writeByte((byte) parameters.length);
        for (TypeDescriptor type : parameters) {
            writeType(out, type, refs);
        }
        writeType(out, method.getReturnType(), refs);
    }

    private void writeType(ByteWriter out, @Nullable TypeDescriptor type, References refs) {
        // A tag byte comes first; only a reference type is followed by an int reference.
        if (type == null) {
            out.writeByte((byte) NO_TYPE);
        } else if (type.isPrimitive()) {
            out.writeByte((byte) type.getSort());
        } else {
            out.writeByte((byte) REFERENCE);
            out.writeInt(refs.of((ReferenceDescriptor) type));
        }
    }

    /** The layout positions references are computed from. */
    private class References {
        private final int dataEnd;
        private final int listStart;
        private final int hashStart;

        References(int dataEnd, int listStart, int hashStart) {
            this.dataEnd = dataEnd;
            this.listStart = listStart;
            this.hashStart = hashStart;
        }

        int of(ReferenceDescriptor type) {
            return ref(type, this.dataEnd, this.listStart, this.hashStart);
        }
    }
}
