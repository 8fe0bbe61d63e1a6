package com.bravetor.soar.optimizer.map;

import LANVETO.core.Symbol;
import LANVETO.lang.annotation.Nullable;

import com.fenreren.format.Node;
import com.fenreren.format.Quantity;
import com.fenreren.e.elfmodel.IntValue;
import com.fenreren.e.tree.Command;
import com.fenreren.e.tree.ElfModule;
import com.fenreren.e.tree.Record;
import com.bravetor.symbol.OrderedMap;
import com.bravetor.soar.descriptor.Latin1Buffer;
import com.bravetor.soar.optimizer.KernelOptimizer;
import com.bravetor.soar.optimizer.allocation.Linker;
import com.bravetor.soar.optimizer.codec.MethodBodyEncoder;
import com.bravetor.soar.optimizer.codec.XmlElement;
import com.bravetor.soar.optimizer.codegen.IdentityRef;
import com.bravetor.soar.optimizer.codegen.ImageBuilder;
import com.bravetor.soar.optimizer.model.ClassInfo;
import com.bravetor.soar.optimizer.model.ProgramModel;

import ist.microjvm.LinkerSymbols;
import ist.microjvm.layout.ObjectHeader;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

/**
 * This class generates a map file.
 * <p>
 * The map lists the symbols of the visited sections, then one block group
 * per emitted section, with its start address, its size and its image size.
 */
public class MapWriter implements MapListener, XmlElement {
  /**
   * Every map line ends with this separator; "\n" is used when the property is unset.
   */
  private static final String lineSeparator = System.getProperty("line.separator", "\n");
  private static Symbol bt1Base = new Symbol("__icetea___6bss_6soar_6BT1$$Base");
  private static Symbol bt2Base = new Symbol("__icetea___6bss_6soar_6BT2$$Base");
  private static Symbol bt4Base = new Symbol("__icetea___6bss_6soar_6BT4$$Base");
  private static Symbol bt8Base = new Symbol("__icetea___6bss_6soar_6BT8$$Base");

  /**
   * Order matters: isEmittable skips a section that starts inside an already selected group, so
   * earlier entries win. Each symbol here must match a visited section, or findSectionByName
   * throws.
   */
  private static Symbol[] knownSections =
      { LinkerSymbols.immutablesStart, LinkerSymbols.sharedArrayStart, LinkerSymbols.classNamesStart,
        LinkerSymbols.resourceNamesStart, LinkerSymbols.packageNamesStart, LinkerSymbols.staticsRefStart, bt1Base,
        bt2Base, bt4Base, bt8Base };
  /**
   * Matched by parent ELF section name instead of by symbol name; with no entries, selection in
   * writeTo comes from knownSections alone.
   */
  private static Symbol[] extraSections = new Symbol[0];

  private final KernelOptimizer host;
  private final ImageBuilder options;
  /**
   * Filled by visitSection with sections of non-zero size; getSymbol asserts that a looked-up
   * section is here.
   */
  private final OrderedMap<IdentityRef, SymbolEntry> symbols;
  /**
   * Keys compare by parent section identity and location, so two commands at the same place in the
   * same parent share one group.
   */
  private final OrderedMap<BlockKey, BlockGroup> blockGroups;

  private @Nullable ProgramModel layout;
  private @Nullable ElfModule elfImage;

  /**
   * List of the block groups that include sections.
   */
  private final ArrayList<BlockGroup> selectedGroups;
  private @Nullable Command rootSection;
  private @Nullable Linker config;

  /**
   * Creates a new map builder.
   * @param host the parent host.
   * @param options the image builder used to encode the sections.
   */
  public MapWriter(KernelOptimizer host, ImageBuilder options) {
    this.host = host;
    this.options = options;
    this.symbols = new OrderedMap<>();
    this.blockGroups = new OrderedMap<>();
    this.selectedGroups = new ArrayList<>();
  }

  @Override
  public void setup(ProgramModel layout, Linker config, ElfModule elfImage) {
    this.layout = layout;
    this.config = config;
    this.elfImage = elfImage;

    host.writeElement(this);
  }

  /**
   * Gets the configuration.
   * @return the configuration.
   */
  private Linker getConfig() {
    // Fails under assertions when called before setup.
    Linker config = this.config;
    assert config != null;
    return config;
  }

