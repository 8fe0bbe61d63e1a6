/*
 * Builds runtime dispatch tables for a class hierarchy, writes them into the output image, then
 * patches relocations in compiled code with the results. The constructor gives each class a node
 * in nodesByMethod: a FrameLayout for a class or a SelectorEntry for an interface. link() lets
 * TableLayout assign state first, then links every class after its superclass and interfaces.
 * Linking collects virtual tables, interface tables, interface implementation tables, superclass
 * sequences, interface hash tables and signature pools. writeAll() emits those lists, and
 * relocateAll() rewrites relocations using the depths, slots and table symbols set during linking,
 * so link must run before both.
 */
package com.bravetor.soar.optimizer.allocation;

import com.fenreren.e.elfmodel.ValueHelper;
import com.fenreren.e.tree.Command;
import com.fenreren.e.tree.Container;
import com.fenreren.e.tree.Relocation;
import com.fenreren.e.tree.Sized;
import com.fenreren.util.ByteUtils;
import com.bravetor.soar.descriptor.ValueTypes;
import com.bravetor.soar.optimizer.AbstractElfGenerator;
import com.bravetor.soar.optimizer.DirectiveBuilder;
import com.bravetor.soar.optimizer.codec.ByteWriter;
import com.bravetor.soar.optimizer.codegen.CodeEmitter;
import com.bravetor.soar.optimizer.codegen.ImageBuilder;
import com.bravetor.soar.optimizer.model.ClassInfo;
import com.bravetor.soar.optimizer.model.DispatchSymbol;
import com.bravetor.soar.optimizer.model.EntryArray;
import com.bravetor.soar.optimizer.model.ProgramModel;
import com.bravetor.soar.optimizer.model.Symbol;
import com.bravetor.soar.optimizer.descriptor.ClassName;
import com.bravetor.soar.optimizer.descriptor.MethodDescriptor;
import com.bravetor.soar.optimizer.descriptor.MethodSignature;
import com.bravetor.symbol.OrderedMap;
import com.bravetor.symbol.OrderedSet;
import ist.microjvm.layout.ArrayHeader;
import ist.microjvm.layout.CharArray;
import ist.microjvm.layout.Frame;
import ist.microjvm.layout.ObjectHeader;
import LANVETO.lang.annotation.Nullable;
import LANVETO.core.MemoryBuffer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Owns the per-class dispatch nodes and the table lists built by link; writeAll emits the lists
 * one after another.
 */
public class Linker implements ValueTypes {

  /**
   * Tables are appended here in creation order while linking, and each is written once by
   * writeAll.
   */
  private final ArrayList<VTable> vtables;
  private final ArrayList<ITable> itables;
  private final ArrayList<IMTable> imTables;
  private final ArrayList<FrameLayout> roots;
  private final ArrayList<HTable> sequences;
  private final ArrayList<IHTable> dispatches;
  private final ArrayList<IITable> constantPools;

  /**
   * One node per ClassInfo, filled by the constructor and by createNode for supertypes; getNode
   * asserts the node already exists.
   */
  protected final Map<ClassInfo, DispatchEntry> nodesByMethod;
  protected final AbstractElfGenerator context;

  public final ProgramModel program;
  /**
   * Symbol placed in interface implementation slots whose implementation is missing or abstract.
   */
  protected final Symbol defaultValue;
  protected final CodeEmitter output;

  /**
   * The payload currently being relocated; setCode replaces it together with codeReader, so reads
   * through the reader and writes by writeInt/writeByte hit the same array.
   */
  private byte[] code;
  private MemoryBuffer codeReader;

  public Linker(AbstractElfGenerator cb, ProgramModel program, CodeEmitter output) {
    super();
    this.context = cb;
    this.program = program;
    this.output = output;

    this.nodesByMethod = new HashMap<ClassInfo, DispatchEntry>();
    this.vtables = new ArrayList<VTable>();
    this.itables = new ArrayList<ITable>();
    this.imTables = new ArrayList<IMTable>();
    this.roots = new ArrayList<FrameLayout>();
    this.sequences = new ArrayList<HTable>();
    this.dispatches = new ArrayList<IHTable>();
    this.constantPools = new ArrayList<IITable>();
    // slotOf asserts that the referenced member exists, so a missing throw-AbstractMethodError
    // member fails here when assertions are on.
    this.defaultValue = slotOf(cb.getThrowAbstractMethodErrorRef());

    // Starts on an empty payload so codeReader is never null before the first relocateContainer
    // call.
    this.code = ImageBuilder.EMPTY_BYTES;
    this.codeReader = new MemoryBuffer(createReader(code));

    // Preregister a node for every class
    ClassInfo[] methods = program.getMethods();
    // getOrCreate creates supertype nodes on demand through createNode, so the order of getMethods
    // does not matter and a class already created as a supertype is reused.
    for (int i = 0; i < methods.length; i++) {
      getOrCreate(methods[i]);
    }
  }

