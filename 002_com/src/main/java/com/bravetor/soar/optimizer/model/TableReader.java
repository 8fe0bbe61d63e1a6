/*
 * Decodes a binary class table with a preamble, fixed-size class records, primitive array slots,
 * array records and a pool of length-prefixed byte strings after them. readHeader must run before
 * readLayout, which sets the section bounds and makes its reader the shared cursor. After that,
 * reference ids are turned into ClassName or ArrayDescriptor objects and cached by id, and name
 * strings are interned through the environment's pool. Class bodies are read on separate cursors
 * from openCursor, and subclasses supply the format name, each entry's common header and how
 * cursors open. Lookups binary-search the records by simple name, and visitors walk the records,
 * the array entries and each class's members.
 */
package com.bravetor.soar.optimizer.model;

import LANVETO.lang.annotation.Nullable;

import com.fenreren.e.tree.Command;
import com.fenreren.util.ByteArrays;
import com.fenreren.util.ByteMatrix;
import com.bravetor.soar.optimizer.AbstractElfGenerator;
import com.bravetor.soar.optimizer.DirectiveBuilder;
import com.bravetor.soar.optimizer.codec.ByteReader;
import com.bravetor.soar.optimizer.codegen2.MethodCompiler;
import com.bravetor.soar.optimizer.descriptor.ArrayDescriptor;
import com.bravetor.soar.optimizer.descriptor.ClassName;
import com.bravetor.soar.optimizer.descriptor.FieldDescriptor;
import com.bravetor.soar.optimizer.descriptor.MethodDescriptor;
import com.bravetor.soar.optimizer.descriptor.PrimitiveDescriptor;
import com.bravetor.soar.optimizer.descriptor.ReferenceDescriptor;
import com.bravetor.soar.optimizer.descriptor.TypeDescriptor;
import com.bravetor.symbol.ByteSymbolConverter;
import com.bravetor.symbol.IntKeyMap;
import com.bravetor.symbol.SymbolConverter;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public abstract class TableReader {
	private static final int TAG_NULL = 0;
	private static final int TAG_SINGLE = 1;
	private static final int TAG_MULTI = 2;

	private static final byte FLAG_SIMPLE = 1;
	private static final byte FLAG_ARRAY = 2;
	/**
	 * FLAG_FLOAT (4) is also used as the lowest primitive type id, in resolveReference and
	 * readTypeDescriptor.
	 */
	private static final byte FLAG_FLOAT = 4;
	
	/**
	 * Sizes in bytes, static and mutable, so every reader shares them; slotSize copies refSize
	 * once at class initialization, so a later change to refSize does not reach it.
	 */
	protected static int refSize = 4;
	protected static int prefixSize = 8;
	protected static int slotSize = refSize;
	protected static int lengthSize = 1;
	protected static int groupSize = 8;
	
	protected final AbstractElfGenerator environment;
	/**
	 * Shared reader over the whole table, set by readLayout; resolveReference and loadBytesAt move
	 * its position, so code reading from it must save and restore the position.
	 */
	protected @Nullable ByteReader cursor;
	/**
	 * Width in bytes of a reference id, 2 or 4, taken from the preamble.
	 */
	protected int refWidth;
	/**
	 * recordSize = prefixSize + refWidth, e.g. 8 + 4 = 12; hashRecordSize = lengthSize + refWidth
	 * + refSize, e.g. 1 + 4 + 4 = 9.
	 */
	protected int recordSize;
	protected int hashRecordSize;
	protected int valueOffset;
	/**
	 * Added to each class body offset in readMethodAt; hasEntries treats a value above 0 as a
	 * table with entries.
	 */
	protected int baseIndex;
	/**
	 * Start of the byte pool; loadBytesAt adds each pool reference to it.
	 */
	protected int currentEnd;
	/**
	 * Position just after the preamble; every reference id is a byte offset from here, and id 0
	 * means no reference.
	 */
	protected int baseOffset;
	protected int dataStart;
	protected int dataEnd;
	protected int groupCount;
	protected int listStart;
	protected int listEnd;
	protected int hashStart;
	protected int hashEnd;
	
	/**
	 * Resolved descriptors keyed by reference id, so each record is decoded only once.
	 */
	private final IntKeyMap<ReferenceDescriptor> objectCache;
	/**
	 * Interned pool strings keyed by pool reference, filled only when loadBytesAt runs with
	 * withData set.
	 */
	private final IntKeyMap<byte[]> byteCache;
	private @Nullable HashLookup hashLookup;
	private @Nullable DataLookup dataLookup;
	
	public TableReader(AbstractElfGenerator environment) {
		this.environment = environment;
		this.objectCache = new IntKeyMap<ReferenceDescriptor>(environment.getHashSize());
		this.byteCache = new IntKeyMap<byte[]>(environment.getHashSize());
	}
	
	public abstract String getFormatName();
	
	// Reads the three table sections: class records, primitive array slots and array records.
	protected void readLayout(ByteReader reader) {
        // Becomes the shared cursor for every later lookup; readHeader must already have set
        // baseOffset and the record sizes.
        cursor = reader;
        reader.setPosition(baseOffset);
        char recordCount = reader.readChar();
        dataStart = reader.position();
        // recordCount is an unsigned 16-bit char; e.g. 3 records of 12 bytes give dataEnd =
        // dataStart + 36.
        dataEnd = dataStart + (recordCount * recordSize);
        reader.setPosition(dataEnd);
        groupCount = reader.readUnsignedByte();
        listStart = reader.position();
        // Each group holds groupSize (8) slots of slotSize (4) bytes, so one group adds 32 bytes.
        listEnd = listStart + (groupCount * groupSize) * slotSize;
        reader.setPosition(listEnd);
        char hashCount = reader.readChar();
        hashStart = reader.position();
        hashEnd = hashStart + (hashCount * hashRecordSize);
        // The byte pool begins right after the array records, and pool references count from here.
        currentEnd = hashEnd;
        hashLookup = new HashLookup(hashStart, hashEnd);
        dataLookup = new DataLookup(dataStart, dataEnd);
	}
	
	protected final void readHeader(ByteReader reader) {
        readPreamble(reader);
        // Set only after the preamble, so reference ids count from the first byte of the layout.
        baseOffset = reader.position();
	}
	
	protected void readPreamble(ByteReader reader) {
        int magic = reader.readInt();
        checkMagic(magic);
        checkFlags(reader);
        refWidth = reader.readUnsignedByte();
        baseIndex = reader.readInt();
        recordSize = prefixSize + refWidth;
        valueOffset = lengthSize + refWidth;
        hashRecordSize = valueOffset + refSize;
	}
	
	protected boolean readBoolean(ByteReader reader) {
		// Only 0 and 1 are expected; with assertions off any other value reads as true.
		int value = reader.readUnsignedByte();
		if (value == 0)
			return false;
		assert value == 1;
		return true;
	}

	protected byte[] readBytes(ByteReader reader) {
		int length = readLength(reader);
		byte[] elements = new byte[length];
		reader.readBytes(elements);
		return elements;
	}
	
	protected String readString(ByteReader reader) {
		byte[] data = readBytes(reader);
		try {
			// UTF-8 is a charset every Java platform must support, so the catch is not reached in
			// practice.
			return new String(data, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new AssertionError(e);
		}
	}

	protected @Nullable byte[] readNullableBytes(ByteReader reader) {
		int length = readLength(reader);
		// A zero length yields null, so an empty array cannot be told apart from an absent one.
		if (length == 0)
			return null;
		byte[] elements = new byte[length];
		reader.readBytes(elements);
		return elements;
	}

	protected int readLength(ByteReader reader) {
		// The length is read as a long and narrowed to int; values outside int range are caught
		// only when assertions are on.
		long intLength = MethodCompiler.readLong(reader);
		assert intLength >= Integer.MIN_VALUE && intLength <= Integer.MAX_VALUE;
		return (int) intLength;
	}
	
	protected ByteReader getCursor() {
		ByteReader cursor = this.cursor;
		// Still null until readLayout has run.
		assert cursor != null;
		return cursor;
	}
	
	protected void checkMagic(int i) {
		int id = 243581407;
		// A mismatch throws the exception built by DirectiveBuilder.add4 from the format name, the
		// value found and the value expected.
		if (i != id) {
			throw new DirectiveBuilder().add4(getFormatName(), i, id);
		}
	}
	
	protected void checkFlags(ByteReader t) {
		boolean b0 = readBoolean(t);
		boolean b1 = environment.isDebugStripped();
		// The stored flag must equal the environment's debug-stripped setting, or reading stops
		// with an exception naming both values.
		if (b0 != b1) {
			throw new DirectiveBuilder().add(getFormatName(), b0, b1);
		}
	}
	
	protected @Nullable ReferenceDescriptor readReference(ByteReader reader) {
		int reference = readReferenceId(reader);
		// resolveReference moves the shared cursor, so when reading from it the position is saved
		// and restored to continue right after the id; any other reader is left where it was.
		if (reader == cursor) {
			int position = reader.position();
			ReferenceDescriptor descriptor = resolveReference(reference);
			reader.setPosition(position);
			return descriptor;
		} else {
			return resolveReference(reference);
		}
	}
	
	protected @Nullable ReferenceDescriptor resolveReference(int reference) {
		assert(hasEntries());
		// Id 0 stands for no reference and is never cached.
		if (reference == 0)
			return null;
		ReferenceDescriptor descriptor = this.objectCache.get(reference);
		if (descriptor != null)
			return descriptor;
		ByteReader reader = getCursor();
		int dataOffset = baseOffset + reference;
		// The section is chosen by where the offset falls, in layout order: class records, then
		// array slots, then array records.
		if (dataOffset < dataEnd) {
			assert(dataOffset >= dataStart);
			// Skips the 8-byte prefix, the body offset and length that visitEntries reads, to
			// reach the name chain.
			reader.setPosition(dataOffset + prefixSize);
			byte[][] classNameSegments = readByteArrays(reader);
			descriptor = new ClassName(classNameSegments);
		} else if (dataOffset < listEnd) {
			reader.setPosition(dataOffset);
			// The slot's int must not be -1, the marker visitRange treats as an empty entry.
			int header = reader.readInt();
			assert(header != -1);
			assert(dataOffset >= listStart);
			// Worked example: slotIndex 40 gives elementIndex 10, so dimensions = 10 / 8 + 1 = 2
			// and type id = 10 % 8 + 4 = 6.
			int slotIndex = dataOffset - listStart;
			assert(slotIndex % slotSize == 0);
			int elementIndex = slotIndex / slotSize;
			int dimensions = elementIndex / groupSize + 1;
			int type = elementIndex % groupSize + FLAG_FLOAT;
			descriptor = new ArrayDescriptor(PrimitiveDescriptor.of(type), dimensions);
		} else {
			reader.setPosition(dataOffset);
			assert(dataOffset >= hashStart && dataOffset < hashEnd);
			// An array record starts with its dimension byte, followed by the reference to its
			// element class.
			int dimensions = reader.readUnsignedByte();
			ClassName classElement = (ClassName) readReference(reader);
			assert classElement != null;
			descriptor = new ArrayDescriptor(classElement, dimensions);
		}
		objectCache.put(reference, descriptor);
		return descriptor;
	}
	
	private int readReferenceId(ByteReader reader) {
		int reference;
		// A 2-byte id is read as an unsigned char, otherwise a 4-byte int.
		if (refWidth == 2) {
			reference = reader.readChar();
		} else {
			assert(refWidth == 4);
			reference = reader.readInt();
		}
		return reference;
	}
	
	private byte[][] readByteArrays(ByteReader reader) {
		byte[][] nameSegments = readSequence(reader, true);
		return nameSegments;
	}

	protected byte[][] readSequence(ByteReader reader, boolean withData) {
		List<byte[]> list = new ArrayList<byte[]>();
		int reference;
		// Reads ids until 0; loadBytesAt leaves the cursor just past each string, so when reader
		// is the cursor each next id is read from there and the sequence is a chain ending in id
		// 0.
		while ((reference = readReferenceId(reader)) != 0) {
			byte[] element = loadBytesAt(reference, withData);
			list.add(element);
		}
		int size = list.size();
		byte[][] segments = new byte[size][];
		// the elements are stored in reverse order
		for (int i = 0, j = size; i < size; i++) {
			segments[i] = list.get(--j);
		}
		return segments;
	}

	private byte[] readSharedBytes(ByteReader reader) {
		return readBytesAt(reader, true);
	}

	private byte[] readBytesAt(ByteReader reader, boolean withData) {
		byte[] bytes = loadBytesAt(readReferenceId(reader), withData);
		// The string must be a one-element chain: the id that follows it on the cursor is asserted
		// to be 0.
		assert(readReferenceId(getCursor()) == 0);
		return bytes;
	}

	protected byte[] readUncachedBytes(ByteReader reader) {
		// Loads just the first string of a chain, neither interned nor cached; searchSorted
		// compares keys with it.
		return loadBytesAt(readReferenceId(reader), false);
	}
	
	private byte[] loadBytesAt(int reference, boolean withData) {
		byte[] bytes;
		SymbolConverter pool = environment.getPool();
		ByteReader reader = getCursor();
		int offset = currentEnd;
		reader.setPosition(offset + reference);
		if (withData) {
			bytes = byteCache.get(reference);
			// On a cache hit the length and bytes are still skipped, so the cursor ends where a
			// fresh read would and the next chain id can follow.
			if (bytes != null) {
				int length = readLength(reader);
				assert length == bytes.length;
				reader.setPosition(reader.position() + length);
			} else {
				bytes = readBytes(reader);
				// The pool returns the interned copy, which is cached so later reads of the same
				// reference share one array.
				bytes = ((ByteSymbolConverter) pool).addSymbol(bytes);
				byteCache.put(reference, bytes);
			}
		} else {
			// Without withData the bytes are read fresh each time.
			bytes = readBytes(reader);
		}
		return bytes;
	}
	
	protected ClassInfo readMethodAt(int offset, int length, ClassName className) {
		// Body offsets in class records count from baseIndex; the body is read on its own cursor
		// from openCursor.
		offset += getBaseIndex();
		ByteReader cursor = openCursor(offset, length);
		ClassInfo method = readMethod(cursor, className);
		return method;
	}
	
	protected ClassInfo readMethod(ByteReader reader, ClassName className) {
		// The format fixes this order: header, flags, tag, supertype, interfaces, fields,
		// relocations, methods, properties, then the optional trailing bytes.
		Command block = readCommonHeader(reader);
		int flags = reader.readUnsignedByte();
		// Flag bits: 1 marks a class rather than an interface, 2 sets finalize, 4 sets serial.
		boolean isClass = (flags & 1) != 0;
		ClassInfo.Kind kind = isClass ? ClassInfo.Kind.CLASS : ClassInfo.Kind.INTERFACE;
		boolean finalize = (flags & 2) != 0;
		int category = readTag(reader);
		// Unlike each interface, the supertype is not asserted non-null.
		ClassName superType = (ClassName) readReference(reader);
		int interfacesCount = readLength(reader);
		ClassName[] interfaceTypes = new ClassName[interfacesCount];
		for (int i = 0; i < interfacesCount; i++) {
			interfaceTypes[i] = (ClassName) readReference(reader);
			assert interfaceTypes[i] != null;
		}
		int fieldCount = readLength(reader);
		Slot[] fields = new Slot[fieldCount];
		for (int i = 0; i < fieldCount; i++) {
			fields[i] = readFieldDecl(reader, className);
		}
		int symbolCount = readLength(reader);
		ReferencedRelocation[] symbols = new ReferencedRelocation[symbolCount];
		for (int i = 0; i < symbolCount; i++) {
			symbols[i] = readNameAndType(reader, className);
		}
		int methodCount = readLength(reader);
		DispatchSymbol[] methods = new DispatchSymbol[methodCount];
		for (int i = 0; i < methodCount; i++) {
			methods[i] = readMethodDecl(reader, className);
		}
		int propertyCount = readLength(reader);
		Symbol[] properties = new Symbol[propertyCount];
		for (int i = 0; i < propertyCount; i++) {
			properties[i] = readMemberInfo(reader, className);
		}
		boolean serial = (flags & 4) != 0;
		// A zero length here gives a null argument.
		byte[] argument = readNullableBytes(reader);
		return new ClassInfo(block, kind, className, category, superType, interfaceTypes, methods, properties, fields, symbols, finalize, serial, argument);
	}

	private Slot readFieldDecl(ByteReader reader, ClassName className) {
		return readFieldInfo(reader, className);
	}

	private ReferencedRelocation readNameAndType(ByteReader reader, ClassName className) {
		Command block = readCommonHeader(reader);
		Slot field = readFieldInfo(reader, className);
		return new ReferencedRelocation(field, block);
	}
	
	private Slot readFieldInfo(ByteReader reader, ClassName className) {
		// Names come through readSharedBytes, so they are interned and must be single-string
		// chains.
		byte[] name = readSharedBytes(reader);
		TypeDescriptor type = readTypeDescriptor(reader);
		assert type != null;
		FieldDescriptor descriptor = new FieldDescriptor(className, name, type);
		int tag = readTag(reader);
		return new Slot(descriptor, tag);
	}

	protected DispatchSymbol readMethodDecl(ByteReader reader, ClassName className) {
		Command block = readCommonHeader(reader);
		byte[] name = readSharedBytes(reader);
		TypeDescriptor[] parameterTypes = readTypeList(reader);
		TypeDescriptor returnType = readTypeDescriptor(reader);
		int tag = readTag(reader);
		Symbol.Kind kind = readKind(reader);
		int changeCount = readLength(reader);
		// Each target is read by readNode and so must be a non-null class reference.
		ClassName[] targets = new ClassName[changeCount];
		for (int i = 0; i < targets.length; i++) {
			targets[i] = readNode(reader);
		}
		DispatchSymbol.DispatchState state;
		// Absent gives a null state; when present, byte 0 gives state 0 with no class, 1 gives
		// state 1 with a class, and 2 the shared CONFLICT value.
		if (readBoolean(reader)) {
			int stateValue = reader.readUnsignedByte();
			if (stateValue == 0) {
				state = new DispatchSymbol.DispatchState(0, null);
			} else if (stateValue == 1) {
				ClassName node = readNode(reader);
				state = new DispatchSymbol.DispatchState(1, node);
			} else {
				assert stateValue == 2;
				state = DispatchSymbol.DispatchState.CONFLICT;
			}
		} else {
			state = null;
		}
		MethodDescriptor descriptor = new MethodDescriptor(className, name, parameterTypes, returnType);
		return new DispatchSymbol(descriptor, tag, block, targets, kind, state);
	}

	private TypeDescriptor[] readTypeList(ByteReader reader) {
		// The count is one unsigned byte, so at most 255 types, each asserted non-null.
		int typeCount = reader.readUnsignedByte();
		TypeDescriptor[] parameterTypes = new TypeDescriptor[typeCount];
		for (int i = 0; i < typeCount; i++) {
			parameterTypes[i] = readTypeDescriptor(reader);
			assert parameterTypes[i] != null;
		}
		return parameterTypes;
	}

	protected Symbol readMemberInfo(ByteReader reader, ClassName className) {
		Command block = readCommonHeader(reader);
		byte[] name = readSharedBytes(reader);
		TypeDescriptor[] parameterTypes = readTypeList(reader);
		TypeDescriptor returnType = readTypeDescriptor(reader);
		int tag = readTag(reader);
		Symbol.Kind kind = readKind(reader);
		MethodDescriptor descriptor = new MethodDescriptor(className, name, parameterTypes, returnType);
		return new Symbol(descriptor, tag, block, kind);
	}

	// Type id 12 means no type, 3 a reference, 4 to 11 a primitive type.
	private @Nullable TypeDescriptor readTypeDescriptor(ByteReader reader) {
		int id = reader.readUnsignedByte();
		if (id == 12)
			return null;
		boolean reference = id == 3;
		assert((id >= FLAG_FLOAT && id <= 11) || reference);
		TypeDescriptor type;
		if (reference) {
			ReferenceDescriptor referenceDescriptor = readReference(reader);
			assert(referenceDescriptor != null);
			// References pass through resolveType, which returns them unchanged here but may be
			// overridden by subclasses in the same package.
			type = resolveType(referenceDescriptor);
		} else {
			type = PrimitiveDescriptor.of(id);
		}
		return type;
	}
	
	TypeDescriptor resolveType(TypeDescriptor resolvedType) {
		return resolvedType;
	}

	public ClassName readNode(ByteReader reader) {
		ClassName node = (ClassName) readReference(reader);
		assert node != null;
		return node;
	}
	
	private Symbol.Kind readKind(ByteReader reader) throws AssertionError {
		Symbol.Kind kind;
		// 0 and 1 map to shared singleton kinds, 2 also reads a subcall index byte and a signature
		// record, and any other byte throws even with assertions off.
		switch (reader.readUnsignedByte()) {
		case 0:
			kind = Symbol.NoneKind.INSTANCE;
			break;
		case 1:
			kind = Symbol.EmptyKind.INSTANCE;
			break;
		case 2:
			int subcallIndex = reader.readUnsignedByte();
			MethodDescriptor signature = readSignatureRecord(reader);
			kind = new Symbol.DirectSubcallKind(subcallIndex, signature);
			break;
		default:
			throw new AssertionError();
		}
		return kind;
	}

	protected MethodDescriptor readSignatureRecord(ByteReader reader) {
		// Unlike readMethodDecl there is no header, tag or kind: only class, name, parameter types
		// and return type.
		ClassName className = readNode(reader);
		byte[] name = readSharedBytes(reader);
		TypeDescriptor[] parameterTypes = readTypeList(reader);
		TypeDescriptor returnType = readTypeDescriptor(reader);
		return new MethodDescriptor(className, name, parameterTypes, returnType);
	}

	private  int readTag(ByteReader reader) {
		// An unsigned 16-bit value, 0 to 65535.
		int tag = reader.readChar();
		return tag;
	}
	
	protected abstract Command readCommonHeader(ByteReader reader);
	
	protected boolean hasEntries() {
		// resolveReference asserts this before decoding any reference.
		return baseIndex > 0;
	}
	
	protected int getBaseIndex() {
		return baseIndex;
	}

	protected abstract ByteReader openCursor(int offset, int length);

	protected ByteReader newCursor(byte[] data, int length) {
		// New cursors follow the environment's debug-stripped setting, the same flag checkFlags
		// compares with the table.
		return new ByteReader(data, length, environment.isDebugStripped());
	}

	protected int searchDataIndex(ByteReader reader, ClassName className) {
		Lookup lookup = this.dataLookup;
		assert lookup != null;
		// Returns the matching record's absolute position, or 0 when none matches.
		int index = searchSorted(reader, lookup, className);
		return index;
	}

	protected int searchHashIndex(ByteReader reader, ArrayDescriptor arrayType) {
		Lookup lookup = hashLookup;
		assert(lookup != null);
	    // Array records match on both the element class name and the dimension count.
	    int index = searchSorted(reader, lookup, arrayType);
		return index;
	}
	
	// Binary search over the entries, ordered by their key bytes.
	private int searchSorted(ByteReader reader, Lookup table, ReferenceDescriptor elementType) {
		int step = table.entrySize();
		byte[] keyBytes = table.keyBytes(elementType);
		int lo = 0;
		int base = table.getStart();
		int end = table.getEnd();
		// hi counts entries; e.g. hashStart 100, hashEnd 145 and 9-byte records give 5 entries,
		// first probed at mid 2.
		int hi = (end - base) / step;
		assert((end - base) % step == 0);
		while (lo < hi) {
			int mid = lo + (hi - lo) / 2;
			int position = base + mid * step;
			reader.setPosition(position);
			// readNextOffset gives the position of the entry's name chain; only its first string,
			// the simple name, is loaded for comparison.
			int m = table.readNextOffset(reader);
			reader.setPosition(m);
			int c = ByteArrays.compare(keyBytes, readUncachedBytes(reader));
			if (c == 0) {
				// Several entries can share a simple name, so an equal key hands over to searchRun
				// for the full match.
				return searchRun(reader, table, elementType, position, m);
			} else if (c < 0) {
				hi = mid;
			} else {
				lo = mid + 1;
			}
		}
		// 0 cannot be a real entry position, since entries lie after the section counts.
		return 0;
	}

	// Scans backwards, then forwards, through the entries sharing the same key for an exact match.
	private int searchRun(ByteReader reader, Lookup table, ReferenceDescriptor elementType, int position, int m) {
		int step = table.entrySize();
		// subKeys are all name segments, compared in full; keyBytes is the simple name that bounds
		// the run of candidates.
		byte[][] subKeys = table.subKeys(elementType);
		byte[] keyBytes = table.keyBytes(elementType);
		int base = table.getStart();
		for (int i = position; i >= base; i -= step) {
			reader.setPosition(i);
			int n = table.readNextOffset(reader);
			reader.setPosition(n);
			byte[][] segments = readSequence(reader, false);
			// Rewinds to the entry start, so matches reads from the first byte of the entry.
			reader.setPosition(i);
			if (ByteMatrix.deepEquals(segments, subKeys) && table.matches(reader, elementType)) {
				return i;
			}
			// After reversal the last segment is the first string in the chain; once it differs
			// from the simple name, the run of equal keys has ended in this direction.
			if (!ByteArrays.arrayEquals(keyBytes, segments[segments.length - 1]))
				break;
		}
		int end = table.getEnd();
		// The forward scan restarts at position, checking it once more, and stops at the section
		// end or where the run ends.
		for (int i = position; i < end; i += step) {
			reader.setPosition(i);
			int n = table.readNextOffset(reader);
			reader.setPosition(n);
			byte[][] segments = readSequence(reader, false);
			reader.setPosition(i);
			if (ByteMatrix.deepEquals(segments, subKeys) && table.matches(reader, elementType)) {
				return i;
			}
			if (!ByteArrays.arrayEquals(keyBytes, segments[segments.length - 1]))
				break;
		}
		return 0;
	}
	
	public void visitEntries(Visitor visitor, boolean allowBody) {
		ByteReader reader = getCursor();
		int start = dataStart;
		int length = dataEnd;
		// The position is reset on each pass because resolveReference and readMethodAt can move
		// the shared cursor.
		for (int i = start; i < length; i += recordSize) {
			reader.setPosition(i);
			int offset = reader.readInt();
			int l = reader.readInt();
			// Each record begins with a body offset and length; offset -1 marks a record with no
			// body.
			if (offset != -1) {
				// The record's position minus baseOffset is its own reference id, so its cached
				// ClassName is reused.
				int m = i - baseOffset;
				ClassName className = (ClassName) resolveReference(m);
				assert className != null;
				ClassInfo method = readMethodAt(offset, l, className);
				visitor.acceptMethod(method);
				// With allowBody the class's members reach the visitor right after the class
				// itself.
				if (allowBody) {
					visitMethod(method, visitor);
				}
			}
		}
	}

	public void visitAll(Visitor visitor) {
		// Visits only array entries, the slots in 4-byte steps and then the array records; class
		// records go through visitEntries.
		visitRange(listStart, listEnd, slotSize, visitor);
		visitRange(hashStart, hashEnd, hashRecordSize, visitor);
	}
	
	public void visitMethod(ClassInfo method, Visitor visitor) {
		// Entries from getMethods and getFields go to acceptField, entries from getProperties to
		// acceptSlot.
		visitEntryArray(method, method.getMethods(), visitor);
		visitEntryArray(method, method.getFields(), visitor);
		visitSlotArray(method, method.getProperties(), visitor);
	}
	
	public void visitEntryArray(ClassInfo method, Symbol[] methodSymbols, Visitor visitor) {
		for (Symbol jetEntry : methodSymbols) {
			visitor.acceptField(jetEntry);
		}
	}

	public void visitSlotArray(ClassInfo method, Slot[] parameterSlots, Visitor visitor) {
		for (Slot parameterSlot : parameterSlots) {
			visitor.acceptSlot(parameterSlot);
		}
	}
	
	protected void visitRange(int start, int end, int step, Visitor visitor) {
		ByteReader reader = getCursor();
		for (int i = start; i < end; i += step) {
			reader.setPosition(i);
			int offset = reader.readInt();
			// -1 marks an empty entry; any other entry is resolved through its own reference id
			// and cached.
			if (offset != -1) {
				int m = i - baseOffset;
				ArrayDescriptor arrayType = (ArrayDescriptor) resolveReference(m);
				assert(arrayType != null);
				visitor.acceptData(arrayType);
			}
		}
	}
	
	/**
	 * Bounds and hooks of one sorted section, so searchSorted and searchRun can walk class records
	 * and array records the same way.
	 */
	abstract static class Lookup {
		private final int start;
		private final int end;
		public Lookup(int start, int end) {
			this.start = start;
			this.end = end;
		}
		public abstract int entrySize();
		public abstract int readNextOffset(ByteReader reader);
		public abstract byte[] keyBytes(ReferenceDescriptor elementType);
		public abstract byte[][] subKeys(ReferenceDescriptor elementType);
		public abstract boolean matches(ByteReader reader, ReferenceDescriptor elementType);
		public int getStart() {
			return start;
		}
		public int getEnd() {
			return end;
		}
	}
	
	/**
	 * As an inner class it reads the outer hashRecordSize and baseOffset at call time, which
	 * readLayout has set before creating it.
	 */
	class HashLookup extends Lookup {
		public HashLookup(int start, int end) {
			super(start, end);
		}
		@Override
		public int entrySize() {
			return hashRecordSize;
		}
		@Override
		public int readNextOffset(ByteReader reader) {
			// Skips the dimension byte, then follows the element class reference to that class
			// record's name chain past its 8-byte prefix.
			reader.setPosition(reader.position() + lengthSize);
			int reference = readReferenceId(reader);
			int dataOffset = baseOffset + reference;
			assert(dataOffset >= dataStart && dataOffset < dataEnd);
			return dataOffset + prefixSize;
		}
		@Override
		public byte[] keyBytes(ReferenceDescriptor elementType) {
			ClassName className = ((ArrayDescriptor)elementType).getClassElement();
			// The sort key is the element class's simple name.
			byte[] key = className.getSimpleName();
			return key;
		}
		@Override
		public byte[][] subKeys(ReferenceDescriptor elementType) {
			ClassName className = ((ArrayDescriptor)elementType).getClassElement();
			byte[][] subKeys = className.getSegments();
			return subKeys;
		}
		@Override
		public boolean matches(ByteReader reader, ReferenceDescriptor elementType) {
			// Called at the entry start, so the first byte read is the record's dimension count.
			int itemDimensions = reader.readUnsignedByte();
			return ((ArrayDescriptor)elementType).getDimensions() == itemDimensions;
		}
	}
	
	class DataLookup extends Lookup {
		public DataLookup(int start, int end) {
			super(start, end);
		}
		@Override
		public int entrySize() {
			return recordSize;
		}
		@Override
		public int readNextOffset(ByteReader reader) {
			// Class records keep their name chain right after the 8-byte prefix.
			return reader.position() + prefixSize;
		}
		@Override
		public byte[] keyBytes(ReferenceDescriptor elementType) {
			return ((ClassName)elementType).getSimpleName();
		}
		@Override
		public byte[][] subKeys(ReferenceDescriptor elementType) {
			return ((ClassName)elementType).getSegments();
		}
		@Override
		public boolean matches(ByteReader reader, ReferenceDescriptor elementType) {
			// Class records need no check beyond their name segments.
			return true;
		}
	}

	/**
	 * Callbacks fed by visitEntries, visitMethod and visitAll.
	 */
	public interface Visitor {
		void acceptMethod(ClassInfo method);
		void acceptField(Symbol member);
		void acceptSlot(Slot field);
		void acceptData(ArrayDescriptor type);
	}
}