  @Override
  public void writeTo(OutputStreamWriter fw) throws IOException {
    // Selects the groups to include in the map.
    // selectedGroups is an ordered list of groups.
    // Symbol lookups iterate over that list.
    for (Symbol s : MapWriter.knownSections) {
      // Throws AssertionError, even with assertions disabled, when no visited section matches.
      Command section = findSectionByName(s);

      if (isEmittable(section)) {
        selectedGroups.add(getOrCreateGroup(section));
      }
    }

    for (Symbol s : MapWriter.extraSections) {
      Command section = findMappedSectionByName(s);

      if (isEmittable(section)) {
        selectedGroups.add(getOrCreateGroup(section));
      }
    }

    // Retrieves the root section.
    this.rootSection = findSectionByName(LinkerSymbols.headerTypesStart);

    // Retrieves the size of each symbol.
    assignAllSizes();

    // Headers.
    MapWriter.writeLine(fw, "<lscmap name=\"default\">");
    // The single input unit; every symbol and block below refers to it as inputUnit="0".
    MapWriter.writeLine(fw, "<inputUnit name=\"default\" id=\"0\"/>");

    // Symbols.
    for (IdentityRef ref : symbols.getKeys()) {
      Command section = ref.getRef();

      // Same filter as group selection: no ELF parent, zero length, a parent without flag bit 2,
      // or a start inside another selected group means no symbol line.
      if (isEmittable(section)) {
        Node parent = section.getSection();
        assert parent != null;

        SymbolEntry symbol = getSymbol(section);

        fw.write("<symbol id=\"");
        fw.write(Integer.toString(symbol.index));
        fw.write("\" name=\"");
        // The name comes from the encoded bytes, not the original ones.
        fw.write(Latin1Buffer.toLatin1String(symbol.generated));
        fw.write("\" value=\"");
        fw.write(section.getValue().toString());
        fw.write("\" inputUnit=\"0\" target=\"");
        // May create the group here, so block groups must be written after this loop to include
        // it.
        fw.write(Integer.toString(getOrCreateGroup(section).index));
        fw.write("\" />");
        MapWriter.newLine(fw);
      }
    }

    // Block groups.
    int totalCodeSize = 0;
    int totalDataSize = 0;

    // Covers groups created during selection and during the symbol loop.
    for (BlockKey key : blockGroups.getKeys()) {
      BlockGroup group = blockGroups.get(key);
      assert group != null;

      String name = Latin1Buffer.toLatin1String(group.getParentSection().getNameBytes());

      fw.write("<blockGroup startAddress=\"");
      // No relocation is recorded: start and reloc start are the same address.
      String groupStartAddress = group.getStart().toString();
      fw.write(groupStartAddress);
      fw.write("\" relocStartAddress=\"");
      fw.write(groupStartAddress);
      fw.write("\" name=\"");
      fw.write(name);
      fw.write("\" relocName=\"");
      fw.write(name);
      fw.write("\" size=\"");
      fw.write(Integer.toString(group.getSize()));
      MapWriter.writeLine(fw, "\">");

      fw.write("<block name=\"");
      fw.write(name);
      fw.write("\" id=\"");
      fw.write(Integer.toString(group.index));
      fw.write("\" inputUnit=\"0\" startAddress=\"");
      fw.write(groupStartAddress);
      fw.write("\" relocStartAddress=\"");
      fw.write(groupStartAddress);
      fw.write("\" imageSize=\"");
      int imageSize;
      int type = key.getType();

      // Type 8 adds to the data total with an image size of 0; any other type must be 1 and adds
      // to the code total with image size equal to memory size.
      if (type == 8) {
        // Sections of this type have no bytes in the image.
        imageSize = 0;
        totalDataSize += group.getSize();
      } else {
        assert type == 1;
        imageSize = group.getSize();
        totalCodeSize += group.getSize();
      }
      fw.write(Integer.toString(imageSize));
      fw.write("\" memSize=\"");
      fw.write(Integer.toString(group.getSize()));
      MapWriter.writeLine(fw, "\"></block>");

      MapWriter.writeLine(fw, "</blockGroup>");
    }
    MapWriter.writeLine(fw, "</lscmap>");

    // The size check and its logging run only when assertions are enabled.
    assert checkSizes(totalCodeSize, totalDataSize);
  }