  /**
   * The byte order comes from isDebugStripped, the same flag writeInt uses, so reading and
   * patching agree on endianness.
   */
  private ByteWriter createReader(byte[] data) {
    ByteWriter reader = new ByteWriter(data, context.isDebugStripped());
    reader.reset();
    return reader;
  }

  public void link() {
    // Runs before any class is linked; resolveDispatch later asserts that every interface slot it
    // reads is not -1.
    new TableLayout(this, program.getMethods()).assign();

    final ClassInfo[] methods = program.getMethods();
    for (int i = 0; i < methods.length; i++) {
      linkMethod(methods[i]);
    }

    // Works on the roots list that linkMethod filled, so it must follow the loop.
    sortAndLink();
  }

  private void linkMethod(ClassInfo method) {
    // fixedIndex is set only after a node is linked, so a class reached many times as a supertype
    // is linked only once.
    if (getNode(method).fixedIndex) {
      return;
    }

    // has super class?
    final ClassName superClass = method.getSuperClass();
    // Supertypes are linked first because fillRootTable copies the parent's operands (asserted
    // non-null) and resolveDispatch reads the super frame's interface table and the interfaces'
    // entries.
    if (superClass != null) {
      // link the super class first
      linkRef(superClass);
    }

    // then all the interfaces
    final ClassName[] interfaces = method.getInterfaces();
    for (int i = 0; i < interfaces.length; i++) {
      linkRef(interfaces[i]);
    }

    DispatchEntry node;
    if (method.isClass()) {
      FrameLayout frame = createRoot(method);
      // Collect classes without subclasses
      if (frame.getChildren().length == 0) {
        // Only frames without children start a superclass chain in sortAndLink.
        roots.add(frame);
      }
      node = frame;
    } else if (method.isInterface()) {
      node = createLeaf(method);
    } else {
      throw new AssertionError();
    }
    node.fixedIndex = true;
  }

  protected FrameLayout createRoot(ClassInfo method) {
    assert method.isClass();

    FrameLayout root = getRoot(method);
    fillRootTable(method, root);
    resolveDispatch(method, root);

    EntryArray signature = method.getSignature();
    if (signature != null) {
      layoutParams(method, signature);
    }
    return root;
  }

  /**
   * Numbers each distinct MethodSignature from 1 in first-seen order. For example, entries
   * [a:sigX, null, b:sigY, c:sigX] give sigX→1 and sigY→2, and the null entry gets no number. The
   * table's header symbol is created now through computeHeader, and writeHeader reuses it later.
   */
  private void layoutParams(ClassInfo method, EntryArray host) {
    final MethodDescriptor[] entries = host.getEntries();
    int count = 1; // index 0 is used for null entries
    final OrderedMap map = new OrderedMap();
    int s = entries.length;
    // Numbers are written as 16-bit chars by writeIITable, so the count must stay below 65535.
    assert s < 65535;
    for (int i = 0; i < s; i++) {
      final MethodDescriptor sym = entries[i];
      if (sym != null) {
        final MethodSignature word = sym.getSignature();
        Integer num = (Integer)map.get(word);
        if (num == null) {
          map.put(word, new Integer(count++));
        }
      }
    }

    IITable kp = new IITable(method, entries, map);
    computeHeader(kp, output);
    constantPools.add(kp);
  }

  /**
   * The interface's own members form its entries. A hash table is made only when collectRefs finds
   * supertype interfaces, which relocation type 112 relies on.
   */
  private DispatchEntry createLeaf(ClassInfo method) {
    assert method.isInterface();
    SelectorEntry leaf = getLeafNode(method);
    leaf.setEntries(getDescriptors(method));
    ClassName[] interfaces = collectRefs(method);
    if (interfaces.length != 0) {
      IHTable table = new IHTable(method, interfaces);
      leaf.hashTable = table;
      dispatches.add(table);
    }
    return leaf;
  }

  protected MethodDescriptor[] getDescriptors(ClassInfo method) {
    DispatchSymbol[] fields = method.getFields();
    int count = fields.length;
    MethodDescriptor[] descriptors = new MethodDescriptor[count];
    for (int i = 0; i < count; i++) {
      descriptors[i] = fields[i].getOwner();
    }
    return descriptors;
  }

  private void linkRef(ClassName ref) {
    linkMethod(program.lookupMethod(ref));
  }

  /**
   * Resolves every symbol, then reuses the first existing VTable whose extend accepts this class
   * and entries. A new table is added only when none does.
   */
  private VTable findSignature(ClassInfo method, Symbol[] fields) {
    Symbol[] entries;
    int count = fields.length;
    entries = new Symbol[count];
    for (int i = 0; i < count; i++) {
      Symbol field = fields[i];
      entries[i] = context.resolveOrCreate(program, field);
    }
    for (VTable book : vtables) {
      if (book.extend(method, entries)) {
        return book;
      }
    }
    VTable book = new VTable(method, entries);
    vtables.add(book);
    return book;
  }

