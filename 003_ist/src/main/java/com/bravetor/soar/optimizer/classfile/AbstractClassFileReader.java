/*
 * Decodes a binary, table-based format through a shared ByteReader. readStructure parses the
 * prologue (version check, format flag, entry id width, string table offset) and records where the
 * tables begin. readHeader then locates the class table, the paged field table and the method
 * table, and puts the byte-array data area right after them. Entry ids are offsets from
 * tableOffset: lookupEntry turns them into cached ArrayConstant or RefConstant values, and byte
 * arrays are read from the data area. readClassInfo decodes class records through the subclass
 * hooks readerAt and readPrefix, searchTable binary-searches the sorted tables, and the visit
 * methods walk every used slot. readStructure must run before readHeader, and readHeader before
 * any lookup, search or visit, because those steps set the offsets and the main reader that
 * everything else uses.
 */
package com.bravetor.soar.optimizer.classfile;

import LANVETO.c.b.b;

import com.fenreren.model.info.EntryPrefix;
import com.fenreren.util.ByteArrays;
import com.fenreren.util.NestedByteArrays;
import com.bravetor.soar.optimizer.OptimizerContext;
import com.bravetor.soar.optimizer.VerifyException;
import com.bravetor.soar.optimizer.classfile.constant.ArrayConstant;
import com.bravetor.soar.optimizer.classfile.constant.Constant;
import com.bravetor.soar.optimizer.classfile.constant.Descriptor;
import com.bravetor.soar.optimizer.classfile.constant.RefConstant;
import com.bravetor.soar.optimizer.classfile.constant.Signature;
import com.bravetor.soar.optimizer.classfile.constant.Tags;
import com.bravetor.soar.optimizer.classfile.constant.TypeRef;
import com.bravetor.soar.optimizer.encoding.MethodEncoder;
import com.bravetor.soar.optimizer.io.ByteReader;
import com.bravetor.util.ArrayTransformer;
import com.bravetor.util.IntKeyCache;
import com.bravetor.util.Transformer;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public abstract class AbstractClassFileReader {

    /**
     * Byte width of the trailing offset in a method table entry and the default width of a field
     * table slot. This and the fields below are static but not final, so changing one affects
     * every reader.
     */
    protected static int FIELD_OFFSET_SIZE = 4;
    /**
     * Bytes at the start of each class table entry before its entry list; visitClasses reads them
     * as two ints, an offset and the flags.
     */
    protected static int HEADER_SIZE = 8;
    /**
     * Width of one field table slot; each slot starts with an int that is -1 when the slot is
     * unused.
     */
    protected static int referenceSize = FIELD_OFFSET_SIZE;
    /**
     * Width of the leading index byte of a method table entry; ClassIndexTable skips it to reach
     * the entry id, and matches compares it.
     */
    protected static int prefixSize = 1;
    /**
     * Slots per field table page; a slot's page gives its class index and its position in the page
     * gives a tag from 4 to 4 + pageEntryCount - 1.
     */
    protected static int pageEntryCount = 8;

    /**
     * Binding tags read by readAttrKind; any other value throws AssertionError.
     */
    private static final int TAG_NONE = 0;
    private static final int TAG_SINGLE = 1;
    private static final int TAG_TYPED = 2;

    /**
     * Bits of the class flags byte decoded in readClassInfo.
     */
    private static final byte FLAG_CLASS = 1;
    private static final byte FLAG_WIDE = 2;
    private static final byte FLAG_EXTRA = 4;

    protected final OptimizerContext context;

    @b
    protected ByteReader reader;
    /**
     * Set to 2 or 4 by readPrologue; it selects how readIndex reads ids and enters both entry
     * sizes.
     */
    protected int entryIdSize;
    /**
     * HEADER_SIZE + entryIdSize, for example 10 when ids are 2 bytes.
     */
    protected int classEntrySize;
    protected int methodEntrySize;
    /**
     * Offset inside a method table entry where its trailing FIELD_OFFSET_SIZE bytes begin: the
     * index byte plus the entry id.
     */
    protected int baseOffset;
    /**
     * A positive value means the file has entries (hasEntries); it is also the base that
     * readClassAt adds to class record offsets.
     */
    protected int stringTableOffset;
    /**
     * Start of the byte-array data area; data ids are offsets from here.
     */
    protected int dataOffset;

    /**
     * Position just after the prologue; entry ids are relative to it, and offset 0 holds the class
     * count, so id 0 can serve as null.
     */
    protected int tableOffset;
    protected int classTableStart, classTableEnd;
    protected int fieldTableOffset; // number of field table pages
    protected int fieldTableStart;
    /**
     * End of the field table, which is also where the method table's count is read.
     */
    protected int methodTableEnd;
    protected int methodTableStart, methodTableEndOffset;

    /**
     * Decoded entries keyed by entry id, and transformed byte arrays keyed by data id; both are
     * sized by the context's cache size.
     */
    private final IntKeyCache<Constant> objectCache;
    private final IntKeyCache<byte[]> byteArrayCache;
    @b
    private ClassIndexTable classIndex;
    @b
    private MethodIndexTable methodIndex;

    public AbstractClassFileReader(OptimizerContext context) {
        this.context = context;
        objectCache = new IntKeyCache<Constant>(context.getCacheSize());
        byteArrayCache = new IntKeyCache<byte[]>(context.getCacheSize());
    }

    /**
     * Reads the table layout from the header.
     *
     * @param reader
     *            the reader to read the header from.
     */
    protected void readHeader(ByteReader reader) {
        // Stored as the main reader that readEntry compares against and that lookup, search and
        // visits seek.
        this.reader = reader;
        reader.seek(tableOffset);

        // Class table.
        char count = reader.readUnsignedShort();
        // Example: with 3 classes and 2-byte ids, classEntrySize is 10, so the class table ends 30
        // bytes after the count.
        classTableStart = reader.getPosition();
        classTableEnd = classTableStart + count * classEntrySize;
        // Go to field table.
        reader.seek(classTableEnd);
        // Page count of the field table; each page is pageEntryCount slots of referenceSize bytes,
        // so 2 pages with the defaults span 64 bytes.
        fieldTableOffset = reader.readUnsignedByte();
        fieldTableStart = reader.getPosition();
        methodTableEnd = reader.getPosition() + fieldTableOffset * pageEntryCount * referenceSize;
        // Go to method table.
        reader.seek(methodTableEnd);
        count = reader.readUnsignedShort();
        methodTableStart = reader.getPosition();
        // With 2-byte ids a method entry is 1 + 2 + 4 = 7 bytes, so 5 methods end 35 bytes after
        // the count.
        methodTableEndOffset = methodTableStart + count * methodEntrySize;
        // Data.
        dataOffset = methodTableEndOffset;

        classIndex = new ClassIndexTable(methodTableStart, methodTableEndOffset);
        methodIndex = new MethodIndexTable(classTableStart, classTableEnd);
    }

    /**
     * Expects the reader to be at the start of the file; tableOffset becomes the position where
     * readHeader later reads the class count.
     */
    protected final void readStructure(ByteReader b) {
        readPrologue(b);
        // Start of class table.
        tableOffset = b.getPosition();
    }

    /**
     * Field order is an int version, a boolean flag byte, an id-width byte and an int string table
     * offset. With 4-byte ids: classEntrySize 12, baseOffset 5, methodEntrySize 9.
     */
    protected void readPrologue(ByteReader b) {
        // Version.
        checkVersion(b.readInt());
        checkFlags(b);
        // Entry ids are 2 or 4 bytes.
        entryIdSize = b.readUnsignedByte();
        stringTableOffset = b.readInt();
        // Total class entry size.
        classEntrySize = HEADER_SIZE + entryIdSize;
        baseOffset = prefixSize + entryIdSize;
        methodEntrySize = baseOffset + FIELD_OFFSET_SIZE;
    }

    /**
     * Only 0 gives false. Any other value gives true when assertions are off and fails the
     * assertion when they are on.
     */
    protected boolean readBoolean(ByteReader b) {
        int value = b.readUnsignedByte();
        if (value == 0) {
            return false;
        } else {
            assert value == 1;
            return true;
        }
    }

    /**
     * Reads an array of bytes.
     *
     * @param b
     *            the reader.
     * @return the array of bytes.
     */
    protected byte[] readBytes(ByteReader b) {
        // A negative decoded length makes the array allocation throw NegativeArraySizeException.
        byte[] bytes = new byte[readLength(b)];
        b.readFully(bytes);
        return bytes;
    }

    /**
     * Reads a <code>String</code> as a bytes array.
     *
     * @param b
     *            the reader.
     * @return the <code>String</code>.
     */
    protected String readString(ByteReader b) {
        final byte[] bytes = readBytes(b);
        try {
            // The JVM always supports UTF-8, so the catch is not expected to run.
            return new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Reads an optional array of bytes: an array of bytes containing a length followed by the bytes.
     *
     * @param b
     *            the reader.
     * @return a table containing the read bytes. <code>null</code> if the read length is zero.
     */
    @b
    protected byte[] readOptionalBytes(ByteReader b) {
        // A zero length gives null, not an empty array, and consumes only the length.
        int length = readLength(b);
        switch (length) {
        case 0:
            return null;
        default: {
            byte[] array = new byte[length];
            b.readFully(array);
            return array;
        }
        }
    }

    /**
     * Reads a length: a value that denotes an array size.
     *
     * @param b
     *            the reader.
     * @return the read length.
     */
    protected int readLength(ByteReader b) {
        // The length comes from MethodEntry-independent MethodEncoder.frameSlotAt as a long; only
        // the assertion checks its range, and with assertions off the cast keeps the low 32 bits.
        long length = MethodEncoder.frameSlotAt(b);
        assert length >= Integer.MIN_VALUE && length <= Integer.MAX_VALUE;
        return (int) length;
    }

    protected ByteReader getReader() {
        // The assertion catches use before readHeader has stored the main reader.
        ByteReader localReader = reader;
        assert localReader != null;
        return localReader;
    }

    public abstract String getName();

    // ---- Verification ------------------------------------------------------

    protected void checkVersion(int actual) {
        // A mismatch throws VerifyException carrying the reader name, the value read and the
        // expected value.
        int expected = 241692117;
        if (actual != expected) {
            throw new VerifyException().invalidVersion(getName(), actual, expected);
        }
    }

    protected void checkFlags(ByteReader b) {
        // Reads one boolean byte, which must equal the context's format flag.
        boolean actual = readBoolean(b);
        boolean expected = context.getFormatFlag();
        if (actual != expected) {
            throw new VerifyException().invalidFlag(getName(), actual, expected);
        }
    }

    // ---- Entries and arrays ------------------------------------------------

    @b
    protected Constant readEntry(ByteReader b) {
        // Read the ID.
        int id = readIndex(b);

        // true for the main file.
        boolean isMainFile = b == reader;
        Constant entry;

        // We don't want to move the main reader when reading an entry: this is a
        // stateless operation.
        if (isMainFile) {
            // lookupEntry seeks the main reader elsewhere, so when b is that reader its position
            // is restored and the caller goes on reading after the id. Another reader is not moved
            // by the lookup.
            int saved = b.getPosition();
            entry = lookupEntry(id);
            b.seek(saved);
        } else {
            entry = lookupEntry(id);
        }
        return entry;
    }

    /**
     * Reads the entry at the given offset relative to the start of the class table (main file only).
     *
     * @param id
     *            the offset.
     * @return the entry.
     */
    @b
    protected Constant lookupEntry(int id) {
        // No entries?
        assert hasEntries();

        // Zero is null.
        if (id == 0) {
            // A null entry is returned without touching the cache or the reader.
            return null;
        }

        // Cached?
        Constant entry = objectCache.get(id);
        if (entry != null) {
            return entry;
        }

        // Read the entry.
        ByteReader b = getReader();
        // The region of start picks the kind: class table, then field table up to methodTableEnd,
        // then method table.
        int start = tableOffset + id;
        if (start < classTableEnd) {
            // Class entry.
            assert start >= classTableStart;
            // Skip header.
            b.seek(start + HEADER_SIZE);
            byte[][] entries = readEntries(b);
            entry = new ArrayConstant(entries);
        } else if (start < methodTableEnd) {
            // Field table entry.
            b.seek(start);
            // Unused slots hold -1.
            int flags = b.readInt();
            assert flags != -1;
            // Find the corresponding entry in the field table.
            assert start >= fieldTableStart;
            // Example with 4-byte slots and 8-slot pages: start = fieldTableStart + 44 gives index
            // 11, class index 11 / 8 + 1 = 2 and tag 11 % 8 + 4 = 7.
            int offset = start - fieldTableStart;
            assert offset % referenceSize == 0;
            int index = offset / referenceSize;
            // Compute the class index from table index.
            int classIndex = index / pageEntryCount + 1;
            // Compute the tag from the position in the table page.
            int tag = index % pageEntryCount + 4;
            entry = new RefConstant(Tags.forTag(tag), classIndex);
        } else {
            // Method table entry.
            b.seek(start);
            assert start >= methodTableStart && start < methodTableEndOffset;
            // A method table entry is its index byte followed by the entry id of its owning class,
            // which readEntry resolves; because b is the main reader, its position is kept across
            // that lookup.
            int offset = b.readUnsignedByte();
            ArrayConstant arr = (ArrayConstant) readEntry(b);
            assert arr != null;
            entry = new RefConstant(arr, offset);
        }

        // Cache the entry and return it.
        objectCache.put(id, entry);
        return entry;
    }

    /**
     * Reads an entry index.
     *
     * @param b
     *            the reader.
     * @return the read index.
     */
    private int readIndex(ByteReader b) {
        int id;
        // With 4-byte ids the value is read as a signed int, so values of 2^31 or more come out
        // negative.
        if (entryIdSize == 2) {
            id = b.readUnsignedShort();
        } else {
            assert entryIdSize == 4;
            id = b.readInt();
        }
        return id;
    }

    /**
     * Reads an array of entries.
     *
     * @param b
     *            the reader.
     * @return the array of entries.
     */
    private byte[][] readEntries(ByteReader b) {
        return readArrays(b, true);
    }

    /**
     * Reads a zero-terminated list of data ids. When b is the main reader, readBytesAt leaves it
     * just after each array, so the next id comes from the data area and the list chains through
     * it; the first id read then ends up as the last element after the reversal. Example: ids read
     * A, B, C give [C, B, A].
     */
    protected byte[][] readArrays(ByteReader b, boolean cache) {
        ArrayList<byte[]> entries = new ArrayList<byte[]>();
        int id;
        while ((id = readIndex(b)) != 0) {
            entries.add(readBytesAt(id, cache));
        }
        int size = entries.size();
        // Reverse entry order.
        byte[][] array = new byte[size][];
        for (int i = 0, j = size - 1; i < size; i++, j--) {
            array[i] = entries.get(j);
        }
        return array;
    }

    /**
     * Reads a bytes array entry. Loads the entry.
     *
     * @param b
     *            the reader.
     * @return the bytes entry.
     */
    private byte[] readBytesEntry(ByteReader b) {
        return readBytesAt(b, true);
    }

    /**
     * Reads one id and its bytes, then expects the main reader to sit on a zero id, a chain of a
     * single array.
     */
    private byte[] readBytesAt(ByteReader b, boolean cache) {
        byte[] bytes = readBytesAt(readIndex(b), cache);
        assert readIndex(getReader()) == 0; // Implicit end marker.
        return bytes;
    }

    /**
     * Reads a bytes entry without using the cache.
     *
     * @param b
     *            the reader.
     * @return the bytes entry.
     */
    protected byte[] readBytesNoCache(ByteReader b) {
        // With cache off, the bytes are returned as stored, without the context transformer.
        return readBytesAt(readIndex(b), false);
    }

    private byte[] readBytesAt(int id, boolean cache) {
        Transformer cp = context.getTransformer();
        ByteReader b = getReader();
        // Always moves the main reader, whichever reader supplied the id.
        b.seek(dataOffset + id);
        byte[] bytes;
        // Is bytes array cached?
        if (cache && (bytes = byteArrayCache.get(id)) != null) {
            int length = readLength(b);
            // The cached array was transformed, so the transformer must keep the stored length.
            assert length == bytes.length;
            b.seek(b.getPosition() + length);
        } else {
            bytes = readBytes(b);
            if (cache) {
                // Only cached reads are transformed, and the context's transformer must be an
                // ArrayTransformer or the cast throws ClassCastException.
                bytes = (byte[]) ((ArrayTransformer) cp).transform(bytes);
                byteArrayCache.put(id, bytes);
            }
        }
        return bytes;
    }

    protected ClassInfo readClassAt(int offset, int flags, ArrayConstant klass) {
        // Record offsets are relative to getEntryOffset; the class flags are passed as readerAt's
        // second argument.
        int entryOffset = getEntryOffset() + offset;
        ByteReader b = readerAt(entryOffset, flags);
        return readClassInfo(b, klass);
    }

    // ---- Class info -------------------------------------------------------

    /**
     * Reads a class entry info. The reader must be positioned right after the class entry header.
     *
     * @param b
     *            the reader.
     * @param klass
     *            the class array constant.
     * @return the class info.
     */
    protected ClassInfo readClassInfo(ByteReader b, ArrayConstant klass) {
        // Record order is: prefix, flags byte, 2-byte id, parent entry, then counted lists of
        // interfaces, method refs, field refs, methods and attributes, and last an optional byte
        // array.
        EntryPrefix prefix = readPrefix(b);
        // Read the flags: class, interface, wide, etc.
        int flags = b.readUnsignedByte();
        // Example: flags 5 sets FLAG_CLASS and FLAG_EXTRA, giving kind CLASS, wide false and
        // hasExtra true.
        ClassInfo.Kind kind = (flags & FLAG_CLASS) != 0 ? ClassInfo.Kind.CLASS : ClassInfo.Kind.INTERFACE;
        boolean wide = (flags & FLAG_WIDE) != 0;
        // Read class id.
        int id = readId(b);
        // Parent class.
        ArrayConstant parent = (ArrayConstant) readEntry(b);
        // Interfaces.
        int length = readLength(b);
        ArrayConstant[] interfaces = new ArrayConstant[length];
        for (int i = 0; i < length; i++) {
            interfaces[i] = (ArrayConstant) readEntry(b);
            assert interfaces[i] != null;
        }
        // Method references.
        length = readLength(b);
        MethodEntry[] methodRefs = new MethodEntry[length];
        for (int i = 0; i < length; i++) {
            methodRefs[i] = readMethodEntry(b, klass);
        }
        // Field references.
        length = readLength(b);
        FieldEntry[] fieldRefs = new FieldEntry[length];
        for (int i = 0; i < length; i++) {
            fieldRefs[i] = readFieldEntry(b, klass);
        }
        // Methods.
        length = readLength(b);
        MethodInfo[] methods = new MethodInfo[length];
        for (int i = 0; i < length; i++) {
            methods[i] = readMethodInfo(b, klass);
        }
        // Attributes.
        length = readLength(b);
        AttributeInfo[] attributes = new AttributeInfo[length];
        for (int i = 0; i < length; i++) {
            attributes[i] = readAttribute(b, klass);
        }
        boolean hasExtra = (flags & FLAG_EXTRA) != 0;
        // The optional bytes are read whatever hasExtra says; a zero length gives null.
        byte[] extra = readOptionalBytes(b);
        return new ClassInfo(prefix, kind, klass, id, parent, interfaces, methods, attributes, methodRefs, fieldRefs,
                wide, hasExtra, extra);
    }

    // ---- Method ref --------------------------------------------------------

    private MethodEntry readMethodEntry(ByteReader b, ArrayConstant klass) {
        return readMethodRef(b, klass);
    }

    // ---- Field info --------------------------------------------------------

    private FieldEntry readFieldEntry(ByteReader b, ArrayConstant klass) {
        // A field ref is a prefix followed by the same layout as a method ref.
        EntryPrefix prefix = readPrefix(b);
        MethodEntry m = readMethodRef(b, klass);
        return new FieldEntry(m, prefix);
    }

    private MethodEntry readMethodRef(ByteReader b, ArrayConstant klass) {
        // Layout: a one-array name chain (cached and transformed), a return type tag and a 2-byte
        // member offset.
        byte[] name = readBytesEntry(b);
        TypeRef ret = readTypeRef(b);
        assert ret != null; // Non-null for method refs.
        Signature d = new Signature(klass, name, ret);
        int methodOffset = readId(b);
        return new MethodEntry(d, methodOffset);
    }

    // ---- Method info -------------------------------------------------------

    @b
    private TypeRef readTypeRef(ByteReader b) {
        // Read the tag.
        int tag = b.readUnsignedByte();
        // Tag 12 means no type, tag 3 is followed by an entry id, and tags 4 to 11 map directly
        // through Tags.forTag.
        if (tag == 12) {
            // No type.
            return null;
        }
        // Entry?
        boolean isEntry = tag == 3;
        assert tag >= 4 && tag <= 11 || isEntry;
        TypeRef type;
        if (isEntry) {
            // Read the referenced entry.
            Constant entry = readEntry(b);
            assert entry != null;
            // The resolved entry is passed through resolveType, which returns it unchanged here.
            type = resolveType(entry);
        } else {
            type = Tags.forTag(tag);
        }
        return type;
    }

    /**
     * A hook that classes in this package can override to map a referenced entry to another type.
     */
    TypeRef resolveType(TypeRef entry) {
        return entry;
    }

    protected MethodInfo readMethodInfo(ByteReader b, ArrayConstant klass) {
        // Layout: prefix, name, argument types, result type (which may be absent), 2-byte offset,
        // binding, a counted list of handler class refs and an optional extra block.
        EntryPrefix prefix = readPrefix(b);
        byte[] name = readBytesEntry(b);
        TypeRef[] args = readTypeRefs(b);
        TypeRef result = readTypeRef(b);
        Descriptor desc = new Descriptor(klass, name, args, result);
        int methodOffset = readId(b);
        AttributeInfo.Binding ownerKind = readAttrKind(b);
        int length = readLength(b);
        ArrayConstant[] handlers = new ArrayConstant[length];
        for (int i = 0; i < length; i++) {
            handlers[i] = readDescriptorRef(b);
        }
        MethodInfo.Extra extra = null;
        // The extra block is a boolean and then a tag: 0 gives Extra(0, null), 1 reads a class ref
        // for Extra(1, ...), and 2 gives the shared instance. With assertions off, any other tag
        // also gives the shared instance.
        if (readBoolean(b)) {
            int tag = b.readUnsignedByte();
            if (tag == 0) {
                extra = new MethodInfo.Extra(0, null);
            } else if (tag == 1) {
                ArrayConstant search = readDescriptorRef(b);
                extra = new MethodInfo.Extra(1, search);
            } else {
                assert tag == 2;
                extra = MethodInfo.Extra.SHARED;
            }
        }
        return new MethodInfo(desc, methodOffset, prefix, handlers, ownerKind, extra);
    }

    private TypeRef[] readTypeRefs(ByteReader b) {
        // The count is one unsigned byte, so at most 255 types are read.
        int count = b.readUnsignedByte();
        TypeRef[] refs = new TypeRef[count];
        for (int i = 0; i < count; i++) {
            // Can't be null in this context.
            TypeRef type = readTypeRef(b);
            assert type != null;
            refs[i] = type;
        }
        return refs;
    }

    // ---- Raw attributes ----------------------------------------------------

    protected AttributeInfo readAttribute(ByteReader b, ArrayConstant klass) {
        // Same layout as readMethodInfo up to the binding, without handlers or an extra block.
        EntryPrefix prefix = readPrefix(b);
        byte[] name = readBytesEntry(b);
        TypeRef[] args = readTypeRefs(b);
        TypeRef result = readTypeRef(b);
        Descriptor desc = new Descriptor(klass, name, args, result);
        int offset = readId(b);
        AttributeInfo.Binding kind = readAttrKind(b);
        return new AttributeInfo(desc, offset, prefix, kind);
    }

    private AttributeInfo.Binding readAttrKind(ByteReader b) throws AssertionError {
        AttributeInfo.Binding kind;
        int tag = b.readUnsignedByte();
        switch (tag) {
        case TAG_NONE:
            kind = AttributeInfo.Empty.INSTANCE;
            break;
        case TAG_SINGLE:
            kind = AttributeInfo.Single.INSTANCE;
            break;
        case TAG_TYPED: {
            int pool = b.readUnsignedByte();
            Descriptor desc = readDescriptor(b);
            kind = new AttributeInfo.Typed(pool, desc);
            break;
        }
        default:
            // Thrown unconditionally, so an unknown tag fails even when assertions are off.
            throw new AssertionError();
        }
        return kind;
    }

    protected Descriptor readDescriptor(ByteReader b) {
        // Unlike method and attribute records, the owner class is read from the stream instead of
        // being passed in.
        ArrayConstant klass = readDescriptorRef(b);
        byte[] name = readBytesEntry(b);
        TypeRef[] args = readTypeRefs(b);
        TypeRef result = readTypeRef(b);
        Descriptor desc = new Descriptor(klass, name, args, result);
        return desc;
    }

    public ArrayConstant readDescriptorRef(ByteReader b) {
        // An entry that is not an ArrayConstant makes the cast throw ClassCastException.
        ArrayConstant entry = (ArrayConstant) readEntry(b);
        assert entry != null;
        return entry;
    }

    private int readId(ByteReader b) {
        // Always 2 bytes, whatever entryIdSize is.
        return b.readUnsignedShort();
    }

    protected abstract EntryPrefix readPrefix(ByteReader b);

    // ---- Accessors ---------------------------------------------------------

    protected boolean hasEntries() {
        return stringTableOffset > 0;
    }

    protected int getEntryOffset() {
        return stringTableOffset;
    }

    protected abstract ByteReader readerAt(int offset, int length);

    protected ByteReader newReader(final byte[] array, int length) {
        // The byte order comes from the context's target.
        ByteReader reader = new ByteReader(array, length, context.getTarget().byteOrder);
        return reader;
    }

    // ---- Search ------------------------------------------------------------

    protected int searchMethod(ByteReader b, ArrayConstant method) {
        assert methodIndex != null;
        return searchTable(b, methodIndex, method);
    }

    protected int searchClass(ByteReader b, RefConstant method) {
        assert classIndex != null;
        return searchTable(b, classIndex, method);
    }

    private int searchTable(ByteReader b, SearchTable table, Constant method) {
        // Binary search over fixed-size entries sorted by their key, the last name part. It
        // returns the entry's absolute position, or 0 when nothing matches.
        int entrySize = table.getEntrySize();
        byte[] methodBytes = table.getKey(method);
        // Perform a binary search of the method array known position.
        int start = table.getStart();
        int low = 0;
        // high is the entry count, for example 35 / 7 = 5 method entries, with low 0 and the first
        // middle 2.
        int high = (table.getEnd() - start) / entrySize;
        assert (table.getEnd() - start) % entrySize == 0;
        while (low < high) {
            int middle = low + (high - low) / 2;
            int offset = start + middle * entrySize;
            b.seek(offset);
            // The key position comes from the table, and the stored bytes are compared raw because
            // readBytesNoCache skips the transformer.
            int current = table.readKeyOffset(b);
            b.seek(current);
            boolean found = false;
            int delta = ByteArrays.compare(methodBytes, readBytesNoCache(b));
            if (delta == 0) {
                found = true;
            } else if (delta < 0) {
                high = middle;
            } else {
                low = middle + 1;
            }
            if (found) {
                // An equal key only lands inside a run of entries sharing the last part; findMatch
                // then checks the full parts and the table-specific match.
                return findMatch(b, table, method, offset, current);
            }
        }
        return 0;
    }

    private int findMatch(ByteReader b, SearchTable table, Constant method, int offset, int current) {
        int entrySize = table.getEntrySize();
        byte[][] methodNames = table.getKeyParts(method);
        byte[] methodBytes = table.getKey(method);

        // Scan the neighbouring items with the same key, first downwards, then upwards.
        // Decreasing search.
        int start = table.getStart();
        // Scans downward from the hit and stops at the first entry whose key differs, because
        // sorting keeps equal keys next to each other.
        for (int position = offset; position >= start; position -= entrySize) {
            b.seek(position);
            b.seek(table.readKeyOffset(b));
            byte[][] currentMethodNames = readArrays(b, false);
            // Back to the table item.
            b.seek(position);
            if (NestedByteArrays.equals(currentMethodNames, methodNames) && table.matches(b, method)) {
                // Found.
                return position;
            }
            if (!ByteArrays.equals(methodBytes, currentMethodNames[currentMethodNames.length - 1])) {
                break;
            }
        }
        // Increasing search.
        int end = table.getEnd();
        // Scans upward from the hit itself, so that entry is checked a second time.
        for (int position = offset; position < end; position += entrySize) {
            b.seek(position);
            b.seek(table.readKeyOffset(b));
            byte[][] currentMethodNames = readArrays(b, false);
            // Back to the table item.
            b.seek(position);
            if (NestedByteArrays.equals(currentMethodNames, methodNames) && table.matches(b, method)) {
                // Found.
                return position;
            }
            if (!ByteArrays.equals(methodBytes, currentMethodNames[currentMethodNames.length - 1])) {
                break;
            }
        }
        return 0;
    }

    public void visitClasses(Visitor visitor, boolean wide) {
        ByteReader b = getReader();
        int tableStart = classTableStart;
        int tableEnd = classTableEnd;
        // Each class entry starts with an int offset, where -1 marks an unused slot, and an int of
        // flags.
        for (int i = tableStart; i < tableEnd; i += classEntrySize) {
            b.seek(i);
            int offset = b.readInt();
            int flags = b.readInt();
            if (offset != -1) {
                ArrayConstant klass = (ArrayConstant) lookupEntry(i - tableOffset);
                assert klass != null;
                ClassInfo cl = readClassAt(offset, flags, klass);
                visitor.visitClass(cl);
                // When wide is set, the class's members are visited right after the class.
                if (wide) {
                    visitClass(cl, visitor);
                }
            }
        }
    }

    public void visitAll(Visitor visitor) {
        // Visits every used field table slot first, then every used method table entry.
        visitRefs(fieldTableStart, methodTableEnd, referenceSize, visitor);
        visitRefs(methodTableStart, methodTableEndOffset, methodEntrySize, visitor);
    }

    public void visitClass(ClassInfo cl, Visitor visitor) {
        // Visits methods, attributes and method refs, in that order.
        visitMembers(cl, cl.getMethods(), visitor);
        visitMembers(cl, cl.getAttributes(), visitor);
        visitMembers(cl, cl.getMethodRefs(), visitor);
    }

    public void visitMembers(ClassInfo cl, AttributeInfo[] attributes, Visitor visitor) {
        for (AttributeInfo attribute : attributes) {
            visitor.visitAttribute(attribute);
        }
    }

    public void visitMembers(ClassInfo cl, MethodEntry[] methods, Visitor visitor) {
        for (MethodEntry method : methods) {
            visitor.visitMethodEntry(method);
        }
    }

    protected void visitRefs(int tableStart, int tableEnd, int refSize, Visitor visitor) {
        ByteReader b = getReader();
        // A leading int of -1 marks an empty slot; every other slot is decoded by lookupEntry from
        // its id relative to tableOffset.
        for (int i = tableStart; i < tableEnd; i += refSize) {
            b.seek(i);
            if (b.readInt() != -1) {
                RefConstant ref = (RefConstant) lookupEntry(i - tableOffset);
                assert ref != null;
                visitor.visitRef(ref);
            }
        }
    }

    /**
     * Searches the class table, where each entry's key is its own name chain.
     */
    class MethodIndexTable extends SearchTable {

        public MethodIndexTable(int start, int end) {
            super(start, end);
        }

        /**
         * Returns the size of a class table entry.
         */
        @Override
        public int getEntrySize() {
            return classEntrySize;
        }

        @Override
        public int readKeyOffset(ByteReader b) {
            // The key chain starts right after the entry header.
            return b.getPosition() + HEADER_SIZE;
        }

        @Override
        public byte[] getKey(Constant method) {
            return ((ArrayConstant) method).getLastPart();
        }

        @Override
        public byte[][] getKeyParts(Constant method) {
            return ((ArrayConstant) method).getParts();
        }

        @Override
        public boolean matches(ByteReader b, Constant method) {
            // Equal name parts are enough, so the first entry found with equal parts is accepted.
            return true;
        }

    }

    /**
     * Searches the method table, where each entry's key is the name chain of its owning class and
     * the index byte tells entries apart.
     */
    class ClassIndexTable extends SearchTable {

        public ClassIndexTable(int start, int end) {
            super(start, end);
        }

        /**
         * Returns the size of a method table entry.
         */
        @Override
        public int getEntrySize() {
            return methodEntrySize;
        }

        @Override
        public int readKeyOffset(ByteReader b) {
            // Skips the index byte, reads the owning class's entry id and points past that class
            // entry's header, where its name chain starts.
            int relOffset = b.getPosition();
            b.seek(relOffset + prefixSize);
            int entryOffset = readIndex(b);
            int methodOffset = tableOffset + entryOffset;
            assert methodOffset >= classTableStart && methodOffset < classTableEnd;
            // Skip the class entry header.
            return methodOffset + HEADER_SIZE;
        }

        @Override
        public byte[] getKey(Constant constant) {
            return ((RefConstant) constant).getOwner().getLastPart();
        }

        @Override
        public byte[][] getKeyParts(Constant constant) {
            return ((RefConstant) constant).getOwner().getParts();
        }

        @Override
        public boolean matches(ByteReader b, Constant constant) {
            // Reads the index byte at the entry start and compares it with the ref's index.
            int entryOffset = b.readUnsignedByte();
            return ((RefConstant) constant).getIndex() == entryOffset;
        }

    }

    /**
     * start and end are absolute reader positions, and end - start must be a multiple of the entry
     * size.
     */
    static abstract class SearchTable {

        private final int start, end;

        public SearchTable(int start, int end) {
            this.start = start;
            this.end = end;
        }

        /**
         * Returns the size of an entry.
         */
        public abstract int getEntrySize();

        /**
         * Called with the reader at the entry start; returns where the key's id chain begins.
         */
        public abstract int readKeyOffset(ByteReader b);

        public abstract byte[] getKey(Constant method);

        public abstract byte[][] getKeyParts(Constant method);

        /**
         * Called with the reader at the entry start, after the name parts have matched.
         */
        public abstract boolean matches(ByteReader b, Constant method);

        /**
         * The index start position.
         */
        public int getStart() {
            return start;
        }

        /**
         * The index end position.
         */
        public int getEnd() {
            return end;
        }

    }

    /**
     * Receives the classes, members and refs found by visitClasses, visitClass and visitAll.
     */
    public interface Visitor {

        void visitClass(ClassInfo cl);

        void visitAttribute(AttributeInfo attribute);

        void visitMethodEntry(MethodEntry ref);

        void visitRef(RefConstant klass);

    }

}