  private void assignAllSizes() {
    ProgramModel layout = this.layout;
    assert layout != null;
    // Every non-abstract field and method must have been visited, or getSymbol fails its
    // assertion.
    for (ClassInfo classInfo : layout.getMethods()) {
      com.bravetor.soar.optimizer.model.Symbol[] fields = classInfo.getFields();
      applySizes(fields);

      com.bravetor.soar.optimizer.model.Symbol[] methods = classInfo.getMethods();
      applySizes(methods);
    }
  }

  private void applySizes(com.bravetor.soar.optimizer.model.Symbol[] symbols) {
    for (com.bravetor.soar.optimizer.model.Symbol symbol : symbols) {
      if (!symbol.isAbstract()) {
        Command section = symbol.getRef();
        SymbolEntry entry = getSymbol(section);
        // Size is stored in units of 16 bytes: a size of 3 gives 48. Abstract symbols keep 0.
        entry.size = symbol.getInfo().getSize() * 16;
      }
    }
  }

  /**
   * @param name the name of the searched section.
   * @return the searched section.
   */
  private Command findSectionByName(Symbol name) {
    byte[] buffer = host.toBytes(name.toString());

    // The first match in key order wins. The comparison is against the original bytes, not the
    // encoded ones.
    for (IdentityRef ref : symbols.getKeys()) {
      SymbolEntry symbol = symbols.get(ref);
      assert symbol != null;

      if (symbol.original == buffer) {
        return ref.getRef();
      }
    }
    throw new AssertionError();
  }

  /**
   * @param name the name of the searched section.
   * @return the searched section.
   */
  private Command findMappedSectionByName(Symbol name) {
    byte[] buffer = host.toBytes(name.toString());

    for (IdentityRef ref : symbols.getKeys()) {
      Command section = ref.getRef();
      Node parent = section.getSection();

      // Only a command that spans its whole parent section, with size equal to the parent's count,
      // matches.
      if ((parent != null) &&
          (parent.getNameBytes() == buffer) &&
          (section.getSize() == parent.getSize())) {
        return section;
      }
    }
    throw new AssertionError();
  }

  /**
   * @param group the group to test.
   * @return the result of the test.
   */
  private boolean isUnmapped(BlockGroup group) {
    // Checks each byte of the group against every existing group in the same parent. A zero-size
    // group counts as unmapped.
    for (int i = 0; i < group.getSize(); i++) {
      if (findBlockGroup(group.getStart().addInt(i), group.getParentSection()) != null) {
        return false;
      }
    }
    return true;
  }