  /**
   * Starts from a copy of the parent's operands so inherited members keep their indices;
   * overriding members replace them in place and others are appended. For example, a parent with
   * [m1, m2] and a class overriding m2 and declaring m3 gives [m1, m2', m3], provided m3 has
   * dispatch targets. Abstract classes get operands but no VTable.
   */
  protected void fillRootTable(ClassInfo method, FrameLayout frame) {
    assert method.isClass();
    assert frame.operands == null;
    // Get parent frame.
    FrameLayout parent = frame.getParent();
    ArrayList delta = new ArrayList();
    if (parent != null) {
      DispatchSymbol[] operands = parent.operands;
      assert operands != null;
      for (DispatchSymbol operand : operands) {
        delta.add(operand);
      }
    }

    // Add or override the entries of the class members.
    DispatchSymbol[] fields = method.getFields();
    for (int i = 0; i < fields.length; i++) {
      final DispatchSymbol sym = fields[i];
      addInheritedEntry(frame, sym, delta);
    }

    DispatchSymbol[] saved = (DispatchSymbol[])delta.toArray(new DispatchSymbol[delta.size()]);

    final DispatchSymbol[] entries = filterEntries(method, saved);
    frame.operands = entries;

    if (!method.isAbstract()) {
      frame.setMapping(findSignature(method, entries));
    }
  }

  /**
   * Hook for subclasses; this version returns the array unchanged.
   */
  protected DispatchSymbol[] filterEntries(ClassInfo method, DispatchSymbol[] fields) {
    return fields;
  }

  /**
   * A member can override several parent indices, so the search repeats from one past each match.
   * An unmatched member is appended only if the generator reports dispatch targets for it.
   */
  private void addInheritedEntry(FrameLayout root, DispatchSymbol sym, ArrayList<DispatchSymbol> inherited) {
    final MethodDescriptor proto = sym.getOwner();
    // Replace the entries of the parent table that this member overrides.
    FrameLayout node = root.parent;
    boolean found = false;
    if (node != null) {
      int index = 0;
      while ((index = node.indexOfFrom(sym, index)) != -1) {
        // inherited begins as a copy of the parent's operands, so indices from the parent frame
        // address the same entries.
        DispatchSymbol old = inherited.get(index);
        assert old.getOwner().matchesSignature(proto);
        inherited.set(index, sym);
        found = true;
        index++;
      }
    }

    // Otherwise append a new entry if the member needs one.
    if (!found && context.hasDispatchTargets(program, sym)) {
      inherited.add(sym);
    }
  }

  private void resolveDispatch(ClassInfo method, FrameLayout frame) {
    // A class with no interfaces, direct or inherited, keeps its frame.info untouched.
    final ClassName[] leaves = collectRefs(method);
    int leafCount = leaves.length;
    if (leafCount == 0) {
      return;
    }

    // Build an interface table for the interfaces of this class.
    final ClassName superName = method.getSuperClass();
    assert superName != null;

    boolean[] flags = new boolean[leafCount]; // true if the super class entry is reused.
    if (!hasOverride(method, superName, leaves, flags)) {
      // Reuse implementation table from super in this case.
      FrameLayout superFrame = rootOfRef(superName);
      frame.info = superFrame.info;
      return;
    }

    // Finds the range of interface slots used. For example, slots 3, 7 and 5 give an ITable
    // spanning 3..7; slots 4 and 6 are not set by this method.
    int minSlot = Integer.MAX_VALUE;
    int maxSlot = -1;

    for (int i = 0; i < leafCount; ++i) {
      ClassName leaf = leaves[i];
      SelectorEntry node = leafOfRef(leaf);
      int slot = node.getSlot();
      assert slot != -1;
      if (slot < minSlot) {
        minSlot = slot;
      }
      if (slot > maxSlot) {
        maxSlot = slot;
      }
    }

    FrameLayout superFrame = frame.getParent();
    assert superFrame != null;
    frame.info = new ITable(method, minSlot, maxSlot);
    itables.add(frame.info);

    for (int i = 0; i < leafCount; ++i) {
      ClassName leaf = leaves[i];
      ClassInfo itf = methodOfRef(leaf);
      SelectorEntry node = leafOfRef(leaf);

      int slot = node.getSlot();
      IMTable slotInfo;
      // A flagged interface is neither new nor overridden by this class, so the super class's
      // implementation table for that slot is shared.
      if (flags[i]) {
        ITable superInfo = superFrame.getInfo();
        assert superInfo != null;
        slotInfo = superInfo.getImplementation(slot);
        assert slotInfo != null;
      } else {
        MethodDescriptor[] entries = node.getEntries();
        slotInfo = new IMTable(method, itf, entries.length);
        imTables.add(slotInfo);

        int s = entries.length;
        for (int j = 0; j < s; ++j) {
          // For each interface method, find the implementation and assign it to the implementation table.
          MethodDescriptor methodEntry = entries[j];
          Symbol impl = findImplementation(method, methodEntry);
          Symbol deleg;
          // Missing or abstract implementations point at defaultValue.
          if (impl == null || impl.isAbstract()) {
            deleg = defaultValue;
          } else {
            deleg = context.resolveOrCreate(program, impl);
          }
          slotInfo.setEntry(methodEntry, deleg, j);
        }
      }

      frame.info.setImplementation(slot, slotInfo);
    }
  }

