/*
 * Builds an ELF image by writing code into one shared CodeBuffer and turning it into sections,
 * relocation sections and symbols. Callers open nested frames with beginSection or beginBlock,
 * write bytes and relocations, and close the frames with endBlock or endFrame. Closing the
 * outermost frame stores the buffer in an existing or a new DataSection, flushes the pending and
 * deferred relocations, and binds the collected symbols to that section. finishSection re-emits an
 * existing section by loading its bytes and relocations back into the buffer. rebuildTables then
 * drops cleared sections, appends generated ones and rebuilds the symbol table through a
 * SymbolRemapper; name builders produce the mangled class, field and method symbols.
 */
package com.bravetor.soar.optimizer.emit;

import LANVETO.annotation.nullness.Nullable;
import com.fenreren.elf.Address;
import com.fenreren.elf.Section;
import com.fenreren.elf.Symbol;
import com.fenreren.elf.model.AddendRelocation;
import com.fenreren.elf.model.DataSection;
import com.fenreren.elf.model.ElfFile;
import com.fenreren.elf.model.ElfSection;
import com.fenreren.elf.model.ElfSymbol;
import com.fenreren.elf.model.Relocation;
import com.fenreren.elf.model.RelocationSection;
import com.fenreren.elf.model.SymbolTable;
import com.fenreren.elf.util.ElfQueries;
import com.fenreren.elf.util.FixedAddress;
import com.fenreren.elf.util.SectionNameAllocator;
import com.bravetor.soar.optimizer.OptimizerContext;
import com.bravetor.soar.optimizer.code.CodeBuffer;
import com.bravetor.soar.optimizer.model.types.ArrayType;
import com.bravetor.soar.optimizer.model.types.ClassType;
import com.bravetor.soar.optimizer.model.types.FieldRef;
import com.bravetor.soar.optimizer.model.types.MethodRef;
import com.bravetor.soar.optimizer.model.types.PrimitiveType;
import com.bravetor.soar.optimizer.model.types.ReferenceType;
import com.bravetor.soar.optimizer.model.types.TypeRef;
import com.bravetor.soar.optimizer.tables.TableDescriptor;
import com.bravetor.soar.util.Alignment;
import com.bravetor.soar.util.TextBuilder;
import com.bravetor.util.CompactList;
import ist.microjvm.SymbolNames;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class ImageBuilder
  implements SymbolNames
{
  private static final String JAVA_PREFIX = "_java_";
  /**
   * Raw section names: DEBUG_SUFFIX names the sections made by addDataSection and RELOC_SUFFIX
   * names those made by addLinkedSection.
   */
  public static final byte[] RUNTIME_SUFFIX = { 46, 115, 111, 97, 114, 46, 114, 117, 110, 116, 105, 109, 101 };
  public static final byte[] TEXT_SUFFIX = { 46, 115, 111, 97, 114, 46, 116, 101, 120, 116 };
  public static final byte[] DEBUG_SUFFIX = { 46, 100, 101, 98, 117, 103, 46, 115, 111, 97, 114 };
  public static final byte[] RELOC_SUFFIX = { 46, 115, 111, 97, 114, 46, 114, 101, 108 };

  /**
   * Resolved once in the constructor through findSymbol, so both symbols must already exist in the
   * image's symbol table.
   */
  private static final String IMMUTABLE_KEYS_NAME = KEYS_SYMBOL.toString();
  private static final String IMMUTABLE_VALUES_NAME = VALUES_SYMBOL.toString();

  private static final String JAVA_IMMUTABLE_KEYS = "_java_immutable_Keys";
  private static final String JAVA_IMMUTABLE_VALUES = "_java_immutable_Values";
  public static final int KIND_LOCAL = 4;
  public static final int KIND_STATIC = 2;
  public static final int KIND_FIELD = 4;
  public static final int KIND_NONE = 1;
  public static final int ALIGNMENT = 4;
  public static final int ADDRESS_BASE = 0x70000000;

  /**
   * Sentinel compared by reference: clearSection and clearNode store this exact instance, and
   * rebuildTables drops every image section that holds it.
   */
  public static final Address UNDEFINED_ADDRESS = new FixedAddress(-1);
  public static final byte[] EMPTY_BYTES = new byte[0];
  public static final Relocation[] EMPTY_ENTRIES = new Relocation[0];

  private final OptimizerContext context;
  private final SectionNameAllocator allocator;
  private final ElfFile image;
  private final SymbolTable symbolTable;
  /**
   * Sections created here. They are not in image.sections until rebuildTables appends them, which
   * is why getNodes scans this list separately.
   */
  private final ArrayList<ElfSection> generatedItems;
  /**
   * Symbols from createSymbol. isKnownSymbol accepts them, and rebuildTables passes them to the
   * remapper after the table's own symbols.
   */
  private final ArrayList<ElfSymbol> externalSymbols;
  /**
   * Symbols that rebuildTables turns into extra relocations on the relocation section of the entry
   * point.
   */
  private final CompactList<ElfSymbol> pendingRoots;
  /**
   * Stack of open frames: index 0 is the outermost frame and carries the largest alignment seen,
   * and the last element is the innermost frame.
   */
  protected ArrayList<ImageBuilder.MethodFrame> frames;
  protected final CodeBuffer codeBuffer;
  /**
   * Relocations for the code being built; when the outermost frame closes they are written to a
   * relocation section of type 9, even if the list is empty.
   */
  private final ArrayList<Relocation> pendingEntries;
  /**
   * AddendRelocation entries from relocateEntry, plus data-node entries from finishSection; they
   * are written to a type 4 relocation section, and only when the list is non-empty.
   */
  private final ArrayList<Relocation> deferredEntries;
  /**
   * Symbols marked while frames are open; each one is pointed at the emitted section when the
   * outermost frame is flushed.
   */
  protected final ArrayList<ElfSymbol> boundSymbols;
  private final DataSection entryPoint;
  private final ElfSymbol keysSymbol;
  private final ElfSymbol valuesSymbol;

  /**
   * The image must already hold exactly one symbol table plus the entry, keys and values symbols.
   * The entry symbol's section is cast to DataSection.
   */
  public ImageBuilder(OptimizerContext context, ElfFile image)
  {
    this.context = context;
    this.image = image;
    this.pendingEntries = new ArrayList();
    this.deferredEntries = new ArrayList();
    this.symbolTable = findSymbolTable(image);
    this.allocator = new SectionNameAllocator(context.getSectionNamePrefix());
    this.generatedItems = new ArrayList();
    this.externalSymbols = new ArrayList();
    this.pendingRoots = new CompactList();
    boolean attachSourceInfo = context.attachesSourceInfo();
    this.codeBuffer = new CodeBuffer(4096, attachSourceInfo);
    this.boundSymbols = new ArrayList();
    this.frames = new ArrayList();

    Section entryPoint = findSymbol(ENTRY_SYMBOL.toString()).getSection();
    assert entryPoint != null;

    this.entryPoint = ((DataSection)entryPoint);
    this.keysSymbol = findSymbol(IMMUTABLE_KEYS_NAME);
    this.valuesSymbol = findSymbol(IMMUTABLE_VALUES_NAME);
  }

  public ElfSymbol getKeysSymbol() {
    return this.keysSymbol;
  }

  public ElfSymbol getValuesSymbol() {
    return this.valuesSymbol;
  }

  /**
   * Collects every SymbolTable in the image and expects exactly one. If there is none, get(0)
   * throws.
   */
  public static SymbolTable findSymbolTable(ElfFile image) {
    ArrayList list = new ArrayList();
    ElfQueries.collect(image, SymbolTable.class, list);
    assert (list.size() == 1);
    return (SymbolTable)list.get(0);
  }

  public void addPendingRoot(ElfSymbol root) {
    this.pendingRoots.add(root);
  }

  public SymbolTable getSymbolTable() {
    return this.symbolTable;
  }

  private RelocationSection getEntryNode() {
    return findNode(getEntryPoint());
  }

  public DataSection getEntryPoint() {
    return this.entryPoint;
  }

  /**
   * Names are compared by array reference, not by content, so the caller must pass the same array
   * instance the section holds. Returns null when no section matches.
   */
  @Nullable
  public ElfSection findObject(byte[] name) {
    for (ElfSection obj : this.image.sections) {
      if (obj.name == name) {
        return obj;
      }
    }
    return null;
  }

  /**
   * position is one-based: the object lands at index position - 1 and later sections shift right.
   * Example: with 3 sections and position 2, index 0 is copied, the object goes to index 1, and
   * old indices 1..2 move to 2..3.
   */
  public void insertObject(int position, ElfSection object) {
    int i = position - 1;
    ElfSection[] objects = this.image.sections;
    int length = objects.length;

    ElfSection[] newObjects = new ElfSection[length + 1];
    if (i > 0) {
      System.arraycopy(objects, 0, newObjects, 0, i);
    }

    newObjects[i] = object;

    if (i < length) {
      System.arraycopy(objects, i, newObjects, i + 1, length - i);
    }

    this.image.sections = newObjects;
  }

  /**
   * Interns the name so it can be compared by reference with symbol names. Null slots are skipped,
   * and a missing name throws AssertionError even when assertions are disabled.
   */
  public ElfSymbol findSymbol(String name) {
    byte[] utf8 = this.context.intern(name);

    ElfSymbol[] symbols = this.symbolTable.symbols;
    assert (symbols != null);

    for (ElfSymbol symbol : symbols) {
      if ((symbol != null) && (symbol.getName() == utf8)) {
        return symbol;
      }
    }

    throw new AssertionError();
  }

  public ElfSymbol lookupKeysSymbol()
  {
    return findSymbol(JAVA_IMMUTABLE_KEYS);
  }

  public ElfSymbol lookupValuesSymbol() {
    return findSymbol(JAVA_IMMUTABLE_VALUES);
  }

  /**
   * collectNodes stops at the first match here, so the list holds at most one relocation section.
   */
  private RelocationSection findNode(Section section) {
    List result = collectNodes(section, true);
    assert (result.size() == 1);
    return (RelocationSection)result.get(0);
  }

  /**
   * Scans only the relocation sections already in the image, not those in generatedItems, and
   * keeps those whose target is this section by reference.
   */
  private List<RelocationSection> collectNodes(Section section, boolean first) {
    ArrayList globalNodes = new ArrayList();
    ArrayList localNodes = new ArrayList();
    ElfQueries.collect(this.image, RelocationSection.class, globalNodes);

    for (Iterator iterator = globalNodes.iterator(); iterator.hasNext(); ) { RelocationSection node = (RelocationSection)iterator.next();
      if (node.getTarget() == section) {
        localNodes.add(node);
        if (first) break;
      }
    }

    return localNodes;
  }

  /**
   * Sorts the relocation sections that target the section by type: type 9, the type used for
   * pendingEntries, goes to first, and any other type goes to second. Either slot may stay null,
   * and a second section of the same kind fails the assertion.
   */
  public NodePair findSectionPair(Section section)
  {
    RelocationSection entry = null;
    RelocationSection data = null;

    for (RelocationSection node : collectNodes(section, false)) {
      if (node.getType() == 9) {
        assert (entry == null);
        entry = node;
      } else {
        assert (data == null);
        data = node;
      }
    }

    return new NodePair(entry, data);
  }

  /**
   * Returns the image's relocation sections plus the generated sections of type 9 or 4, which
   * flushEntries creates.
   */
  public List<RelocationSection> getNodes() {
    ArrayList result = new ArrayList();
    ElfQueries.collect(this.image, RelocationSection.class, result);

    for (Section item : this.generatedItems) {
      int kind = item.getType();
      if ((kind == 9) || (kind == 4)) {
        result.add((RelocationSection)item);
      }
    }

    return result;
  }

  /**
   * Accepts a symbol only if it is the same instance as one created by createSymbol or one found
   * in the symbol table.
   */
  private boolean isKnownSymbol(ElfSymbol symbol) {
    if (this.externalSymbols.contains(symbol)) {
      return true;
    }

    Symbol[] symbols = this.symbolTable.getAllSymbols();

    for (Symbol symbol2 : symbols) {
      if (symbol2 == symbol) {
        return true;
      }
    }

    return false;
  }

  /**
   * Records an operation-1 relocation at the current position, then moves past the four bytes left
   * for that operand.
   */
  public void emitSymbol(ElfSymbol symbol) {
    emitOperand(0, symbol);
    this.codeBuffer.skip(4);
  }

  /**
   * offset is added to the current buffer position, so the relocation can point into bytes that
   * have not been written yet.
   */
  public void emitOperand(int offset, ElfSymbol symbol) {
    assert (isValidTarget(symbol));
    addEntry(1, offset, symbol);
  }

  public void addEntry(int operation, int offset, ElfSymbol symbol) {
    Relocation entry = new Relocation(this.codeBuffer.position() + offset, symbol, operation);
    this.pendingEntries.add(entry);
  }

  /**
   * Rebases an existing relocation from baseAddress onto the current position. Example:
   * entry.offset 0x18, baseAddress 0x10 and position 100 give offset 108. The entry object itself
   * is changed and then queued, and the new offset must not already be taken in either list.
   */
  public void relocateEntry(Relocation entry, int baseAddress) {
    int offset = this.codeBuffer.position() + (entry.offset - baseAddress);
    ArrayList list;
    assert (isOffsetFree(this.deferredEntries, offset));
    assert (isOffsetFree(this.pendingEntries, offset));

    if ((entry instanceof AddendRelocation)) {
      list = this.deferredEntries;
    } else {
      list = this.pendingEntries;
    }

    entry.offset = offset;
    list.add(entry);
  }

  private static boolean isOffsetFree(ArrayList<Relocation> entries, int targetOffset) {
    for (Relocation entry : entries) {
      if (entry.offset == targetOffset) {
        return false;
      }
    }

    return true;
  }

  /**
   * A symbol with section index 65521 passes only when the context does not forbid it; every other
   * symbol must be known to this builder.
   */
  private boolean isValidTarget(ElfSymbol symbol) {
    if (symbol.getSectionIndex() == 65521) {
      return !this.context.isAbsoluteSymbolForbidden();
    }
    return isKnownSymbol(symbol);
  }

  /**
   * The lists are cleared after flushing so that the next outermost frame starts with no leftover
   * relocations or symbols.
   */
  private void flushSection(DataSection section, @Nullable RelocationSection entry, @Nullable RelocationSection data) {
    flushEntries(section, this.pendingEntries, entry, this.deferredEntries, data, this.boundSymbols);
    this.pendingEntries.clear();
    this.deferredEntries.clear();
    this.boundSymbols.clear();
  }

  /**
   * New relocation sections are named with the allocator's relocation prefix followed by the
   * section name. Pending entries are always written, data entries only when present, and then
   * each bound symbol is pointed at the section.
   */
  public void flushEntries(DataSection section, ArrayList<Relocation> entries, @Nullable RelocationSection entry, @Nullable ArrayList<Relocation> dataEntries, @Nullable RelocationSection data, @Nullable ArrayList<ElfSymbol> boundSymbols)
  {
    TextBuilder builder = new TextBuilder();
    builder.appendBytes(this.allocator.relocationPrefix());
    builder.appendBytes(section.name);
    byte[] entryName = builder.toString().getBytes();

    writeEntries(section, entries, entry, entryName, 9);

    if ((dataEntries != null) && (!dataEntries.isEmpty())) {
      writeEntries(section, dataEntries, data, entryName, 4);
    }

    if (boundSymbols != null)
      for (ElfSymbol bound : boundSymbols)
        bindSymbol(bound, section);
  }

  /**
   * Reuses the given relocation section and replaces its entries. If none is given, it creates one
   * that targets the section and uses this symbol table, and records it in generatedItems.
   */
  private void writeEntries(DataSection section, ArrayList<Relocation> entryList, @Nullable RelocationSection entry, byte[] entryName, int type)
  {
    RelocationSection entryNode;
    if (entry != null) {
      entryNode = entry;
    } else {
      entryNode = new RelocationSection(entryName, type, 0, new FixedAddress(0), 0, 1); 
      entryNode.target = section;
      entryNode.symbolTable = symbolTable;
      this.generatedItems.add(entryNode);
    }

    Relocation[] array = new Relocation[entryList.size()];
    entryList.toArray(array);
    entryNode.setEntries(array);
  }

  public void bindSymbol(ElfSymbol symbol, ElfSection section) {
    symbol.setSection(section);
  }

  public boolean isInMethod() {
    return this.frames.size() > 0;
  }

  /**
   * Requires that no frame is open and that the section has both relocation sections. It copies
   * the section's data except the trailing entryFlags bytes and empties the data. It then moves
   * the relocations, minus the last skipEntries and skipData, into the pending lists. The frame
   * stays open until the caller ends it. Example: 20 data bytes with entryFlags 4 copies 16 bytes.
   */
  public void finishSection(DataSection section, int entryFlags, int skipEntries, int skipData)
  {
    assert (!isInMethod());

    NodePair found = findSectionPair(section);

    RelocationSection entryNode = found.first;
    assert (entryNode != null);

    RelocationSection dataNode = found.second;
    assert (dataNode != null);

    beginSection(section, entryNode, dataNode);

    writeRange(section.data, 0, section.data.length - entryFlags);

    clearSectionBytes(section);

    copyEntries(entryNode, this.pendingEntries, skipEntries);
    copyEntries(dataNode, this.deferredEntries, skipData);
  }

  /**
   * Moves the first length - count entries, so count trims from the end. Example: 5 entries with
   * count 2 moves entries 0..2. The node is then left with an empty array.
   */
  private void copyEntries(RelocationSection sourceNode, ArrayList<Relocation> destList, int count) {
    Relocation[] rsi = sourceNode.entries;
    assert (rsi != null);
    assert (count <= rsi.length);
    int size = rsi.length - count;

    for (int i = 0; i < size; i++) {
      destList.add(rsi[i]);
    }
    clearNodeCode(sourceNode);
  }

  /**
   * Aligns before pushing the frame, so the frame starts at an offset that matches the section's
   * alignment.
   */
  public void beginSection(DataSection section, @Nullable RelocationSection entry, @Nullable RelocationSection data)
  {
    alignTo(section.alignment);

    MethodFrame mf = new MethodFrame(section, entry, data, this.codeBuffer.position());
    this.frames.add(mf);
  }

  /**
   * Opens a block frame whose stackSize also serves as its alignment. If a symbol is given, its
   * value becomes the aligned start offset and it is queued for binding when the outermost frame
   * flushes.
   */
  public void beginBlock(byte[] code, int stackSize, @Nullable ElfSymbol symbol)
  {
    alignTo(stackSize);

    MethodFrame mf = new MethodFrame(code, stackSize, symbol, this.codeBuffer.position());
    this.frames.add(mf);

    if (symbol != null) {
      markSymbol(symbol);
      addBoundSymbol(symbol);
    }
  }

  /**
   * Pads the buffer position up to the alignment. endFrame later copies the outermost stackSize
   * into the section alignment, so nested alignment requests are kept in the output.
   */
  private void alignTo(int alignment)
  {
    if (isInMethod()) {
      // the outermost frame collects the largest alignment of everything nested in it
      MethodFrame frame = this.frames.get(0);
      frame.stackSize = Math.max(frame.stackSize, alignment);
    }

    alignCode(alignment);
  }

  /**
   * The value is an offset in the buffer, which is section-relative because the outermost frame
   * starts at 0.
   */
  public void markSymbol(ElfSymbol symbol) {
    symbol.value = getCurrentOffset();
  }

  public void setSectionBytes(DataSection section, byte[] code) {
    section.data = code;
    section.size = code.length;
  }

  public void addBoundSymbol(ElfSymbol symbol) {
    this.boundSymbols.add(symbol);
  }

  /**
   * Rounds the position up, for example from 13 to 16 when the alignment is 4.
   */
  public void alignCode(int alignment) {
    CodeBuffer builder = this.codeBuffer;
    builder.setPosition(Alignment.alignUp(builder.position(), alignment));
  }

  public boolean isAligned(int alignment) {
    int offset = this.codeBuffer.position();
    return offset == Alignment.alignUp(offset, alignment);
  }

  public int getCurrentOffset() {
    return this.codeBuffer.position();
  }

  /**
   * The symbol is marked at the current end offset, not the start, and queued for binding before
   * the frame closes.
   */
  public void endBlock(@Nullable ElfSymbol symbol) {
    if (symbol != null) {
      markSymbol(symbol);
      addBoundSymbol(symbol);
    }

    endFrame();
  }

  /**
   * Pops the innermost frame and gives its symbol a size equal to the bytes written since the
   * frame started; for example, a start of 0 and a position of 48 give size 48. It returns true
   * only when the popped frame was the outermost one. In that case it emits the section and
   * flushes it.
   */
  public boolean endFrame()
  {
    assert (isInMethod());

    MethodFrame frame = (MethodFrame)this.frames.remove(this.frames.size() - 1);
    int startOffset = frame.startOffset;

    int codeSize = getCurrentOffset() - startOffset;

    ElfSymbol symbol = frame.symbol;
    if (symbol != null) {
      setSymbolSize(symbol, codeSize);
    }

    if (!isInMethod()) {
      // The outermost frame must begin at offset 0 so that buffer positions used as relocation
      // offsets and symbol values are relative to the section.
      assert (startOffset == 0);

      byte[] code = this.codeBuffer.toByteArray();
      this.codeBuffer.removeRange(0, codeSize);
      this.codeBuffer.reset();

      DataSection section = frame.section;
      RelocationSection entryNode = frame.entryNode;
      RelocationSection dataNode = frame.dataNode;

      DataSection pos;
      if (section != null) {
        setSectionBytes(section, code);
        // The alignment is the largest value that alignTo raised on this frame.
        section.alignment = frame.stackSize;
        pos = section;
      } else {
        // A block frame has no section, so a new one is created, named frame.code and sized to the
        // code, and added to generatedItems.
        pos = new DataSection(frame.code, 1, 2, makeAddress(0), code.length, frame.stackSize, 0, code); 
        this.generatedItems.add(pos);
      }

      flushSection(pos, entryNode, dataNode);
      return true;
    }

    return false;
  }

  public void setSymbolSize(ElfSymbol symbol, int size) {
    assert (size >= 0);
    symbol.size = size;
  }

  public void writeInt(int v) {
    this.codeBuffer.writeInt(v);
  }

  /**
   * Only values from 0 to 255 pass; for example, -1 or 0x1FF fails the assertion.
   */
  public void writeByte(int b) {
    assert ((b & 0xFF) == b);

    this.codeBuffer.writeByte((byte)b);
  }

  public void writeBytes(byte[] bytes) {
    this.codeBuffer.writeBytes(bytes);
  }

  public void writeRange(byte[] bytes, int offset, int length) {
    this.codeBuffer.writeRange(bytes, offset, length);
  }

  /**
   * Builds "_java_T" followed by the owner's escaped path, "_" and the table name, which is not
   * escaped. Example: path {a, B} and name "x" give "_java_Ta_B_x".
   */
  public String buildArrayName(TableDescriptor descriptor) {
    TextBuilder sb = new TextBuilder();

    sb.appendString("_java_");
    sb.appendChar('T');

    appendPath(sb, descriptor.getOwner().getType().getNameParts());

    sb.appendString("_");
    sb.appendString(descriptor.getName());
    return sb.toString();
  }

  /**
   * Copies bytecode[start, end) into a new section whose address is start. Example: start 8 and
   * end 24 give 16 bytes at address 8. The section is named by the allocator and linked to
   * destinationSection.
   */
  public DataSection addSection(byte[] bytecode, int start, int end, DataSection destinationSection)
  {
    int length = end - start;
    byte[] newBytecode = new byte[length];

    System.arraycopy(bytecode, start, newBytecode, 0, length);

    Address startAddr = makeAddress(start);

    DataSection section = new DataSection(this.allocator.nextName(), 1, 2, startAddr, length, 1, 0, newBytecode);

    this.generatedItems.add(section);
    section.link = destinationSection;
    return section;
  }

  public DataSection addDataSection(byte[] bytecode) {
    return addSection(DEBUG_SUFFIX, bytecode);
  }

  /**
   * Wraps the bytes in a section named RELOC_SUFFIX with alignment 4, linked to destinationSection
   * and recorded for rebuildTables.
   */
  public DataSection addLinkedSection(byte[] bytecode, DataSection destinationSection) {
    DataSection section = new DataSection(RELOC_SUFFIX, 1879048192, 0, makeAddress(0), bytecode.length, 4, 0, bytecode);

    section.link = destinationSection;
    this.generatedItems.add(section);

    return section;
  }

  /**
   * The section reaches the image only when rebuildTables appends generatedItems.
   */
  public DataSection addSection(byte[] name, byte[] bytecode) {
    DataSection section = new DataSection(name, 1, 0, makeAddress(0), bytecode.length, 4, 0, bytecode);

    this.generatedItems.add(section);
    return section;
  }

  private Address makeAddress(int address) {
    return new FixedAddress(address);
  }

  /**
   * Adds the configured prefix to the name and creates a global, external symbol with all other
   * fields zero. Registering it in externalSymbols lets isValidTarget accept it and lets
   * rebuildTables keep it.
   */
  public ElfSymbol createSymbol(String name) {
    String keepPrefix = this.context.getOptions().symbolPrefix;
    byte[] utf8 = this.context.intern(keepPrefix + name);

    ElfSymbol symbol = new ElfSymbol(utf8, 0, 0, 0, 0, 0);

    symbol.markGlobal();
    symbol.markExternal();

    assert (!isDuplicateSymbol(symbol));

    this.externalSymbols.add(symbol);
    return symbol;
  }

  /**
   * Checks only the image's symbol table, not symbols created earlier by createSymbol.
   */
  private boolean isDuplicateSymbol(ElfSymbol newSymbol)
  {
    ElfSymbol[] symbols = this.symbolTable.symbols;
    assert (symbols != null);

    for (ElfSymbol symbol : symbols) {
      if (newSymbol.nameKey == symbol.nameKey) {
        return true;
      }
    }

    return false;
  }

  /**
   * Keeps image sections whose address is not the UNDEFINED_ADDRESS instance and appends every
   * generated section after them. It rebuilds the symbols as a new blank entry, then the remapped
   * table symbols, then the remapped external symbols; a null result drops a symbol. getEntryNode
   * runs after image.sections is replaced, so it searches the rebuilt list.
   */
  public void rebuildTables(SymbolRemapper service)
  {
    ArrayList writableSections = new ArrayList();
    for (ElfSection object : this.image.sections) {
      if (object.getAddress() != UNDEFINED_ADDRESS)
      {
        writableSections.add(object);
      }

    }

    for (ElfSection object : this.generatedItems) {
      writableSections.add(object);
    }

    this.image.sections = ((ElfSection[])writableSections.toArray(new ElfSection[writableSections.size()]));

    ElfSymbol[] symbols = this.symbolTable.symbols;
    assert (symbols != null);

    ArrayList symbolList = new ArrayList();
    // Index 0 is a fresh blank symbol, so remapped symbols start at index 1.
    symbolList.add(new ElfSymbol(EMPTY_BYTES, 0, 0, 0, 0, 0));

    for (ElfSymbol symbol : symbols) {
      ElfSymbol updated = service.remap(symbol);

      if (updated != null) {
        symbolList.add(updated);
      }
    }

    for (ElfSymbol external : this.externalSymbols) {
      ElfSymbol mapped = service.remap(external);

      if (mapped != null) {
        symbolList.add(mapped);
      }
    }

    CompactList<ElfSymbol> roots = this.pendingRoots;

    int rootCount = roots.size();
    if (rootCount > 0) {
      int oldLength;
      Relocation[] newEntries;
      RelocationSection entryNode = getEntryNode();

      Relocation[] rsi = entryNode.entries;
      assert (rsi != null);
      oldLength = rsi.length;
      int newLen = oldLength + rootCount;

      newEntries = new Relocation[newLen];
      System.arraycopy(rsi, 0, newEntries, 0, oldLength);
      int index = oldLength;

      for (ElfSymbol pendingRoot : roots) {
        // Each root becomes a relocation at offset 0 with operation 0, appended after the existing
        // entries.
        Relocation newEntry = new Relocation(0, pendingRoot, 0);
        newEntries[(index++)] = newEntry;
      }

      assert (index == newLen);
      entryNode.setEntries(newEntries);
    }

    this.symbolTable.symbols = ((ElfSymbol[])symbolList.toArray(new ElfSymbol[symbolList.size()]));
  }

  public ElfFile getImage()
  {
    return this.image;
  }

  /**
   * True only when the symbol has section index 0 and is bound to no section.
   */
  public static boolean isEmptyRef(Symbol value)
  {
    return (value.getSectionIndex() == 0) && (value.getSection() == null);
  }

  /**
   * The name is "_java_L", the owner path, the prefix, the escaped method name and "_", then the
   * parameter descriptors joined by "_". A further "_" follows only if there was at least one
   * parameter, and then the return descriptor; a null return type appends byte 86.
   */
  public byte[] getMethodSymbol(MethodRef method) {
    return buildMethodName(method, "_method_");
  }

  public byte[] getMethodOffsetSymbol(MethodRef method) {
    return buildMethodName(method, "_methodoffset_");
  }

  public byte[] getFieldSymbol(FieldRef field) {
    return buildFieldName(field, "_field_");
  }

  public byte[] getFieldOffsetSymbol(FieldRef field) {
    return buildFieldName(field, "_fieldoffset_");
  }

  /**
   * Example: owner {p, Q}, field "x_y" of class type {p, R} gives "_java_Lp_Q_field_x_1y_Lp_R".
   * The result is interned by the context.
   */
  private byte[] buildFieldName(FieldRef field, String prefix) {
    TextBuilder builder = new TextBuilder();

    appendClassName(builder, field.getOwner());
    builder.appendString(prefix);

    byte[] name = field.getName();

    appendEscaped(builder, name, 0, name.length);
    builder.appendChar('_');

    TypeRef fieldDesc = field.getType();
    appendDescriptor(builder, fieldDesc);

    return this.context.toInternedBytes(builder);
  }

  private byte[] buildMethodName(MethodRef method, String prefix) {
    TextBuilder builder = new TextBuilder();

    appendClassName(builder, method.getOwner());
    builder.appendString(prefix);

    byte[] name = method.getName();
    appendEscaped(builder, name, 0, name.length);
    builder.appendChar('_');

    boolean first = true;
    for (TypeRef arg : method.getParameterTypes()) {
      if (first) {
        first = false;
      } else {
        builder.appendChar('_');
      }appendDescriptor(builder, arg);
    }

    if (!first) {
      builder.appendChar('_');
    }TypeRef ret = method.getReturnType();
    if (ret == null)
      builder.appendByte((byte)86);
    else {
      appendDescriptor(builder, ret);
    }
    return this.context.toInternedBytes(builder);
  }

  /**
   * A primitive type becomes its one-character descriptor, an array becomes one 'A' per dimension
   * plus the element descriptor, and a class becomes 'L' plus its path. Example: getDimensions() 2
   * with element class {p, R} gives "AALp_R".
   */
  private void appendDescriptor(TextBuilder builder, TypeRef type)
  {
    if (type.isPrimitive()) {
      builder.appendChar(((PrimitiveType)type).getDescriptor());
    } else {
      ReferenceType refType = (ReferenceType)type;
      if (refType.isArray()) {
        appendArrayDescriptor(builder, (ArrayType)refType);
      } else {
        assert ((refType instanceof ClassType));
        appendClassDescriptor(builder, (ClassType)refType);
      }
    }
  }

  private void appendArrayDescriptor(TextBuilder builder, ArrayType type) {
    int size = type.getDimensions();

    for (int i = 0; i < size; i++) {
      builder.appendChar('A');
    }
    appendDescriptor(builder, type.getElementType());
  }

  private void appendClassDescriptor(TextBuilder sb, ClassType classType) {
    sb.appendChar('L');
    appendPath(sb, classType.getNameParts());
  }

  /**
   * Joins the escaped components with '_'. Because a '_' inside a component is escaped to "_1",
   * the joining underscores stay distinguishable.
   */
  public static void appendPath(TextBuilder builder, byte[][] path) {
    boolean first = true;

    for (byte[] component : path)
    {
      if (first) {
        first = false;
      } else {
        builder.appendChar('_');
      }
      appendEscaped(builder, component, 0, component.length);
    }
  }

  // '/' becomes '_'; '_', '<', '>' and '[' are escaped as "_1", "_4", "_5" and "_A"
  public static void appendEscaped(TextBuilder builder, byte[] source, int start, int length) {
    for (int i = start; i < length; i++) {
      byte c = source[i];

      if (c == 47)
        builder.appendChar('_');
      else if (c == 95) {
        builder.appendChar('_');
        builder.appendChar('1');
      } else if (c == 60) {
        builder.appendChar('_');
        builder.appendChar('4');
      } else if (c == 62) {
        builder.appendChar('_');
        builder.appendChar('5');
      } else if (c == 91) {
        builder.appendChar('_');
        builder.appendChar('A');
      } else {
        builder.appendByte(c);
      }
    }
  }

  /**
   * Arrays become "_java_" plus the array descriptor, and classes become "_java_L" plus their
   * path; both are interned.
   */
  public byte[] getSymbolName(ReferenceType refType)
  {
    if (refType.isArray()) {
      return buildArrayNameBytes((ArrayType)refType);
    }
    return buildClassName((ClassType)refType);
  }

  private byte[] buildClassName(ClassType classType) {
    TextBuilder sb = new TextBuilder();
    appendClassName(sb, classType);
    return this.context.toInternedBytes(sb);
  }

  private TextBuilder appendClassName(TextBuilder sb, ClassType classType) {
    sb.appendString("_java_");
    appendClassDescriptor(sb, classType);
    return sb;
  }

  private byte[] buildArrayNameBytes(ArrayType arrayType) {
    TextBuilder sb = new TextBuilder();

    sb.appendString("_java_");
    appendArrayDescriptor(sb, arrayType);
    return this.context.toInternedBytes(sb);
  }

  /**
   * A linear scan of field symbols. If no symbol matches, it throws AssertionError even when
   * assertions are disabled.
   */
  public ElfSymbol findSymbolFor(FieldRef field) {
    ElfSymbol[] symbols = this.symbolTable.symbols;
    assert (symbols != null);

    for (ElfSymbol symbol : symbols) {
      if ((OptimizerContext.isFieldSymbol(symbol)) && 
        (this.context.getField(symbol).equals(field))) {
        return symbol;
      }
    }
    throw new AssertionError();
  }

  public CodeBuffer getCodeBuffer()
  {
    return this.codeBuffer;
  }

  /**
   * Returns the live pendingEntries list, so a caller's changes affect what the next flush writes.
   */
  public ArrayList<Relocation> getInstructions() {
    return this.pendingEntries;
  }

  /**
   * Marks the section for removal by rebuildTables and drops its bytes.
   */
  public void clearSection(DataSection section) {
    section.address = UNDEFINED_ADDRESS;

    clearSectionBytes(section);
  }

  public void clearSectionBytes(DataSection section) {
    section.data = EMPTY_BYTES;
  }

  /**
   * Marks the relocation section for removal by rebuildTables and empties its entries.
   */
  public void clearNode(RelocationSection node) {
    node.address = UNDEFINED_ADDRESS;

    clearNodeCode(node);
  }

  private void clearNodeCode(RelocationSection node) {
    node.setEntries(EMPTY_ENTRIES);
  }

  private MethodFrame peekFrame() {
    assert (isInMethod());
    return (MethodFrame)this.frames.get(this.frames.size() - 1);
  }

  /**
   * A section frame has a non-null section, its name as code and its alignment as the starting
   * stackSize. A block frame has no section, and code names the section that endFrame creates.
   */
  static class MethodFrame
  {
    protected byte[] code;
    protected int stackSize;

    @Nullable
    protected ElfSymbol symbol;

    @Nullable
    protected DataSection section;

    @Nullable
    protected RelocationSection entryNode;

    @Nullable
    protected RelocationSection dataNode;
    protected int startOffset;

    public MethodFrame(byte[] code, int stackSize, @Nullable ElfSymbol symbol, int startOffset)
    {
      this.code = code;
      this.stackSize = stackSize;
      this.symbol = symbol;
      this.startOffset = startOffset;
    }

    public MethodFrame(DataSection section, @Nullable RelocationSection entryNode, @Nullable RelocationSection dataNode, int startOffset) {
      this(section.name, section.alignment, null, 0);

      this.section = section;
      this.entryNode = entryNode;
      this.dataNode = dataNode;
    }
  }

  /**
   * first is the type 9 relocation section and second is the other kind; either may be null.
   */
  public static class NodePair
  {
    @Nullable
    public final RelocationSection first;

    @Nullable
    public final RelocationSection second;

    public NodePair(@Nullable RelocationSection first, @Nullable RelocationSection second)
    {
      this.first = first;
      this.second = second;
    }
  }

  /**
   * Returns the symbol to keep in the rebuilt table, or null to drop it.
   */
  public static abstract interface SymbolRemapper
  {
    @Nullable
    public abstract ElfSymbol remap(ElfSymbol symbol);
  }
}