  /**
   * Checks the total sizes of the map against the sizes of the allocated
   * sections of the .elf image, and logs the unmapped bytes on mismatch.
   * @param totalCodeSize the total size of the code section.
   * @param totalDataSize the total size of the data section.
   * @return true if the sizes match or if fewer than 8 consecutive bytes are unmapped.
   */
  private boolean checkSizes(int totalCodeSize, int totalDataSize) {
    // Checks sizes.
    ElfModule elf = this.elfImage;
    assert elf != null;

    // Compares the map totals with the allocated ELF sections of the same two types.
    int imageTextSize = countBytesOfType(elf, 1);
    int imageDataSize = countBytesOfType(elf, 8);
    int imageTextDiff = imageTextSize - totalCodeSize;
    int imageDataDiff = imageDataSize - totalDataSize;

    if ((imageTextDiff != 0) || (imageDataDiff != 0)) {
      log("=========================================");
      log("MAP TOTAL IMAGE SIZE  = " + totalCodeSize);
      log("ELF TOTAL IMAGE SIZE  = " + imageTextSize);
      log("ELF-MAP IMAGE SIZE    = " + imageTextDiff);
      log("MAP TOTAL RUNTIME SIZE= " + totalDataSize);
      log("ELF TOTAL RUNTIME SIZE= " + imageDataSize);
      log("ELF-MAP RUNTIME SIZE  = " + imageDataDiff);
      log("=========================================");
      int maxNbConsecutiveUnmappedBytes = 0;

      Node previousSection = null;
      Node startingSection = null;

      IntValue intZero = new IntValue(0);

      for (Record r : elf.sections) {
        Node section = (Node) r;

        // Allocated sections only.
        if ((section.getFlags() & 2) != 0) {
          int nbConsecutiveUnmappedBytes = 0;
          Quantity previousOffset = null;

          Node sectionWrap;

          // A section whose pointers include offset 0 is checked against itself. Other sections
          // are checked against startingSection, which is fixed at first use to the allocated
          // section before it, so later such sections share it.
          if (section.getAddress().isZero()) {
            sectionWrap = section;
          } else {
            if (startingSection == null) {
              startingSection = previousSection;
            }
            sectionWrap = startingSection;
          }

          for (int i = 0; i < section.getSize(); i++) {
            Quantity offset = section.getAddress().addInt(i);

            if (findBlockGroup(offset, sectionWrap) == null) {
              // A run grows when this is the first unmapped byte of the section, or exactly 1
              // after the previous one; otherwise the finished run is folded into the maximum and
              // a new run of 1 starts. Offsets 4, 5, 6, 10 give a run of 3 and then a run of 1.
              if (previousOffset == null) {
                nbConsecutiveUnmappedBytes++;
              } else if (offset.subtract(previousOffset).intValue() == 1) {
                nbConsecutiveUnmappedBytes++;
              } else {
                maxNbConsecutiveUnmappedBytes =
                    updateMaxUnmapped(maxNbConsecutiveUnmappedBytes, nbConsecutiveUnmappedBytes, sectionWrap,
                        previousOffset);
                nbConsecutiveUnmappedBytes = 1;
              }
              previousOffset = offset;
              log("UNMAPPED BYTE: " + Latin1Buffer.toLatin1String(sectionWrap.getNameBytes()) + " @" + offset + " ("
                  + nbConsecutiveUnmappedBytes + " CONSECUTIVE)");
            }
          }

          // Folds in the run still open at the end of the section.
          if (previousOffset != null) {
            maxNbConsecutiveUnmappedBytes =
                updateMaxUnmapped(maxNbConsecutiveUnmappedBytes, nbConsecutiveUnmappedBytes, sectionWrap,
                    previousOffset);
            previousOffset = null;
          }
          previousSection = section;
        }
      }

      // The longest run must stay under 8: runs of 7 pass, a run of 8 fails.
      return maxNbConsecutiveUnmappedBytes < 8;
    }
    return true;
  }

  /**
   * Updates the maximal number of unmapped byte.
   * @param maxNbConsecutiveUnmappedBytes the last maximal number of unmapped bytes.
   * @param nbConsecutiveUnmappedBytes the current number of unmapped bytes.
   * @param sectionWrap the type section where bytes are not map.
   * @param previousOffset the previous unmapped offset.
   * @return the maximal number of unmapped bytes.
   */
  private int updateMaxUnmapped(int maxNbConsecutiveUnmappedBytes, int nbConsecutiveUnmappedBytes, Node sectionWrap,
                                Quantity previousOffset) {
    int result;

    // A run in the root's parent section ending at the root location offset by 1 counts as
    // padding. It must be shorter than the object header alignment and never raises the maximum.
    if ((sectionWrap == getRootSection().getSection()) &&
        previousOffset.isEqualTo(getRootSection().getValue().addInt(1))) {
      // Unmapped bytes right after the root section are types padding.

      if (nbConsecutiveUnmappedBytes >= ObjectHeader.getAlignment()) {
        throw new AssertionError();
      } else {
        result = maxNbConsecutiveUnmappedBytes;
        log("IGNORED UNMAPPED BYTES FOR TYPES PADDING = " + nbConsecutiveUnmappedBytes);
      }
    } else if (nbConsecutiveUnmappedBytes > maxNbConsecutiveUnmappedBytes) {
      result = nbConsecutiveUnmappedBytes;
      log("MAX NB CONSECUTIVE UNMAPPED BYTES EXCEPT TYPES = " + result);
    } else {
      result = maxNbConsecutiveUnmappedBytes;
    }
    return result;
  }