  /**
   * Sets overridden[i] for each interface whose super table can be shared and returns true if at
   * least one needs a new table. An abstract super class returns true immediately with no flags
   * set, so every interface gets a new table. An interface is flagged unless it is new relative to
   * the super class's collected interfaces or this class declares one of its members.
   */
  protected boolean hasOverride(ClassInfo method, ClassName superName, ClassName[] fields, boolean[] overridden) {
    // Returns whether the table of the super class cannot be reused as a whole.
    ClassInfo superInfo = program.lookupMethod(superName);
    if (superInfo.isAbstract()) {
      return true;
    }
    boolean result = false;
    ClassName[] superClasses = collectRefs(superInfo);
    for (int i = 0; i < fields.length; i++) {
      ClassName lName = fields[i];
      boolean match = false;

      if (!containsRef(lName, superClasses)) { // check if it's a new interface.
        match = true;
      } else {
        ClassInfo leafInfo = program.lookupMethod(lName);
        if (overridesAny(leafInfo, method)) {
          match = true;
        }
      }

      if (match) {
        result = true;
      } else {
        overridden[i] = true;
      }
    }
    return result;
  }

  /**
   * Returns true as soon as derived.findMethod finds any member of host.
   */
  private static boolean overridesAny(ClassInfo host, ClassInfo derived) {
    for (DispatchSymbol prop : host.getFields()) {
      if (derived.findMethod(prop.getOwner()) != null) {
        return true;
      }
    }
    return false;
  }

  private static boolean containsRef(ClassName ref, ClassName[] references) {
    for (ClassName candidate : references) {
      if (candidate.equals(ref)) {
        return true;
      }
    }

    return false;
  }

  public ClassName[] collectRefs(ClassInfo method) {
    OrderedSet k = new OrderedSet();
    collectRefsInto(method, k);
    return (ClassName[])k.toArray(new ClassName[k.size()]);
  }

  private void collectRefsInto(ClassInfo entry, OrderedSet<ClassName> k) {
    final ClassName[] types = entry.getInterfaces();
    for (ClassName type : types) {
      if (k.add(type)) {
        collectRefsInto(program.lookupMethod(type), k);
      }
    }
    // Then the interfaces of the super class
    final ClassName superType = entry.getSuperClass();
    if (superType != null) {
      collectRefsInto(program.lookupMethod(superType), k);
    }
  }

  @Nullable
  protected Symbol findImplementation(final ClassInfo type, final MethodDescriptor prototype) {
    return AbstractElfGenerator.findImplementation(program, type, prototype);
  }

  public DispatchEntry getNode(ClassInfo record) {
    DispatchEntry result = nodesByMethod.get(record);
    assert result != null;
    return result;
  }

  protected DispatchEntry getOrCreate(ClassInfo record) {
    DispatchEntry result = nodesByMethod.get(record);
    if (result == null) {
      result = createNode(record);
      nodesByMethod.put(record, result);
    }
    return result;
  }

  /**
   * A class with a super class gets a FrameLayout linked to the parent frame, which nextRef
   * creates first if needed. Interfaces get a SelectorEntry whose parent is the frame of their
   * asserted super class and whose index comes from countSlots. Nodes for every directly named
   * interface are created too.
   */
  protected DispatchEntry createNode(ClassInfo record) {
    DispatchEntry result;
    if (record.isClass()) {
      ClassName className = record.getSuperClass();
      if (className != null) {
        FrameLayout parent = nextRef(className);
        assert parent != null;
        result = new FrameLayout(record, parent);
      } else {
        // Toplevel class.
        result = new FrameLayout(record, 8);
      }
    } else {
      assert record.isInterface();
      ClassName className = record.getSuperClass();
      assert className != null;
      FrameLayout parent = nextRef(className);
      result = new SelectorEntry(record, parent, countSlots(record));
    }

    ClassName[] referenced = record.getInterfaces();
    for (int i = 0; i < referenced.length; i++) {
      nodeFor(referenced[i]);
    }
    return result;
  }

