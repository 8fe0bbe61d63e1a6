/*
 * Builds the sections and symbol table of an ELF module while code is generated. Bytes go into a
 * shared code buffer inside nested blocks; relocations collect in code and data fixup lists, and
 * symbols whose offsets are set along the way collect in a pending list. Closing the outermost
 * block turns the buffer into a section node, wraps the fixups in type 9 (code) and type 4 (data)
 * containers, and clears the shared lists. New nodes and external symbols stay pending until
 * commitRemap writes them into the module and rebuilds the symbol table through a remapper. A
 * separate attribute buffer holds delta-encoded frame headers, flushed per section by
 * resolvePending.
 */
package com.bravetor.soar.optimizer.codegen;

import com.fenreren.format.Quantity;
import com.fenreren.format.Token;
import com.fenreren.e.elfmodel.ElfSectionData;
import com.fenreren.e.elfmodel.IntValue;
import com.fenreren.e.elfmodel.ValueHelper;
import com.fenreren.e.tree.AddendRelocation;
import com.fenreren.e.tree.Command;
import com.fenreren.e.tree.Container;
import com.fenreren.e.tree.ElfModule;
import com.fenreren.e.tree.Record;
import com.fenreren.e.tree.Relocation;
import com.fenreren.e.tree.Sized;
import com.fenreren.e.tree.SymbolTable;
import com.bravetor.soar.descriptor.Alignment;
import com.bravetor.soar.descriptor.Latin1Buffer;
import com.bravetor.soar.optimizer.AbstractElfGenerator;
import com.bravetor.soar.optimizer.allocation.DispatchTable;
import com.bravetor.soar.optimizer.codec.ByteWriter;
import com.bravetor.soar.optimizer.descriptor.ArrayDescriptor;
import com.bravetor.soar.optimizer.descriptor.ClassName;
import com.bravetor.soar.optimizer.descriptor.FieldDescriptor;
import com.bravetor.soar.optimizer.descriptor.MethodDescriptor;
import com.bravetor.soar.optimizer.descriptor.PrimitiveDescriptor;
import com.bravetor.soar.optimizer.descriptor.ReferenceDescriptor;
import com.bravetor.soar.optimizer.descriptor.TypeDescriptor;
import com.bravetor.symbol.OrderedSet;

import ist.microjvm.LinkerSymbols;

import java.util.ArrayList;
import java.util.List;

public abstract class ImageBuilder implements LinkerSymbols {
	private static final String javaPrefix = "_java_"; //$NON-NLS-1$

	public static final byte[] runtimeSuffix = { 46, 115, 111, 97, 114, 46, 114, 117, 110, 116, 105, 109, 101 };
	public static final byte[] textSuffix = { 46, 115, 111, 97, 114, 46, 116, 101, 120, 116 };
	public static final byte[] debugSuffix = { 46, 100, 101, 98, 117, 103, 46, 115, 111, 97, 114 };
	public static final byte[] relSuffix = { 46, 115, 111, 97, 114, 46, 114, 101, 108 };

	private static final String keysSymbolName = immutablesStart.toString();
	private static final String valuesSymbolName = immutablesEnd.toString();
	private static final String immutableKeysName = "_java_immutable_Keys"; //$NON-NLS-1$
	private static final String immutableValuesName = "_java_immutable_Values"; //$NON-NLS-1$

	public static final int REFERENCE_SIZE = 4;
	public static final int SHORT_SIZE = 2;
	public static final int INT_SIZE = 4;
	public static final int FLAG_ONE = 1;
	public static final int FLAG_FOUR = 4;
	public static final int HIGH_FLAGS_MASK = 0x70000000;
	public static final Quantity NULL_ENTRY = new IntValue(-1);

	public static final byte[] EMPTY_BYTES = new byte[0];
	public static final Relocation[] EMPTY_FIELDS = new Relocation[0];

	private final AbstractElfGenerator context;
	private final ElfSectionData nameTable;
	private final ElfModule image;
	private final SymbolTable table;

	/**
	 * Sections and containers created during generation; they join image.sections only in
	 * commitRemap, and collectEntries also reports the containers among them.
	 */
	private final ArrayList<Record> pendingNodes;
	/**
	 * Symbols made by createExternalRef; they count as valid relocation targets and are passed
	 * through the remapper in commitRemap.
	 */
	private final ArrayList<Command> externalRefs;
	/**
	 * Symbols that commitRemap appends, each with offset 0 and mode 0, to the relocations of the
	 * root node's container.
	 */
	private final OrderedSet<Command> extraRefs;

	/**
	 * Stack of open blocks; index 0 is the outermost, which also records the largest alignment
	 * seen by any nested block.
	 */
	protected ArrayList<PendingBlock> blockStack;