  /**
   * @return the root section.
   */
  private Command getRootSection() {
    Command rootSection = this.rootSection;
    assert rootSection != null;
    return rootSection;
  }

  /**
   * Logs the message.
   * @param message the message to log.
   */
  private void log(String message) {
    host.log("[MAPGEN]: " + message);
  }

  /**
   * @param offset the offset to find.
   * @param parent the parent section of the searched group.
   * @return the block group containing the specified offset.
   */
  private @Nullable BlockGroup findBlockGroup(Quantity offset, Node parent) {
    // The range is half-open, [start, end). The first matching group in map order is returned.
    for (BlockGroup g : blockGroups.getValues()) {
      if (g.getParentSection() == parent) {
        if (offset.isGreaterOrEqual(g.getStart())) {
          if (offset.isLessThan(g.getEnd())) {
            return g;
          }
        }
      }
    }
    return null;
  }

  /**
   * @param elf the ELF model.
   * @param type the type.
   * @return the number of bytes in the allocated <code>elf</code> sections which
   *         types are <code>type</code>.
   */
  public static int countBytesOfType(ElfModule elf, int type) {
    // Sums only sections with flag bit 2 set; returns 0 when none match.
    int total = 0;

    for (Record r : elf.sections) {
      Node parent = (Node) r;

      if ((parent.getFlags() & 2) != 0) {
        if (parent.getType() == type) {
          total += parent.getSize();
        }
      }
    }
    return total;
  }

  /**
   * @param section the section to emit.
   * @return the result of the test.
   */
  private boolean isEmittable(Command section) {
    Node parent = section.getSection();

    if (parent == null) {
      // No section outside of an ELF section.
      return false;
    }

    if (section.getSize() == 0) {
      // No empty section.
      return false;
    }

    if ((parent.getFlags() & 2) == 0) {
      // No section that is not allocated.
      return false;
    }

    // The check for the section itself comes before the overlap test, so an already selected
    // section stays emittable even though it overlaps its own group.
    for (BlockGroup group2 : selectedGroups) {
      if (group2.section == section) {
        return true;
      }

      if (overlaps(section, group2)) {
        return false;
      }
    }
    return true;
  }

  /**
   * @param section the section to emit.
   * @param group2 the group to test.
   * @return the result of the test.
   */
  private boolean overlaps(Command section, BlockGroup group2) {
    if (section.getSection() != group2.getParentSection()) {
      // Not in the same parent block.
      return false;
    }

    Quantity start1 = section.getValue();
    Quantity end1 = start1.addInt(section.getSize());
    Quantity start2 = group2.getStart();
    Quantity end2 = start2.addInt(group2.getSize());

    // Only a section starting inside the group counts as overlapping; it is then asserted to end
    // inside it too.
    if (start1.isGreaterOrEqual(start2)) {
      if (start1.isLessThan(end2)) {
        assert end1.isLessOrEqual(end2);
        return true;
      }
    }
    return false;
  }

  /**
   * @param section the parent section.
   * @return the block group corresponding to the specified command.
   */
  private BlockGroup getOrCreateGroup(Command section) {
    BlockGroup result;
    BlockKey key = blockKey(section);
    result = blockGroups.get(key);

    if (result != null) {
      // Reusing a group requires its size to equal this command's length.
      assert result.getSize() == section.getSize();
    } else {
      SymbolEntry symbol = getSymbol(section);

      // The descriptor size is copied when the group is created, so later changes to the entry's
      // size do not move the group. A section of size 32 with symbol size 48 gives a group 48 bytes
      // before the location, spanning 80.
      result = new BlockGroup(section, symbol.size);

      // Under assertions, no existing group in the same parent may already cover any byte of the
      // new one.
      assert isUnmapped(result);
      blockGroups.put(key, result);
    }
    return result;
  }

  /**
   * @param section the section to map.
   * @return the key corresponding to the specified section.
   */
  private BlockKey blockKey(Command section) {
    return new BlockKey(section);
  }

  /**
   * Write a given string, then move to a new line.
   * @param fw writer
   * @param string string to write
   * @throws IOException when an I/O error occurs
   */
  private static void writeLine(OutputStreamWriter fw, String string) throws IOException {
    fw.write(string);
    MapWriter.newLine(fw);
  }