  /**
   * Returns one more than the largest getIndex of the direct superinterfaces, or 0 when there are
   * none. For example, superinterfaces with indices 2 and 5 give 6.
   */
  private int countSlots(ClassInfo itf) {
    int count = -1;
    ClassName[] superInterfaces = itf.getInterfaces();
    for (int i = 0; i < superInterfaces.length; i++) {
      ClassName st = superInterfaces[i];
      SelectorEntry leaf = leafOf(st);
      int thisIndex = leaf.getIndex();
      count = Math.max(count, thisIndex);
    }
    return count + 1;
  }

  public FrameLayout getRoot(ClassInfo method) {
    return (FrameLayout)getNode(method);
  }

  public SelectorEntry getLeafNode(ClassInfo method) {
    return (SelectorEntry)getNode(method);
  }

  private DispatchEntry nodeOf(ClassName classId) {
    return getNode(program.lookupMethod(classId));
  }

  private FrameLayout nextRef(ClassName methodName) {
    ClassInfo super0 = program.lookupMethod(methodName);
    assert super0.isClass();
    return (FrameLayout)getOrCreate(super0);
  }

  private SelectorEntry leafOf(ClassName methodName) {
    ClassInfo itf = program.lookupMethod(methodName);
    assert itf.isInterface();
    return (SelectorEntry)getOrCreate(itf);
  }

  private DispatchEntry nodeFor(ClassName methodName) {
    return getOrCreate(program.lookupMethod(methodName));
  }

  public FrameLayout rootOfRef(ClassName method) {
    return (FrameLayout)nodeOf(method);
  }

  private SelectorEntry leafOfRef(ClassName leafName) {
    return (SelectorEntry)nodeOf(leafName);
  }

  public AbstractElfGenerator getEnv() {
    return context;
  }

  protected void sortAndLink() {
    // Deepest classes first
    Collections.sort(roots, new Comparator<FrameLayout>() {
      @Override
      public int compare(FrameLayout f1, FrameLayout f2) {
        return f2.getDepth() - f1.getDepth();
      }
    });

    for (Iterator<FrameLayout> i = roots.iterator(); i.hasNext();) {
      final FrameLayout root = i.next();
      linkRoot(root);
    }
  }

  /**
   * The deepest leaf of a branch builds the superclass sequence and becomes parent2 of every
   * ancestor. A later, shallower leaf whose direct parent already has parent2 reuses it. For
   * example, with A←B←C and A←D, C builds the sequence and sets B and A to C, and D then takes C
   * from A.
   */
  protected void linkRoot(FrameLayout root) {
    assert root.parent2 == null;
    assert root.getChildren().length == 0;
    FrameLayout ancestor = root.parent;
    if (ancestor != null) {
      FrameLayout ancestor2 = ancestor.parent2;
      if (ancestor2 != null) {
        root.parent2 = ancestor2;
      } else {
        buildSequence(root);
        do {
          ancestor.parent2 = root;
          ancestor = ancestor.parent;
        } while (ancestor != null);
      }
    }
  }

  private void buildSequence(FrameLayout parent) {
    // Super classes, from the top of the hierarchy down to the direct super class
    ClassInfo[] branch = new ClassInfo[parent.getDepth()];
    ClassInfo itemType = parent.owner;
    ClassName ref = itemType.getSuperClass();
    // Fills from the end backward, so index 0 ends up holding the topmost class. For example, C
    // extends B extends A gives [A, B].
    for (int i = branch.length; --i >= 0;) {
      assert ref != null;
      ClassInfo dep = methodOfRef(ref);
      branch[i] = dep;
      ref = dep.getSuperClass();
    }

    HTable parent2 = new HTable(itemType, branch);
    parent.setScope(parent2);
    sequences.add(parent2);
  }

  /**
   * Each table kind is written in its own loop, in the order the lists are visited here.
   */
  public void writeAll() {
    Iterator<VTable> responses = vtables.iterator();
    while (responses.hasNext()) {
      VTable leaf = responses.next();
      writeSignature(leaf);
    }

    Iterator<IMTable> activations = imTables.iterator();
    while (activations.hasNext()) {
      IMTable activation = activations.next();
      writeSlot(activation);
    }

    Iterator<ITable> items = itables.iterator();
    while (items.hasNext()) {
      ITable item = items.next();
      writeTable(item);
    }

    Iterator<HTable> calls = sequences.iterator();
    while (calls.hasNext()) {
      HTable call = calls.next();
      writeSequence(call);
    }

    Iterator<IHTable> all = dispatches.iterator();
    while (all.hasNext()) {
      IHTable outcome = all.next();
      writeHashTable(outcome);
    }

    Iterator<IITable> constants = constantPools.iterator();
    while (constants.hasNext()) {
      IITable constant = constants.next();
      writeIITable(constant);
    }
  }

