/*
 * Serves class and member metadata from a kernel image read through a KernelMetadataProvider, and
 * decodes each class only when it is first asked for. open must run first, because it stores the
 * provider that every later read uses; the readPreamble override captures code, pages, addresses,
 * versions and named blocks. resolveClass finds a class's byte range through the data index,
 * records it as an Interval in the resolved cache, and lets the base reader decode the class.
 * Member tables stay undecoded until intervalOf calls initInterval. linkElement, resolveField and
 * visitMethod all go through intervalOf, so they share that lazily filled cache.
 */
package com.bravetor.soar.optimizer.layout;

import LANVETO.lang.annotation.Nullable;
import com.fenreren.d.model.ClassFile;
import com.fenreren.format.Quantity;
import com.fenreren.e.elfmodel.IntValue;
import com.fenreren.e.tree.Command;
import com.bravetor.soar.KernelMetadataProvider;
import com.bravetor.soar.optimizer.AbstractElfGenerator;
import com.bravetor.soar.optimizer.DirectiveBuilder;
import com.bravetor.soar.optimizer.allocation.DispatchEntry;
import com.bravetor.soar.optimizer.allocation.FrameLayout;
import com.bravetor.soar.optimizer.allocation.SelectorEntry;
import com.bravetor.soar.optimizer.codec.ByteReader;
import com.bravetor.soar.optimizer.model.ClassInfo;
import com.bravetor.soar.optimizer.model.DispatchSymbol;
import com.bravetor.soar.optimizer.model.Slot;
import com.bravetor.soar.optimizer.model.Symbol;
import com.bravetor.soar.optimizer.model.TableReader;
import com.bravetor.soar.optimizer.descriptor.ArrayDescriptor;
import com.bravetor.soar.optimizer.descriptor.ClassName;
import com.bravetor.soar.optimizer.descriptor.MethodDescriptor;
import com.bravetor.soar.optimizer.descriptor.ReferenceDescriptor;
import com.bravetor.soar.optimizer.descriptor.TypeDescriptor;
import com.bravetor.symbol.ByteSymbolConverter;
import com.bravetor.symbol.SymbolConverter;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class KernelClassResolver extends TableReader implements ClassResolver {

    /**
     * Shared empty arrays handed to classes whose member block has size zero, so such classes
     * allocate nothing.
     */
    private static final MethodDescriptor[] EMPTY_FIELDS = {};
    private static final Symbol[] EMPTY_METHODS = {};
    private static final DispatchSymbol[] EMPTY_CLASSES = {};
    /**
     * Number of bytes read from offset 0 for the header in open: 3 * 1024 = 3072.
     */
    private static final int CHUNK_SIZE = 3 * 1024;

    @Nullable
    private ClassFile debugReader;

    @Nullable
    private KernelMetadataProvider provider;

    /**
     * Holds one Interval for each class read so far, keyed by name. readMethodAt adds the entry
     * and readMethod fills in the decoded class; a miss here sends resolveClass to the on-disk
     * index.
     */
    private final HashMap<ReferenceDescriptor, Interval> resolved = new HashMap<>();

    @Nullable
    private byte[] code;

    @Nullable
    private byte[][] pages;

    private long startAddress;

    private long endAddress;

    private int majorVersion;

    private int minorVersion;

    /**
     * Named data blocks from the preamble, which resolveHandle searches by array identity.
     */
    @Nullable
    private Segment[] blocks;

    /**
     * Pool symbol for an empty byte array; every Command built by readCommonHeader refers to it.
     */
    private final byte[] emptyHandle;

    public KernelClassResolver(AbstractElfGenerator environment) {
        super(environment);
        // The cast requires the environment's pool to be a ByteSymbolConverter.
        emptyHandle = ((ByteSymbolConverter) environment.getPool()).addSymbol(new byte[0]);
    }

    @Override
    protected void readPreamble(ByteReader reader) {
        // Values are read in stream order, so this order must match the image layout: code, a char
        // page count (at most 65535 pages), each page, two unsigned 32-bit addresses held as
        // longs, a char major version, the block list, then an int minor version.
        super.readPreamble(reader);
        code = readBytes(reader);
        char capacity = reader.readChar();
        byte[][] pages = new byte[capacity][];
        for (int i = 0; i < capacity; i++) {
            pages[i] = readBytes(reader);
        }
        this.pages = pages;
        startAddress = reader.readUnsignedInt();
        endAddress = reader.readUnsignedInt();
        majorVersion = reader.readChar();
        readBlocks(reader);
        minorVersion = reader.readInt();
    }

    @Override
    protected void checkMagic(int signature) {
        super.checkMagic(signature);
    }

    private void readBlocks(ByteReader reader) {
        SymbolConverter converter = environment.getPool();

        // Each block is its bytes followed by an int offset. The bytes are kept as the array the
        // pool returns, and resolveHandle later matches that exact instance.
        int capacity = readLength(reader);
        Segment[] blocks = new Segment[capacity];
        for (int i = 0; i < capacity; i++) {
            byte[] data = readBytes(reader);
            int offset = reader.readInt();
            blocks[i] = new Segment(((ByteSymbolConverter) converter).addSymbol(data), offset);
        }
        this.blocks = blocks;
    }

    @Override
    protected ClassInfo readMethodAt(int absStart, int absEnd, ClassName name) {
        // The interval must exist before decoding, because readMethod looks it up by name and
        // asserts it has no class yet; that assert also catches a class being read twice.
        resolved.put(name, new Interval(absStart, absEnd));
        return super.readMethodAt(absStart, absEnd, name);
    }

    @Override
    protected ClassInfo readMethod(ByteReader reader, ClassName name) {
        ClassInfo method = super.readMethod(reader, name);
        Interval interval = resolved.get(name);
        assert interval != null && interval.method == null;
        interval.method = method;
        // Records where the reader stopped after the base class decoding.
        int readOffset = reader.position();
        interval.offset = readOffset;
        return method;
    }

    /**
     * Resolves without the isAnnotation filter and asserts that the class exists; used for owners
     * and superclasses the image must contain.
     */
    private ClassInfo resolveRequired(ClassName className) {
        ClassInfo ref = resolveClass(className, false);
        assert ref != null;
        return ref;
    }

    @Override
    @Nullable
    public ClassInfo resolveClass(ClassName className, boolean legal) {
        // On a cache miss the class is looked up in the data index, where offset 0 means the name
        // is absent and yields null. The index entry holds an int position and an int size, and a
        // position of -1 is treated as an error.
        Interval interval = resolved.get(className);
        if (interval == null) {
            ByteReader reader = getCursor();
            int offset = searchDataIndex(reader, className);
            if (offset == 0) {
                return null;
            }
            reader.setPosition(offset);
            int position = reader.readInt();
            int size = reader.readInt();
            if (position == -1) {
                throw new AssertionError();
            }
            assert size > 0;
            // Decoding through readMethodAt fills the cache, so the interval is read back from it
            // afterwards.
            readMethodAt(position, size, className);
            interval = resolved.get(className);
            assert interval != null;
        }

        ClassInfo clazz = interval.getMethod();
        // With legal set, only classes whose isAnnotation is true are returned; any other class
        // gives null, although it stays cached.
        if (legal) {
            if (!isAssignable(clazz)) {
                return null;
            }
        }

        return clazz;
    }

    @Nullable
    @Override
    public Command resolveMethod(ArrayDescriptor array) {
        ByteReader reader = getCursor();
        // Primitive arrays with more dimensions than groupCount have no table entry and yield
        // null.
        if (array.isPrimitiveElement()) {
            int rank = array.getDimensions();
            if (rank <= groupCount) {
                // Primitive arrays live in a fixed table indexed by rank and element sort
                int sort = array.getPrimitiveElement().getSort();
                // Each rank takes groupSize slots, and the element sort is rebased by 4. For
                // example, rank 2 with sort 5 gives relative = groupSize + 1, so the entry starts
                // (groupSize + 1) * slotSize bytes after listStart.
                int relative = (groupSize * (rank - 1)) + (sort - 4);
                int offset = listStart + relative * slotSize;
                assert offset <= listEnd - slotSize;
                reader.setPosition(offset);
                return readCommonHeader(reader);
            }
            return null;
        }

        else {
            // Other arrays are found by hash, where 0 means not found; the entry's value sits
            // valueOffset bytes past the returned offset.
            int offset = searchHashIndex(reader, array);
            if (offset == 0) {
                return null;
            }
            int address = offset + valueOffset;
            reader.setPosition(address);
            return readCommonHeader(reader);
        }
    }

    /**
     * Returns the cached interval with its member tables decoded. The class must already have been
     * resolved, since only resolution adds the cache entry.
     */
    private Interval intervalOf(ClassInfo clazz) {
        Interval interval = resolved.get(clazz.getName());
        assert interval != null;
        initInterval(interval);
        assert interval.isReady();
        return interval;
    }

    public MethodDescriptor[] getSuperClasses(ClassInfo clazz) {
        assert clazz.isClass();
        // For a class, this is the signature-record list decoded by initInterval, or the empty
        // array for a non-annotation class or an empty block.
        MethodDescriptor[] array = intervalOf(clazz).fields;
        assert array != null;
        return array;
    }

    public MethodDescriptor[] getInterfaces(ClassInfo type) {
        assert type.isInterface();
        // For an interface, this is the slot table built by initInterval, whose unused slots hold
        // one shared placeholder.
        MethodDescriptor[] array = intervalOf(type).extra;
        assert array != null;
        return array;
    }

    public int getSize(ClassInfo type) {
        assert type.isInterface();
        // This is the first length read from the interface's block in initInterval.
        return intervalOf(type).index;
    }

    @Override
    public byte[] getCode() {
        byte[] value = code;
        assert value != null;
        return value;
    }

    @Override
    public byte[][] getPages() {
        byte[][] value = pages;
        assert value != null;
        return value;
    }

    @Override
    public void linkElement(DispatchEntry slot) {
        // The owner's kind decides the entry's concrete type: a class owner requires a
        // FrameLayout, an interface owner requires a SelectorEntry, and any other kind is an
        // error.
        ClassInfo parent = slot.getOwner();
        Interval interval = intervalOf(parent);
        if (parent.getKind() == ClassInfo.Kind.CLASS) {
            FrameLayout top = (FrameLayout)slot;
            MethodDescriptor[] fields = interval.fields;
            assert fields != null;
            DispatchSymbol[] entries = new DispatchSymbol[fields.length];
            for (int i = 0; i < entries.length; i++) {
                MethodDescriptor assignment = fields[i];
                // Each descriptor is looked up only in its own owner class, with a strict search
                // and no superclass walk; a miss is an error rather than a null operand.
                ClassInfo supertype = resolveRequired(assignment.getOwner());
                DispatchSymbol resolved = resolveField(supertype, assignment, true);
                if (resolved == null) {
                    throw new AssertionError();
                }
                entries[i] = resolved;
            }
            top.operands = entries;
        } else if (parent.getKind() == ClassInfo.Kind.INTERFACE) {
            SelectorEntry top = (SelectorEntry)slot;
            // Interface entries take the slot count and slot table decoded for that interface.
            top.setSlot(interval.index);
            MethodDescriptor[] entries = interval.extra;
            assert entries != null;
            top.setEntries(entries);
        } else {
            throw new AssertionError();
        }
        slot.fixedIndex = true;
    }

    @Override
    public void visitMethod(ClassInfo method, Visitor visitor) {
        super.visitMethod(method, visitor);
        if (method.isClass()) {
            // Classes also have their decoded dispatch entries visited, which forces initInterval
            // through intervalOf.
            visitEntryArray(method, intervalOf(method).getMethodEntries(), visitor);
        }
    }

    // Lazily decodes the member tables of a class from its metadata block
    private void initInterval(Interval interval) {
        if (interval.isReady()) {
            return;
        }
        // The interval's second value is used as the byte length of the class's member block, and
        // zero means the block is empty.
        int position = interval.getAbsoluteStart();
        int size = interval.getAbsoluteEnd();
        ClassInfo method = interval.getMethod();
        if (size == 0) {
            if (method.isClass()) {
                interval.fields = EMPTY_FIELDS;
                interval.methods = EMPTY_CLASSES;
            } else {
                assert false;
            }
        } else {
            int offset = getBaseIndex();
            // Block positions are relative to getBaseIndex, and exactly size bytes are read.
            ByteReader reader = openCursor(offset + position, size);

            // Annotation-kind classes carry a signature-record list ahead of their dispatch table,
            // while annotation-kind interfaces carry a slot table instead.
            if (method.isAnnotation()) {
                if (method.isClass()) {
                    MethodDescriptor[] fields = new MethodDescriptor[readLength(reader)];
                    for (int i = 0; i < fields.length; i++) {
                        fields[i] = readSignatureRecord(reader);
                    }
                    interval.fields = fields;
                    readDispatchTable(interval, reader);
                } else {
                    assert method.isInterface();
                    // The layout is a length stored as index, then the slot table length, then one
                    // slot number for each declared field of the interface, in field order.
                    interval.index = readLength(reader);
                    MethodDescriptor[] slots = new MethodDescriptor[readLength(reader)];
                    DispatchSymbol[] entries = method.getFields();
                    for (int i = 0, s = entries.length; i < s; i++) {
                        int slot = readLength(reader);
                        // Slot numbers come from the block and must be below the table length, or
                        // the array store throws.
                        slots[slot] = entries[i].getOwner();
                    }
                    // Unused slots share a single empty descriptor
                    MethodDescriptor placeholder = null;
                    // For example, a table of length 4 with fields in slots 0 and 2 gets the same
                    // placeholder instance in slots 1 and 3; when there are no gaps, no
                    // placeholder is created.
                    for (int i = 0, s = slots.length; i < s; i++) {
                        if (slots[i] == null) {
                            if (placeholder == null) {
                                placeholder = new MethodDescriptor(method.getName(), new byte[0], new TypeDescriptor[0], null);
                            }
                            slots[i] = placeholder;
                        }
                    }
                    interval.extra = slots;
                }
            } else {
                assert method.isClass();
                interval.fields = EMPTY_FIELDS;
                readDispatchTable(interval, reader);
            }
        }
    }

    private void readDispatchTable(Interval interval, ByteReader reader) {
        ClassName owner = interval.getMethod().getName();
        // A length-prefixed list of method declarations, each decoded with the class name as its
        // owner.
        DispatchSymbol[] java = new DispatchSymbol[readLength(reader)];
        for (int k = 0; k < java.length; k++) {
            java[k] = readMethodDecl(reader, owner);
        }
        interval.methods = java;
    }

    @Override
    protected Command readCommonHeader(ByteReader reader) {
        // Only the int offset comes from the stream; the other Command arguments are fixed, and
        // the handle is the shared empty one.
        int offset = reader.readInt();
        Command command = new Command(emptyHandle, offset, 0, 0, 0, 65521);
        command.setHighOne();
        return command;
    }

    @Override
    public int getMajorVersion() {
        return majorVersion;
    }

    public void open(KernelMetadataProvider provider) {
        this.provider = provider;
        // The provider must be stored first because openCursor reads it. The header is read from
        // the first CHUNK_SIZE bytes, followed by a second read of the first baseIndex bytes for
        // the layout.
        ByteReader reader = openCursor(0, CHUNK_SIZE);
        readHeader(reader);
        reader = openReader(provider, 0, baseIndex);
        readLayout(reader);
    }

    private KernelMetadataProvider getProvider() {
        KernelMetadataProvider provider = this.provider;
        assert provider != null;
        return provider;
    }

    private boolean isAssignable(ClassInfo clazz) {
        if (clazz.isAnnotation()) {
            return true;
        } else {
            return false;
        }
    }

    private boolean isFinal(Symbol slot) {
        if (slot.isFinal()) {
            return true;
        } else {
            return false;
        }
    }

    private boolean isInitialized(Slot field) {
        if (field.hasInitializer()) {
            return field.isInitialized();
        } else {
            return true;
        }
    }

    @Override
    protected ByteReader openCursor(int offset, int length) {
        return openReader(getProvider(), offset, length);
    }

    private ByteReader openReader(KernelMetadataProvider provider, int offset, int length) {
        String message;
        // Reads exactly length bytes starting at offset into a new buffer, and both streams are
        // closed on every path.
        try (InputStream stream = provider.openInputStream(offset)) {
            byte[] buffer = new byte[length];
            try (DataInputStream reader = new DataInputStream(stream)) {
                reader.readFully(buffer);
            }
            return newCursor(buffer, 0);
        } catch (EOFException e) {
            message = "expected to read " + length + " bytes from offset " + offset;
        } catch (IOException e) {
            message = e.getMessage();
        }
        throw new DirectiveBuilder().add4(provider.toString() + " - " + message);
    }

    @Override
    public String getFormatName() {
        return getProvider().toString();
    }

    @Override
    public int getMinorVersion() {
        return minorVersion;
    }

    @Override
    public long getStartAddress() {
        return startAddress;
    }

    @Override
    public long getEndAddress() {
        return endAddress;
    }

    @Override
    @Nullable
    public DispatchSymbol resolveField(ClassInfo clazz, MethodDescriptor type, boolean strict) {

        // Looks first in the class's own members, and for classes also in the decoded dispatch
        // entries. Unless strict, it then follows getSuperClass until it finds a match or reaches
        // a class with no superclass, which gives null.
        for (;;) {

            DispatchSymbol match = clazz.findMethod(type);
            if (match != null) {
                return match;
            } else if (clazz.isClass()) {
                Interval methods = intervalOf(clazz);
                match = (DispatchSymbol)ClassInfo.getMemberIn(methods.getMethodEntries(), type);
                if (match != null) {
                    return match;
                }
            }

            if (strict) {
                return null;
            }

            ClassName supertype = clazz.getSuperClass();
            if (supertype == null) {
                return null;
            }
            // Each superclass must be present in the image, and resolveRequired asserts it.
            ClassInfo interval = resolveRequired(supertype);
            assert interval != null;
            clazz = interval;

        }

    }

    @Override
    public Quantity resolveHandle(byte[] data) {
        Segment[] blocks = this.blocks;
        assert blocks != null;
        // Matches by reference, not by content, so callers must pass the exact array stored by
        // readBlocks; any other array is an error.
        for (Segment block : blocks) {
            if (block.data == data) {
                return new IntValue(block.offset);
            }
        }
        throw new AssertionError();
    }

    /**
     * Pairs a pooled block array with the int offset read beside it in the preamble.
     */
    static class Segment {

        public final byte[] data;

        public final int offset;

        public Segment(byte[] data, int offset) {
            this.data = data;
            this.offset = offset;
        }

    }

}