	protected final ByteWriter codeBuffer;
	/**
	 * Relocations for the block being built, with offsets into codeBuffer; moved into a container
	 * and cleared each time the outermost block closes.
	 */
	private final ArrayList<Relocation> codeFixups;
	private final ArrayList<Relocation> dataFixups;
	/**
	 * Symbols whose offsets were set inside the current outermost block; each is attached to the
	 * finished node and the list is then cleared.
	 */
	protected final ArrayList<Command> pendingRefs;

	/**
	 * Buffer of the encoded frame headers.
	 */
	private final ByteWriter attributeBuffer;

	/**
	 * The latest written frame offset.
	 */
	private int previousOffset;

	/**
	 * Owner of the file header start symbol, found in the constructor; its single container
	 * receives extraRefs on commit.
	 */
	private final Sized rootNode;
	private final Command keysRef;
	private final Command valuesRef;

	/**
	 * The root node and both immutables symbols are resolved here; lookupRef throws AssertionError
	 * when a name is missing, so construction fails on a module without them.
	 */
	public ImageBuilder(AbstractElfGenerator context, ElfModule image) {
		this.context = context;
		this.image = image;
		codeFixups = new ArrayList<Relocation>();
		dataFixups = new ArrayList<Relocation>();
		table = findSymbolTable(image);
		nameTable = new ElfSectionData(context.getPool());
		pendingNodes = new ArrayList<Record>();
		externalRefs = new ArrayList<Command>();
		extraRefs = new OrderedSet<Command>();
		boolean debugStripped = context.isDebugStripped();
		codeBuffer = new ByteWriter(4096, debugStripped);
		attributeBuffer = new ByteWriter(256, debugStripped);
		pendingRefs = new ArrayList<Command>();

		blockStack = new ArrayList<PendingBlock>();

		String soarFileHeaderStartStr = soarFileHeaderStart.toString();
		Record _rootNode = lookupRef(soarFileHeaderStartStr).owner;
		assert _rootNode != null;
		rootNode = (Sized) _rootNode;
		keysRef = lookupRef(keysSymbolName);
		valuesRef = lookupRef(valuesSymbolName);
	}

	public Command getKeysRef() {
		return keysRef;
	}

	public Command getValuesRef() {
		return valuesRef;
	}

	/**
	 * Locate the single SymbolTable node in a module.
	 */
	public static SymbolTable findSymbolTable(ElfModule img) {
		// Walks the whole module tree; with assertions off, an empty result throws on get(0) and
		// extra tables are ignored.
		ArrayList<SymbolTable> tables = new ArrayList<SymbolTable>();
		ValueHelper.collectOfType(img, SymbolTable.class, tables);
		assert tables.size() == 1;
		return tables.get(0);
	}

	/**
	 * Register a reference to be appended to the root node's relocations on commit.
	 */
	public void addExtraRef(Command ref) {
		extraRefs.add(ref);
	}

	public SymbolTable getTable() {
		return table;
	}

	/**
	 * The relocation container of the root node.
	 */
	private Container getMainProperty() {
		return findSingleContainer(getRootNode());
	}

	public Sized getRootNode() {
		return rootNode;
	}

	/**
	 * Find a section by its name. Returns the section or null.
	 */
	@LANVETO.lang.annotation.Nullable
	public Record findClassByName(byte[] name) {
		// Compares by array identity, not content, so the caller must pass the very array a
		// section holds.
		for (Record node : image.sections) {
			if (node.bytes == name) {
				return node;
			}
		}
		return null;
	}

	/**
	 * Insert a section into the file.
	 */
	public void insertClass(int index, Record cls) {
		// The index is one-based. For example, index 3 on five sections gives position 2: entries
		// 0 and 1 are copied unchanged, cls goes at 2 and the old 2 to 4 shift to 3 to 5.
		int adjusted = index - 1;
		Record[] all = image.sections;
		int count = all.length;
		Record[] expanded = new Record[count + 1];
		if (adjusted > 0) {
			System.arraycopy(all, 0, expanded, 0, adjusted);
		}
		expanded[adjusted] = cls;
		if (adjusted < count) {
			System.arraycopy(all, adjusted, expanded, adjusted + 1, count - adjusted);
		}
		image.sections = expanded;
	}

	/**
	 * Look up a reference by name.
	 */
	public Command lookupRef(String name) {
		// Null slots in the table are skipped. The name match is by array identity against the
		// array returned by context.toBytes, and a miss throws AssertionError instead of returning
		// null.
		byte[] key = context.toBytes(name);
		Command[] entries = table.entries;
		assert entries != null;
		for (Command ref : entries) {
			if (ref == null) {
				continue;
			}
			if (ref.getNameBytes() == key) {
				return ref;
			}
		}
		throw new AssertionError();
	}

	public Command findKeysRef() {
		return lookupRef(immutableKeysName);
	}

	public Command findValuesRef() {
		return lookupRef(immutableValuesName);
	}

	private Container findSingleContainer(Record id) {
		List<Container> matches = findEntries(id, true);
		assert matches.size() == 1;
		return matches.get(0);
	}