  /**
   * Only containers whose suffix is flagged are relocated.
   */
  public void relocateAll() {
    for (Container prepared : output.collectEntries()) {
      if (ValueHelper.isFlagged(prepared.suffix)) {
        relocateContainer(prepared);
      }
    }
  }

  /**
   * Points code at this entity's payload so the writes below patch it. Relocations resolved in
   * place are dropped, and the container is discarded when none remain.
   */
  protected void relocateContainer(Container prepared) {
    ImageBuilder b = output;
    Sized entity = prepared.suffix;
    assert entity != null;
    setCode(entity.payload);
    ArrayList replacement = new ArrayList();
    Relocation[] inputs = prepared.children;
    assert inputs != null;
    for (Relocation operand : inputs) {
      Relocation translated = relocateInstruction(operand);
      if (translated != null) {
        replacement.add(translated);
      }
    }

    int count = replacement.size();
    if (count == 0) {
      b.discardEntry(prepared);
    } else {
      Relocation[] replacementArray = new Relocation[count];
      for (int i = 0; i < count; i++) {
        replacementArray[i] = (Relocation)replacement.get(i);
      }
      prepared.setChildren(replacementArray);
    }
  }

  private void setCode(byte[] data) {
    code = data;
    codeReader = new MemoryBuffer(createReader(data));
  }

  /**
   * A null result means the value was written straight into the payload; otherwise the returned
   * relocation replaces the original. Types without a case are kept unchanged.
   */
  @Nullable
  protected Relocation relocateInstruction(Relocation target) throws AssertionError {
    Relocation result = target;
    final Command parent = target.target;
    switch (target.getType()) {
      // Writes a single byte: the class depth, or the interface index. A value above the
      // ObjectHeader byte mask raises error 40 with the class name.
      case 105: {
        assert parent != null;
        ClassInfo record = methodOf(parent);
        int operand0;
        if (record.isClass()) {
          FrameLayout root = getRoot(record);
          operand0 = root.getDepth();
        } else {
          SelectorEntry node = getLeafNode(record);
          operand0 = node.getIndex();
        }

        if (operand0 > ObjectHeader.getByteMask()) {
          throw new DirectiveBuilder().addIndexed(40, record.getName().toString());
        }

        writeByte(target, 0, operand0);
        result = null;
        break;
      }

      case 106: {
        assert parent != null;
        FrameLayout frame = getRoot(methodOf(parent));
        // Relocates against the superclass sequence returned by the frame's getScope.
        result = output.applyDescriptor(target, frame.getScope());
        break;
      }

      case 107: {
        assert parent != null;
        ITable super0 = getRoot(methodOf(parent)).info;
        // A class without an interface table needs no relocation, so it is dropped.
        if (super0 == null) {
          result = null;
        } else {
          result = output.applyDescriptor(target, super0);
        }
        break;
      }

      case 108: {
        Command gallery = target.target;
        assert gallery != null;
        ClassInfo owner = methodOf(gallery);
        FrameLayout frame = getRoot(owner);
        // Writes the frame's total size at the position named by the constant, whose relocation is
        // asserted to sit 28 bytes further on. Error 49 is raised if the checked setter rejects
        // the value.
        int size = frame.getTotalSize();
        int position = gallery.getValue().intValue();
        assert target.symbolIndex == position + 28;
        if (!Frame.setValueChecked(codeReader, position, size)) {
          throw new DirectiveBuilder().addIndexed(49, owner.getName().toString());
        }

        result = null;
        break;
      }

      case 109: {
        assert parent != null;
        Command p2 = parent;
        ClassInfo owner = methodOf(p2);
        FrameLayout frame = getRoot(owner);
        // Same pattern as case 108, using the last temporary offset, a 30-byte distance and error
        // 48.
        int flagb = frame.getLastTempOffset();
        int position = p2.getValue().intValue();
        assert target.symbolIndex == position + 30;
        if (!Frame.setFlagsChecked(codeReader, position, flagb)) {
          throw new DirectiveBuilder().addIndexed(48, owner.getName().toString());
        }

        result = null;
        break;
      }

      case 110: {
        assert parent != null;
        FrameLayout frame = getRoot(methodOf(parent));
        // Relocates against the virtual table chosen in fillRootTable; abstract classes never get
        // one.
        VTable table = frame.getMapping();
        result = output.applyDescriptor(target, table);
        break;
      }

      case 111: {
        assert parent != null;
        ClassInfo itf = methodOf(parent);
        SelectorEntry leaf = getLeafNode(itf);
        int offset = leaf.getSlot();
        assert offset != -1;
        // The slot is written as an unsigned 16-bit value, so it must lie in 0..65535 or error 42
        // is raised.
        if (!isCharRange(offset)) {
          throw new DirectiveBuilder().addIndexed(42, itf.getName().toString());
        }
        writeInt(target, 0, offset);
        result = null;
        break;
      }

      case 112: {
        assert parent != null;
        ClassInfo itf = methodOf(parent);
        SelectorEntry leaf = getLeafNode(itf);
        IHTable hash = leaf.hashTable;
        // Only interfaces with supertype interfaces have a hash table (see createLeaf).
        assert hash != null;
        result = output.applyDescriptor(target, hash);
        break;
      }

      default:
        break;
    }
    return result;
  }