  /**
   * Write a new line.
   * @param fw writer
   * @throws IOException when an I/O error occurs
   */
  private static void newLine(OutputStreamWriter fw) throws IOException {
    fw.write(MapWriter.lineSeparator);
  }

  @Override
  public String getName() {
    return(".map");
  }

  private SymbolEntry getSymbol(Command section) {
    SymbolEntry result = symbols.get(new IdentityRef(section));
    assert result != null;
    return result;
  }

  @Override
  public void visitSection(Command section) {
    // Zero-size sections are not recorded, so they cannot be found by name or by getSymbol.
    if (!section.isSizeZero()) {
      // Records the original and the encoded bytes of the section.
      byte[] old = section.getNameBytes();
      byte[] bytes = MethodBodyEncoder.encode(section, host, options);
      symbols.put(new IdentityRef(section), new SymbolEntry(old, bytes));
    }
  }

  /**
   * A block group key.
   */
  private static class BlockKey {
    public final Command section;

    /**
     * Creates a new key.
     * @param section its section.
     */
    public BlockKey(Command section) {
      this.section = section;
    }

    public int getType() {
      return getParentSection().getType();
    }

    /**
     * @return section.getSection()
     */
    public Node getParentSection() {
      Node result = section.getSection();
      assert result != null;
      return result;
    }

    /**
     * @return section range
     */
    public Quantity getRange() {
      return section.getValue();
    }

    @Override
    public int hashCode() {
      final int prime = 31;
      int result = 1;
      // Equal keys share a parent and therefore a type, which keeps this consistent with equals.
      result = prime * result + this.getType();
      result = prime * result + getRange().hashCode();
      return result;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
      if (this == obj) {
        return true;
      }

      if (obj == null) {
        return false;
      }

      if (this.getClass() != obj.getClass()) {
        return false;
      }

      BlockKey other = (BlockKey) obj;
      if (getParentSection() != other.getParentSection()) {
        return false;
      }

      if (!getRange().isEqualTo(other.getRange())) {
        return false;
      }
      return true;
    }
  }

  private static class BlockGroup {
    /**
     * Static and never reset, so group indices keep counting across MapWriter instances.
     */
    private static int nextId;

    private final int index;

    private final Command section;
    /**
     * Descriptor size: the bytes before the section location that belong to it (a method's
     * exception entries); it moves the start back and is added to the size.
     */
    private final int offset;

    /**
     * Creates a new block group.
     * @param section the section to map.
     * @param offset the descriptor size.
     */
    public BlockGroup(Command section, int offset) {
      this.section = section;
      this.offset = offset;
      this.index = allocateId();
    }

    /**
     * @return section size + descriptor size
     */
    public int getSize() {
      int result = section.getSize() + offset;
      assert result >= 0;
      return result;
    }

    /**
     * @return the parent section.
     */
    public Node getParentSection() {
      Node result = section.getSection();
      assert result != null;
      return result;
    }

    public Quantity getStart() {
      return section.getValue().subtractInt(offset);
    }

    public Quantity getEnd() {
      // Exclusive end.
      return getStart().addInt(getSize());
    }

    /**
     * @return the current ID & increments
     */
    public static int allocateId() {
      return nextId++;
    }

    @Override
    public String toString() {
      return "[" + getStart() + "," + getEnd() + "[";
    }
  }

  /**
   * An entry for the symbol table.
   */
  private static class SymbolEntry {
    /**
     * Shared by all instances and never reset, so symbol ids keep counting across writers.
     */
    public static int nextId;

    /**
     * Stays 0 until applySizes sets it.
     */
    public int size;

    public final byte[] original;
    public final byte[] generated;
    public final int index;

    /**
     * Creates a new symbol entry.
     * @param original the original bytes of the command.
     * @param generated the encoded bytes of the command.
     */
    public SymbolEntry(byte[] original, byte[] generated) {
      this.original = original;
      this.generated = generated;
      this.index = allocateId();
    }

    /**
     * @return the current index and increments.
     */
    public static int allocateId() {
      return nextId++;
    }

    /**
     * @return whether the encoded bytes are the original array.
     */
    public boolean isUnchanged() {
      return original == generated;
    }
  }
}