	/**
	 * Matches containers whose suffix is the given record itself; firstOnly stops at the first
	 * match in tree order.
	 */
	private List<Container> findEntries(Record references, boolean firstOnly) {
		ArrayList<Container> matches = new ArrayList<Container>();
		ArrayList<Container> all = new ArrayList<Container>();
		ValueHelper.collectOfType(image, Container.class, all);
		for (Container container : all) {
			if (container.suffix != references) {
				continue;
			}
			matches.add(container);
			if (firstOnly) {
				break;
			}
		}
		return matches;
	}

	/**
	 * Expects at most one type 9 and at most one other container per section. Either slot stays
	 * null when absent, which closeNodeSection asserts against.
	 */
	public EntryPair findPair(Record sectionId) {
		List<Container> entries = findEntries(sectionId, false);
		Container first = null;
		Container second = null;
		for (Container entry : entries) {
			if (entry.getType() == 9) {
				assert first == null;
				first = entry;
			} else {
				assert second == null;
				second = entry;
			}
		}
		EntryPair result = new EntryPair(first, second);
		return result;
	}

	public List<Container> collectEntries() {
		ArrayList<Container> collected = new ArrayList<Container>();
		ValueHelper.collectOfType(image, Container.class, collected);

		// Only pending records of type 9 or 4 are containers made by emitEntry; pending Sized
		// nodes are skipped before the cast.
		for (Record pending : pendingNodes) {
			int kind = pending.getType();
			if (kind != 9 && kind != 4) {
				continue;
			}
			collected.add((Container) pending);
		}
		return collected;
	}