  /**
   * Writes an unsigned 16-bit value at the relocation's offset plus determinant, big-endian when
   * isDebugStripped is true.
   */
  private void writeInt(Relocation target, int determinant, int value) {
    byte[] code = this.code;

    assert code != null;
    final boolean bigEndian = context.isDebugStripped();
    ByteUtils.writeUnsignedShort(code, target.symbolIndex + determinant, bigEndian, value);
  }

  private void writeByte(Relocation target, int determinant, int value) {
    byte[] code = this.code;

    assert code != null;
    code[target.symbolIndex + determinant] = (byte)value;
  }

  private ClassInfo methodOf(Command operand) {
    return program.lookupMethod(context.parseClassRef(operand));
  }

  /**
   * Layout: header, entry count as a char, one symbol per selector with nulls emitted by
   * emitNullableEntry, then one char signature number per selector, which is 0 for null selectors.
   */
  private void writeIITable(IITable table) {
    CodeEmitter b = output;
    ByteWriter writer = b.getCodeBuffer();
    // Emit the table header.
    writeHeader(table);

    // Write the number of entries.
    writer.writeChar((char)table.getSelectors().length);

    // Write the entries.
    MethodDescriptor[] selectors = table.getSelectors();
    for (int i = 0, s = selectors.length; i < s; i++) {
      MethodDescriptor entry = selectors[i];
      Symbol operand = entry == null ? null : program.findSymbol(entry);

      // if the constant is null emit a null
      b.emitNullableEntry(operand);
    }

    // Write the signature indices.
    selectors = table.getSelectors();
    for (int i = 0, s = selectors.length; i < s; i++) {
      final MethodDescriptor entry = selectors[i];
      char uindex = entry == null ? 0 : table.indexOfSelector(entry);
      writer.writeChar(uindex);
    }
    b.closeBlock();
  }

  private void writeSequence(HTable table) {
    CodeEmitter b = output;
    ClassInfo[] branch = table.getOwners();
    int count = branch.length;
    writeHeader(table);
    for (int i = 0; i < count; i++) {
      b.emitMethod(branch[i]);
    }
    b.closeBlock();
  }

  /**
   * Reserves an array of count elements, writes the count into its header, then emits one slot
   * reference per interface at each element offset. The write position is restored to just after
   * the reservation. Error 42 means the count was rejected.
   */
  private void writeHashTable(IHTable table) {
    CodeEmitter b = output;
    ClassName[] interfaces = table.getKeys();
    int count = interfaces.length;

    // Emit the table header.
    writeHeader(table);

    ByteWriter writer = b.getCodeBuffer();

    // savePosition, taken after reserving, is where writing resumes once the array is filled.
    final int arrayOffset = writer.reserveBytes(ArrayHeader.elementOffsetAt(0, count));
    final int savePosition = writer.position();

    MemoryBuffer r = new MemoryBuffer(writer);
    writer.setPosition(arrayOffset);

    if (!ArrayHeader.setCount(r, arrayOffset, count)) {
      throw new DirectiveBuilder().addIndexed(42, "");
    }

    for (int i = 0; i < count; i++) {
      ClassName itfName = interfaces[i];
      ClassInfo itf = methodOfRef(itfName);
      b.emitSlotRef(ArrayHeader.elementOffsetAt(0, i), itf);
    }

    // Restore the write position
    writer.setPosition(savePosition);
    b.closeBlock();
  }

  /**
   * Emits the header, then one encoded method per VTable entry in index order.
   */
  private void writeSignature(VTable table) {
    CodeEmitter b = output;
    ArrayList entrys = table.entries;
    int count = entrys.size();
    writeHeader(table);
    for (int i = 0; i < count; i++) {
      Symbol entry = (Symbol)entrys.get(i);
      b.encodeMethod(entry);
    }
    b.closeBlock();
  }

  /**
   * Emits a char array bounded by the first and last slot, holding one implementation table per
   * slot from start to end. Error 42 means a bound was rejected.
   */
  private void writeTable(ITable table) {
    CodeEmitter b = output;
    int start = table.getFirst();
    int end = table.getLast();
    int count = end - start + 1;
    assert count >= 1;

    writeHeader(table);

    ByteWriter writer = b.getCodeBuffer();

    final int arrayOffset = writer.reserveBytes(CharArray.entryAddress(0, count));
    final int savePosition = writer.position();

    MemoryBuffer r = new MemoryBuffer(writer);
    writer.setPosition(arrayOffset);
    if (!CharArray.setStart(r, arrayOffset, start) || !CharArray.setEnd(r, arrayOffset, end)) {
      throw new DirectiveBuilder().addIndexed(42, "");
    }

    for (int i = 0; i < count; i++) {
      IMTable slot = table.getImplementation(start + i);
      b.emitOperand(CharArray.entryAddress(0, i), slot);
    }
    writer.setPosition(savePosition);
    b.closeBlock();
  }

  /**
   * Layout: header, the interface, the reference-block size as an int, one method offset per slot,
   * then the optional reference block.
   */
  public void writeSlot(IMTable table) {
    CodeEmitter b = output;
    Symbol[] slots = table.implementations;
    int count = slots.length;
    ClassInfo itf = table.owner2;
    writeHeader(table);

    b.emitMethod(itf);

    // Size of the member reference block; 0 if there is none.
    int constantSize;
    boolean withBlock = itf.hasCode() && !table.owner.isAbstract();
    if (withBlock) {
      // Two fixed words plus one word per slot; for example, 3 slots give 8 + 4*3 = 20.
      constantSize = 8 + 4 * count;
    } else {
      constantSize = 0;
    }

    b.writeInt(constantSize);

    for (int i = 0; i < count; i++) {
      b.encodeMethodOffset(slots[i]);
    }

    if (withBlock) {
      // Reference the member of each entry, or 0 if the interface has none.
      Command[] valuen = itf.getCode().getRefs();
      MethodDescriptor[] entries = table.selectors;
      for (int i = 0; i < count; i++) {
        MethodDescriptor entry = entries[i];
        // Selectors not declared by the interface itself must hold defaultValue and write 0; the
        // others emit the interface's code reference with the same member index.
        int j = ClassInfo.indexOfMemberInfo(itf.getFields(), entry);
        if (j == -1) {
          Symbol sym = slots[i];
          assert sym == defaultValue;
          this.output.writeInt(0);
        } else {
          Command ref = valuen[j];
          this.output.emitRef2(ref);
        }
      }
    }
    b.closeBlock();
  }

  public ClassInfo methodOfRef(ClassName classId) {
    return program.getMethod(classId);
  }

  public DispatchSymbol entryOf(MethodDescriptor methodId) {
    DispatchSymbol field = methodOfRef(methodId.getOwner()).findMethod(methodId);
    assert field != null;
    return field;
  }

  /**
   * Looks the member up through findField and asserts that it exists.
   */
  private Symbol slotOf(MethodDescriptor entryPath) {
    Symbol field = program.lookupMethod(entryPath.getOwner()).findField(entryPath);
    assert field != null;
    return field;
  }

  public ProgramModel getProgram() {
    return program;
  }

  @Nullable
  public DispatchSymbol nextTarget(DispatchSymbol definition) {
    DispatchSymbol.DispatchState state = definition.getDispatch();
    if (state == null) {
      return null;
    }
    ClassName name = state.getTarget();
    if (name == null) {
      return null;
    }
    MethodDescriptor method = definition.getOwner();
    return entryOf(new MethodDescriptor(name, method));
  }

  private void writeHeader(DispatchTable table) {
    ImageBuilder b = output;
    Command target = computeHeader(table, b);
    b.beginRawBlock(ImageBuilder.runtimeSuffix, 4, target);
  }

  /**
   * The external reference is created on the first call and cached on the table, so the early call
   * from layoutParams and the later one from writeHeader share one symbol.
   */
  private Command computeHeader(DispatchTable table, ImageBuilder b) {
    if (!table.hasCompiled()) {
      Command slot = b.createExternalRef(b.toDispatchName(table));
      table.setCompiled(slot);
      return slot;
    } else {
      return table.getCompiled();
    }
  }

  @Nullable
  public Container findPrepared(Sized entity) {
    ArrayList all = new ArrayList();
    ValueHelper.collectOfType(output.getClassFile(), Container.class, all);

    Iterator<Container> i = all.iterator();
    while (i.hasNext()) {
      Container out = i.next();
      if (out.suffix == entity) {
        return out;
      }
    }

    assert context.getOptions().buildEntries.size() == 1;
    return null;
  }

  /**
   * True only for 0..65535. For example, 70000 becomes 4464 after the char cast and -1 becomes
   * 65535, so both fail.
   */
  public boolean isCharRange(int offset) {
    return offset == (int)(char)offset;
  }

  @Nullable
  public IITable findConstantPool(ClassInfo record) {
    for (Iterator<IITable> i = constantPools.iterator(); i.hasNext();) {
      IITable available = i.next();
      if (available.owner == record) {
        return available;
      }
    }
    return null;
  }
}