	/**
	 * A symbol counts as known if createExternalRef made it or it is one of the table's own
	 * symbols, compared by identity.
	 */
	private boolean findSingleEntry(Command ref) {
		if (externalRefs.contains(ref)) {
			return true;
		}
		Token[] ownRefs = table.getSymbols();
		for (Token red : ownRefs) {
			if (red == ref) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The relocation is recorded at the current position before the four zero bytes are written,
	 * so it points at the start of that slot.
	 */
	public void emitRef(Command ref) {
		addCodeRef(0, ref);
		alignCode();
	}

	protected void alignCode() {
		codeBuffer.writeZeros(4);
	}

	public void addCodeRef(int offset, Command ref) {
		assert isValidRef(ref);
		addFixup(1, offset, ref);
	}

	public void addFixup(int mode, int offset, Command ref) {
		// Offsets are relative to the buffer's start, which is also the start of the outermost
		// open block, since closeBlock asserts that block began at 0.
		Relocation reloc = new Relocation(codeBuffer.position() + offset, ref, mode);
		codeFixups.add(reloc);
	}

	/**
	 * Rebases a relocation taken from elsewhere into the current buffer. With the position at 100,
	 * symbolIndex 24 and target 16, it lands at 108. AddendRelocation goes to the data list,
	 * anything else to the code list; the asserts reject two relocations at one offset.
	 */
	public void relocateFixup(Relocation relocation, int target) {
		int relocated = codeBuffer.position() + (relocation.symbolIndex - target);
		assert isOffsetFree(dataFixups, relocated);
		assert isOffsetFree(codeFixups, relocated);
		ArrayList<Relocation> dest = relocation instanceof AddendRelocation ? dataFixups : codeFixups;
		relocation.symbolIndex = relocated;
		dest.add(relocation);
	}

	private static boolean isOffsetFree(ArrayList<Relocation> fixups, int target) {
		for (Relocation rel : fixups) {
			if (rel.symbolIndex == target) {
				return false;
			}
		}
		return true;
	}

	private boolean isValidRef(Command ref) {
		// Symbols with this section index pass only when lazy linking is off; any other symbol
		// must already be known to this builder.
		if (ref.getSectionIndex() == 65521) {
			return !this.context.allowsLazyLinking();
		}
		return findSingleEntry(ref);
	}

	private void finishNode(Sized target, @LANVETO.lang.annotation.Nullable Container codeEntry, @LANVETO.lang.annotation.Nullable Container dataEntry) {
		// The lists are cleared only after emitEntry has copied them into arrays, so the finished
		// container keeps its relocations while the next block starts empty.
		emitClassNode(target, codeFixups, codeEntry, dataFixups, dataEntry, pendingRefs);
		codeFixups.clear();
		dataFixups.clear();
		pendingRefs.clear();
	}

	public void emitClassNode(Sized node, ArrayList<Relocation> codeFixups, @LANVETO.lang.annotation.Nullable Container codeEntry, @LANVETO.lang.annotation.Nullable ArrayList<Relocation> dataFixups, @LANVETO.lang.annotation.Nullable Container dataEntry,
			@LANVETO.lang.annotation.Nullable ArrayList<Command> pendingRefs) {
		// The container name is the name table's trimmed bytes followed by the node's own name.
		byte[] key = new Latin1Buffer().appendBytes(nameTable.getTrimmedBytes()).appendBytes(node.bytes).toString().getBytes();
		// A code container is always written, even with no code fixups; a data container only when
		// data fixups exist.
		emitEntry(node, codeFixups, codeEntry, key, 9);

		if (dataFixups != null && !dataFixups.isEmpty()) {
			emitEntry(node, dataFixups, dataEntry, key, 4);
		}

		if (pendingRefs != null) {
			for (Command pending : pendingRefs) {
				linkRef(pending, node);
			}
		}
	}

	private void emitEntry(Sized node, ArrayList<Relocation> relocations, @LANVETO.lang.annotation.Nullable Container entry, byte[] key, int cc) {
		Container container;
		if (entry != null) {
			container = entry;
		} else {
			// When the section has no container yet, a new one is bound to the node through suffix
			// and to the symbol table through prefix, and stays pending until commit.
			container = new Container(key, cc, 0, new IntValue(0), 0, 1);
			container.suffix = node;
			container.prefix = table;
			pendingNodes.add(container);
		}

		Relocation[] children = new Relocation[relocations.size()];
		relocations.toArray(children);
		container.setChildren(children);
	}

	public void linkRef(Command ref, Record node) {
		ref.attach(node);
	}

	public boolean hasOpenBlock() {
		return 0 < blockStack.size();
	}

	/**
	 * Reopens an existing section for rewriting: its payload minus the last padding bytes is
	 * copied back into the buffer and the payload emptied. Its relocations, except the trailing
	 * counts given, are moved into the fixup lists. With no block open, the buffer position is
	 * still 0 at that point, so the old offsets stay valid.
	 */
	public void closeNodeSection(Sized container, int padding, int lateBindings, int trailers) {
		assert !hasOpenBlock();
		EntryPair pair = findPair(container);
		Container first = pair.first;
		assert first != null;
		Container second = pair.second;
		assert second != null;
		beginNodeBlock(container, first, second);
		writeRange(container.payload, 0, container.payload.length - padding);
		clearNodeBytes(container);
		moveFixups(first, codeFixups, lateBindings);
		moveFixups(second, dataFixups, trailers);
	}

	/**
	 * Copies all but the last tailing relocations in order, then empties the container so
	 * closeBlock can refill it.
	 */
	private void moveFixups(Container entry, ArrayList<Relocation> buffer, int tailing) {
		Relocation[] symbols = entry.children;
		assert symbols != null;
		assert tailing <= symbols.length;
		int start = 0;
		int end = symbols.length - tailing;
		for (int i = start; i < end; i++) {
			buffer.add(symbols[i]);
		}
		clearEntryBytes(entry);
	}

	public void beginNodeBlock(Sized node, @LANVETO.lang.annotation.Nullable Container codeEntry, @LANVETO.lang.annotation.Nullable Container dataEntry) {
		// Aligns the buffer before recording the start, so a nested block begins on its node's
		// alignment.
		noteBlockSize(node.getAlignment());
		PendingBlock block = new PendingBlock(node, codeEntry, dataEntry, this.codeBuffer.position());
		blockStack.add(block);
	}

	/**
	 * A raw block becomes a new section named by bytes when it is outermost. A symbol given here
	 * gets the current offset as its type and is attached on finish; closeBlock later stores the
	 * block's length in its address.
	 */
	public void beginRawBlock(byte[] bytes, int size, @LANVETO.lang.annotation.Nullable Command symbol) {
		noteBlockSize(size);
		PendingBlock block = new PendingBlock(bytes, size, symbol, this.codeBuffer.position());
		blockStack.add(block);
		if (symbol != null) {
			this.setCurrentOffset(symbol);
			addPendingRef(symbol);
		}
	}

	/**
	 * Only the outermost block's maxSize grows, because that block decides the alignment of the
	 * node that is finally built.
	 */
	private void noteBlockSize(int maxSize) {
		if (hasOpenBlock()) {
			PendingBlock outer = blockStack.get(0);
			outer.maxSize = Math.max(outer.maxSize, maxSize);
		}
		this.padTo(maxSize);
	}

	public void setCurrentOffset(Command symbol) {
		symbol.type = getCurrentOffset();
	}

	public void setNodeCode(Sized node, byte[] code) {
		node.payload = code;
		node.size = code.length;
	}

	public void addPendingRef(Command ref) {
		pendingRefs.add(ref);
	}

	public void padTo(int alignment) {
		// For example, position 13 with alignment 4 moves to 16; the skipped bytes are left as the
		// buffer holds them.
		this.codeBuffer.setPosition(Alignment.alignUp(this.codeBuffer.position(), alignment));
	}

	public boolean isAligned(int alignment) {
		int position = this.codeBuffer.position();
		// Aligned exactly when rounding up leaves the position unchanged, such as 16 with
		// alignment 4.
		int aligned = Alignment.alignUp(position, alignment);
		boolean result = position == aligned;
		return result;
	}

	public int getCurrentOffset() {
		return this.codeBuffer.position();
	}

	/**
	 * The symbol receives the offset at the end of the block's content, set before the block is
	 * closed.
	 */
	public void endBlock(@LANVETO.lang.annotation.Nullable Command symbol) {
		if (symbol != null) {
			this.setCurrentOffset(symbol);
			this.addPendingRef(symbol);
		}
		this.closeBlock();
	}

	/**
	 * Closes the innermost block; closing the outermost one turns the buffered
	 * bytes into a node. Returns true in that case.
	 */
	public boolean closeBlock() {
		assert this.hasOpenBlock();
		PendingBlock block = this.blockStack.remove(this.blockStack.size() - 1);
		int base = block.startOffset;
		int end = this.getCurrentOffset();
		// Length of this block's bytes only; for a raw block with a symbol it becomes that
		// symbol's address.
		int length = end - base;
		Command symbol = block.symbol;
		if (symbol != null) {
			this.setRefOffset(symbol, length);
		}

		// Nested blocks only record their size; the bytes stay in the buffer for the enclosing
		// block.
		if (this.hasOpenBlock()) {
			return false;
		}
		assert base == 0;

		// The bytes are copied out before the buffer is cleared and reset, so the next outermost
		// block starts again at offset 0.
		byte[] output = this.codeBuffer.toByteArray();
		this.codeBuffer.clearRange(0, length);
		this.codeBuffer.reset();

		Sized node = block.codeNode;
		Container dataEntry = block.endEntry;
		Container codeEntry = block.startEntry;
		if (node != null) {
			// An existing node keeps its identity and takes the new bytes and the largest
			// alignment seen; a raw block produces a pending section instead.
			setNodeCode(node, output);
			node.alignment = block.maxSize;
		} else {
			node = new Sized(block.bytes, 1, 2, newEntryOffset(0), output.length, block.maxSize, 0, output);
			pendingNodes.add(node);
		}
		this.finishNode(node, codeEntry, dataEntry);
		return true;
	}

	public void setRefOffset(Command ref, int offset) {
		assert offset >= 0;
		ref.address = offset;
	}

	public void writeInt(int value) {
		this.codeBuffer.writeInt(value);
	}

	public void writeByte(int value) {
		// Only 0 to 255 pass the assert; with assertions off the value is cut to its low byte.
		assert (value & 0xff) == value;
		this.codeBuffer.writeByte((byte) value);
	}

	public void writeBytes(byte[] src) {
		this.codeBuffer.writeBytes(src);
	}

	public void writeRange(byte[] src, int start, int end) {
		this.codeBuffer.writeBytes(src, start, end);
	}

	public String toDispatchName(DispatchTable table) {
		// Gives "_java_T", then the owner's escaped name segments joined by '_', then '_' and the
		// table kind.
		Latin1Buffer buf = new Latin1Buffer();
		buf.appendString(javaPrefix);
		buf.appendChar('T');
		byte[][] segments = table.getOwner().getName().getSegments();
		appendDescriptorParts(buf, segments);
		buf.appendString("_"); //$NON-NLS-1$
		buf.appendString(table.kind());
		return buf.toString();
	}

	public Sized createSection(byte[] source, int start, int end, Sized next) {
		// Copies the range [start, end) into a new pending section whose entry offset is start;
		// for example, 8 to 20 gives 12 bytes at offset 8. The section is linked to next.
		int size = end - start;
		byte[] copy = new byte[size];
		System.arraycopy(source, start, copy, 0, size);
		Quantity ptr = newEntryOffset(start);
		Sized section = new Sized(nameTable.getCommentBytes(), 1, 2, ptr, size, 1, 0, copy);
		pendingNodes.add(section);
		section.next = next;
		return section;
	}

	public Sized createDataNode(byte[] code) {
		return createNodeWithCode(debugSuffix, code);
	}

	public Sized createNodeWithCode(byte[] name, byte[] code) {
		Sized node = new Sized(name, 1, 0, newEntryOffset(0), code.length, 4, 0, code);
		pendingNodes.add(node);
		return node;
	}

	public Sized createLinkedNode(byte[] code, Sized next) {
		// Holds the frame header bytes from resolvePending, linked to the section they describe.
		Sized node = new Sized(relSuffix, 0x70000000, 0, newEntryOffset(0), code.length, 4, 0, code);
		node.next = next;
		pendingNodes.add(node);
		return node;
	}

	private Quantity newEntryOffset(int offset) {
		return new IntValue(offset);
	}

	public Command createExternalRef(String string) {
		// The configured symbol prefix goes before the name. The asserted check compares only with
		// symbols already in the table, by array identity, not with earlier external symbols.
		String imageUri = this.context.getOptions().symbolPrefix;
		String full = imageUri + string;
		byte[] key = this.context.toBytes(full);
		Command ref = new Command(key, 0, 0, 0, 0, 0);
		ref.setHighOne();
		ref.setLowOne();
		assert !isDuplicateRef(ref);
		externalRefs.add(ref);
		return ref;
	}

	private boolean isDuplicateRef(Command ref) {
		Command[] refs = table.entries;
		assert refs != null;
		byte[] key = ref.bytes;
		for (Command other : refs) {
			if (key == other.bytes) {
				return true;
			}
		}
		return false;
	}

	public void commitRemap(RefRemapper remapper) {
		// Sections marked NULL_ENTRY by discardNode or discardEntry are dropped here, and pending
		// nodes are appended after the surviving ones.
		ArrayList<Record> updated = new ArrayList<Record>();
		for (Record entry : image.sections) {
			if (entry.origin == NULL_ENTRY) {
				continue;
			}
			updated.add(entry);
		}
		for (Record pending : pendingNodes) {
			updated.add(pending);
		}
		image.sections = updated.toArray(new Record[updated.size()]);
		Command[] currentRefs = table.entries;
		assert currentRefs != null;
		ArrayList<Command> remapped = new ArrayList<Command>();
		// The rebuilt table always begins with an entry that has an empty name and all fields
		// zero, placed before any remapped symbol.
		remapped.add(new Command(EMPTY_BYTES, 0, 0, 0, 0, 0));
		for (Command ref : currentRefs) {
			// The remapper may return a replacement or null; null removes the symbol from the new
			// table.
			Command replacement = remapper.remap(ref);
			if (replacement == null) {
				continue;
			}
			remapped.add(replacement);
		}
		for (Command ext : externalRefs) {
			Command replacement = remapper.remap(ext);
			if (replacement == null) {
				continue;
			}
			remapped.add(replacement);
		}
		OrderedSet<Command> extra = this.extraRefs;
		int extraCount = extra.size();
		if (0 < extraCount) {
			// Looked up after image.sections is replaced but before the table is rewritten, so it
			// finds the root's container among the committed sections.
			Container container = getMainProperty();
			Relocation[] originals = container.children;
			assert originals != null;
			int originalCount = originals.length;
			int newCount = originalCount + extraCount;
			Relocation[] merged = new Relocation[newCount];
			System.arraycopy(originals, 0, merged, 0, originalCount);
			int cursor = originalCount;
			for (Command entry : extra) {
				Relocation relocation = new Relocation(0, entry, 0);
				merged[cursor++] = relocation;
			}
			assert cursor == newCount;
			container.setChildren(merged);
		}
		// The table array is replaced last, so the remapper and the extra relocation step above
		// still see the old entries.
		table.entries = (Command[]) remapped.toArray(new Command[remapped.size()]);
	}

	public ElfModule getClassFile() {
		return image;
	}

	/**
	 * A managed symbol is named by the optimizer: a kind letter and '-' (T-, M-, V-, S-, I-, ...) or
	 * the ON_ prefix.
	 */
	public static boolean isManagedSymbol(Command ref) {
		byte[] name = ref.getNameBytes();
		// True for a name longer than two bytes whose second byte is '-', or for a symbol that
		// isOnMarker accepts.
		return (name.length > 2 && name[1] == '-') || AbstractElfGenerator.isOnMarker(ref);
	}

	public static boolean isEmptyRef(Token ref) {
		return ref.getSectionIndex() == 0 && ref.getSection() == null;
	}

	public byte[] encodeMethod(MethodDescriptor method) {
		return encodeMethodWith(method, "_method_"); //$NON-NLS-1$
	}

	public byte[] encodeMethodOffset(MethodDescriptor method) {
		return encodeMethodWith(method, "_methodoffset_"); //$NON-NLS-1$
	}

	public byte[] encodeField(FieldDescriptor field) {
		return encodeFieldWith(field, "_field_"); //$NON-NLS-1$
	}

	public byte[] encodeFieldOffset(FieldDescriptor field) {
		return encodeFieldWith(field, "_fieldoffset_"); //$NON-NLS-1$
	}

	/**
	 * Gives "_java_L" and the owner's segments, then the tag, the escaped field name, '_' and the
	 * field type.
	 */
	private byte[] encodeFieldWith(FieldDescriptor field, String tag) {
		Latin1Buffer buf = new Latin1Buffer();
		appendObjectType(buf, field.getOwner());
		buf.appendString(tag);
		byte[] name = field.getName();
		appendEscaped(buf, name, 0, name.length);
		buf.appendChar('_');
		appendType(buf, field.getType());
		byte[] key = this.context.toBytes(buf);
		return key;
	}

	private byte[] encodeMethodWith(MethodDescriptor method, String tag) {
		Latin1Buffer buf = new Latin1Buffer();
		appendObjectType(buf, method.getOwner());
		buf.appendString(tag);
		byte[] name = method.getName();
		appendEscaped(buf, name, 0, name.length);
		buf.appendChar('_');

		// Parameter types are joined by '_'. With no parameters, no separator goes before the
		// return type, so the name is followed by '_' and then the return type; with parameters,
		// one more '_' goes before it.
		boolean first = true;
		for (TypeDescriptor param : method.getParameterTypes()) {
			if (first) {
				first = false;
			} else {
				buf.appendChar('_');
			}
			appendType(buf, param);
		}

		if (first) {
			first = false;
		} else {
			buf.appendChar('_');
		}

		TypeDescriptor returnType = method.getReturnType();
		// A null return type is written as 'V'.
		if (returnType == null) {
			buf.appendByte((byte) 'V');
		} else {
			appendType(buf, returnType);
		}
		byte[] key = this.context.toBytes(buf);
		return key;
	}

	private void appendType(Latin1Buffer buffer, TypeDescriptor desc) {
		if (desc.isPrimitive()) {
			buffer.appendChar(((PrimitiveDescriptor) desc).getDescriptorChar());
			return;
		}
		ReferenceDescriptor ref = (ReferenceDescriptor) desc;
		// Each array dimension adds one 'A', then the element type follows; nested element arrays
		// recurse through appendType.
		if (ref.isArray()) {
			appendArrayType(buffer, (ArrayDescriptor) ref);
			return;
		}
		assert ref instanceof ClassName;
		appendClassRef(buffer, (ClassName) ref);
	}

	private void appendArrayType(Latin1Buffer buffer, ArrayDescriptor array) {
		int dimensions = array.getDimensions();
		for (int i = 0; i < dimensions; i++) {
			buffer.appendChar('A');
		}
		appendType(buffer, array.getElement());
	}

	private void appendClassRef(Latin1Buffer buffer, ClassName obj) {
		buffer.appendChar('L');
		byte[][] segments = obj.getSegments();
		appendDescriptorParts(buffer, segments);
	}

	private Latin1Buffer appendObjectType(Latin1Buffer buffer, ClassName type) {
		buffer.appendString(javaPrefix);
		appendClassRef(buffer, type);
		return buffer;
	}

	public static void appendDescriptorParts(Latin1Buffer buffer, byte[][] parts) {
		boolean first = true;
		for (byte[] part : parts) {
			if (first) {
				first = false;
			} else {
				buffer.appendChar('_');
			}
			appendEscaped(buffer, part, 0, part.length);
		}
	}

	/**
	 * Escapes bytes that would clash with the '_' separator. '/' becomes '_', '_' becomes "_1",
	 * '<' "_4", '>' "_5" and '[' "_A", so the name "<init>" is written as "_4init_5". Other bytes
	 * are copied unchanged.
	 */
	public static void appendEscaped(Latin1Buffer buffer, byte[] source, int start, int end) {
		for (int i = start; i < end; i++) {
			byte ch = source[i];
			if (ch == 0x2F) {
				buffer.appendChar('_');
			} else if (ch == '_') {
				buffer.appendChar('_');
				buffer.appendChar('1');
			} else if (ch == '<') {
				buffer.appendChar('_');
				buffer.appendChar('4');
			} else if (ch == '>') {
				buffer.appendChar('_');
				buffer.appendChar('5');
			} else if (ch == '[') {
				buffer.appendChar('_');
				buffer.appendChar('A');
			} else {
				buffer.appendByte(ch);
			}
		}
	}

	public byte[] encodeType(ReferenceDescriptor type) {
		if (type.isArray()) {
			return encodeArrayType((ArrayDescriptor) type);
		}
		return encodeObjectType((ClassName) type);
	}

	private byte[] encodeObjectType(ClassName type) {
		Latin1Buffer buf = new Latin1Buffer();
		byte[] name;
		appendObjectType(buf, type);
		name = this.context.toBytes(buf);
		return name;
	}

	private byte[] encodeArrayType(ArrayDescriptor type) {
		Latin1Buffer buf = new Latin1Buffer();
		// Same "_java_" start as object types, followed by the 'A' run and the element type, with
		// no 'L' unless the element is a class.
		buf.appendString(javaPrefix);
		appendArrayType(buf, type);
		return this.context.toBytes(buf);
	}

	public Command findRefFor(FieldDescriptor desc) {
		Command[] refs = table.entries;
		assert refs != null;
		for (Command ref : refs) {
			// Only member symbols are parsed and compared with equals; no match throws
			// AssertionError.
			if (AbstractElfGenerator.isMemberRef(ref) && context.parseFieldRef(ref).equals(desc)) {
				return ref;
			}
		}
		throw new AssertionError();
	}

	public void resolvePending(Sized section) {
		// Does nothing unless frame headers were written since the last flush. The offset reset
		// makes the next section's first delta start from zero.
		if (attributeBuffer.position() > 0) {

			// Write the encoded frame headers to a relocation section bound to the section
			byte[] attributeBytes = attributeBuffer.toByteArray();
			createLinkedNode(attributeBytes, section);
			attributeBuffer.reset();

			// Reset offset
			previousOffset = 0;
		}
	}

	/**
	 * Writes one frame header into the attribute buffer. A tag byte is reserved first and filled
	 * in last, once the size flags are known. The offset is stored as a delta from the previous
	 * header. For example, 10 followed by 300 gives 290, which needs two bytes and sets 0x20; a
	 * stack size of 5 takes two bytes; locals set 8 and add a four-byte count.
	 */
	public void encodeFrameHeader(int type, int frameType, int offset, int stackSize, boolean hasLocals,
			int localsSize) {

		assert !context.allowsLazyLinking();

		// Add attribute frame header
		ByteWriter buffer = attributeBuffer;
		int startPosition = buffer.reserveByte();

		// The type uses only the top two bits and the frame type the low three, which leaves 0x20,
		// 0x10 and 8 free for the flags set below.
		assert (type & 0xC0) == type;
		assert (frameType & 0x07) == frameType;
		int tag = type | frameType;

		// The offset is encoded as a delta to the previous one
		int frameOffset = offset - previousOffset;
		previousOffset = offset;
		// Deltas up to 255 take one byte and deltas up to 65535 take two. Anything larger throws even
		// with assertions disabled.
		if ((frameOffset & 0xFFFFFF00) == 0) {
			buffer.writeByte((byte) frameOffset);
		} else if ((frameOffset & 0xFFFF0000) == 0) {
			tag |= 0x20;
			buffer.writeChar((char) frameOffset);
		} else {
			throw new AssertionError();
		}

		// Stack size on two bytes when it fits, else on four
		if ((stackSize & 0xFFFF0000) == 0) {
			buffer.writeChar((char) stackSize);
		} else {
			tag |= 0x10;
			buffer.writeInt(stackSize);
		}

		// Local variable type count
		if (hasLocals) {
			tag |= 8;
			buffer.writeInt(localsSize);
		}

		// Store tag
		assert (tag & 0xFF) == tag;
		buffer.putByte(startPosition, (byte) tag);
	}

	public ByteWriter getCodeBuffer() {
		return codeBuffer;
	}

	public ArrayList<Relocation> getCodeFixups() {
		return codeFixups;
	}

	public void discardNode(Sized node) {
		// Marked for removal at commit; the payload is emptied at once.
		node.origin = NULL_ENTRY;
		clearNodeBytes(node);
	}

	public void clearNodeBytes(Sized node) {
		node.payload = EMPTY_BYTES;
	}

	public void discardEntry(Container entry) {
		entry.origin = NULL_ENTRY;
		clearEntryBytes(entry);
	}

	private void clearEntryBytes(Container entry) {
		entry.setChildren(EMPTY_FIELDS);
	}

	private PendingBlock currentBlock() {
		assert hasOpenBlock();
		// The innermost block is the last one pushed.
		return blockStack.get(blockStack.size() - 1);
	}

	/**
	 * Called once for each table symbol and external symbol at commit; returning null drops that
	 * symbol.
	 */
	public static interface RefRemapper {
		@LANVETO.lang.annotation.Nullable
		public Command remap(Command src);
	}

	/**
	 * One open block: the name and alignment of the node to build, and the start offset in the
	 * code buffer. It also holds an optional end symbol for raw blocks, or the existing node and
	 * its containers when reopening a section.
	 */
	static class PendingBlock {

		protected byte[] bytes;
		protected int maxSize;
		@LANVETO.lang.annotation.Nullable
		protected Command symbol;
		@LANVETO.lang.annotation.Nullable
		protected Sized codeNode;
		@LANVETO.lang.annotation.Nullable
		protected Container startEntry;
		@LANVETO.lang.annotation.Nullable
		protected Container endEntry;
		protected int startOffset;

		public PendingBlock(byte[] codeNodeName, int maxSize, @LANVETO.lang.annotation.Nullable Command endSymbol, int startOffset) {
			this.bytes = codeNodeName;
			this.maxSize = maxSize;
			this.symbol = endSymbol;
			this.startOffset = startOffset;
		}

		public PendingBlock(Sized codeNode, @LANVETO.lang.annotation.Nullable Container startEntry, @LANVETO.lang.annotation.Nullable Container endEntry, int startOffset) {
			// Takes its name and alignment from the node and always starts at offset 0, with no
			// end symbol.
			this(codeNode.bytes, codeNode.getAlignment(), null, 0);
			this.codeNode = codeNode;
			this.startEntry = startEntry;
			this.endEntry = endEntry;
		}
	}

	/**
	 * Result of findPair: first is the section's type 9 container and second its other container;
	 * either may be null.
	 */
	public static class EntryPair {

		@LANVETO.lang.annotation.Nullable
		public final Container first;

		@LANVETO.lang.annotation.Nullable
		public final Container second;

		public EntryPair(@LANVETO.lang.annotation.Nullable Container first, @LANVETO.lang.annotation.Nullable Container second) {
			this.first = first;
			this.second = second;
		}

	}

}
