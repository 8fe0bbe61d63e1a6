/*
 * Specializes the linker for kernel images: classes the program does not hold are resolved through
 * the program's ClassResolver, and new dispatch nodes for them are linked into that resolver.
 * During relocateAll, instruction relocations are diverted into a list and two special table
 * symbols are shifted by the table size. The root node's code is then split into chunks no longer
 * than the kernel metadata's minor version, each followed by a node of encoded relocations.
 * writeAll then stores the resolver's code bytes in the kernel uid string table.
 */
package com.bravetor.soar.optimizer.layout;

import LANVETO.core.MemoryBuffer;
import LANVETO.types.ByteValue;
import LANVETO.lang.annotation.Nullable;

import com.fenreren.format.Quantity;
import com.fenreren.e.elfmodel.IntValue;
import com.fenreren.e.tree.AddendRelocation;
import com.fenreren.e.tree.Command;
import com.fenreren.e.tree.Container;
import com.fenreren.e.tree.Leaf;
import com.fenreren.e.tree.Record;
import com.fenreren.e.tree.Relocation;
import com.fenreren.e.tree.Sized;
import com.fenreren.e.tree.StringTable;
import com.bravetor.soar.optimizer.AbstractElfGenerator;
import com.bravetor.soar.optimizer.DirectiveBuilder;
import com.bravetor.soar.optimizer.KernelOptimizer;
import com.bravetor.soar.optimizer.allocation.DispatchEntry;
import com.bravetor.soar.optimizer.allocation.Linker;
import com.bravetor.soar.optimizer.codec.ByteWriter;
import com.bravetor.soar.optimizer.codegen.CodeEmitter;
import com.bravetor.soar.optimizer.codegen.ImageBuilder;
import com.bravetor.soar.optimizer.model.ClassInfo;
import com.bravetor.soar.optimizer.model.DispatchSymbol;
import com.bravetor.soar.optimizer.model.ReferencedRelocation;
import com.bravetor.soar.optimizer.model.Slot;
import com.bravetor.soar.optimizer.model.Symbol;
import com.bravetor.soar.optimizer.descriptor.ArrayDescriptor;
import com.bravetor.soar.optimizer.descriptor.ClassName;
import com.bravetor.soar.optimizer.descriptor.FieldDescriptor;
import com.bravetor.soar.optimizer.descriptor.MethodDescriptor;
import com.bravetor.soar.optimizer.descriptor.ReferenceDescriptor;
import ist.microjvm.LinkerSymbols;
import ist.microjvm.disasm.VarIntCodec;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class KernelLinker extends Linker {

	public static final String KERNEL_UID_SECTION = ".kernel.uid";

	/**
	 * Cached name arrays for the two special symbols; patchSpecialSymbol matches symbol names
	 * against them by reference, not content.
	 */
	private final byte[] kernelStartName;
	private final byte[] refEndName;
	private final byte[] kernelUidName;
	/**
	 * Non-null only while super.relocateAll runs; relocateInstruction asserts it and appends to
	 * it.
	 */
	private @Nullable ArrayList<Relocation> collectedSymbols;
	private @Nullable Container uidSection;

	public KernelLinker(KernelOptimizer context, ResolverAdapter program,
			CodeEmitter emitter) {
		super(context, program, emitter);

		kernelStartName = context.toBytes(
				LinkerSymbols.staticsReflsKernelStart.toString());
		refEndName = context.toBytes(
				LinkerSymbols.staticsRefEnd.toString());
		kernelUidName = context.toBytes(
				KernelLinker.KERNEL_UID_SECTION);
	}

	@Override
	public ResolverAdapter getProgram() {
		return (ResolverAdapter) super.getProgram();
	}

	@Override
	public DispatchEntry createNode(ClassInfo type) {
		// Classes held by the program get a plain base node; any other class gets one that is also
		// linked into the resolver.
		if (getProgram().hasMethod(type.getName())) {
			return super.createNode(type);
		} else {
			return addMethod(type);
		}
	}

	/**
	 * Creates the node and registers it with the resolver.
	 */
	private DispatchEntry addMethod(ClassInfo type) {
		DispatchEntry entry = super.createNode(type);

		getProgram().getResolver()
				.linkElement(entry);
		return entry;
	}

	@Override
	public DispatchEntry getNode(ClassInfo type) {
		ResolverAdapter program = getProgram();
		// A cached node is returned first; otherwise the type must not belong to the program, and
		// the node comes from getOrCreate.
		DispatchEntry existing = nodesByMethod.get(type);
		if (existing != null) {
			return existing;
		}

		assert !program.hasMethod(type.getName());

		return getOrCreate(type);
	}

	@Override
	protected void relocateContainer(Container root) {
		// The root may have children only when its suffix is the image's root node; after the base
		// relocation it must have none and its origin must be ImageBuilder.NULL_ENTRY.
		assert root.children.length == 0
				|| root.suffix == output.getRootNode();
		super.relocateContainer(root);

		assert root.origin == ImageBuilder.NULL_ENTRY;
		assert root.children.length == 0;
	}

	@Override
	public void relocateAll() {
		// relocate instructions and collect selector relocations
		ArrayList<Relocation> selectorRelocs = new ArrayList<Relocation>();
		// relocateInstruction appends to this list during the base pass; clearing it afterwards
		// makes any later call trip its assertion.
		collectedSymbols = selectorRelocs;
		super.relocateAll();
		collectedSymbols = null;

		// findPrepared relies on uidSection, which is set only when relocations are emitted: for
		// the debug dump of special mode, its only reader.
		if (context.getOptions().isSpecialMode()) {
			// create section
			Container selectorSymbols = new Container(
					new byte[0], 9, 0, new IntValue(0),
					0, 0);
			// The array is copied before the sort below, so the special-mode container keeps
			// collection order.
			Relocation[] selectorRelocsArray = new Relocation[selectorRelocs.size()];
			selectorRelocs.toArray(selectorRelocsArray);
			selectorSymbols.setChildren(selectorRelocsArray);
			uidSection = selectorSymbols;
		}

		// sort relocations by offset
		Collections.sort(selectorRelocs, new Comparator<Relocation>() {

			// relocations are unique
			@Override
			public int compare(Relocation o1, Relocation o2) {
				assert o1.symbolIndex != o2.symbolIndex;
				return o1.symbolIndex - o2.symbolIndex;
			}
		});

		// buffer for the encoded relocations
		ImageBuilder builder = output;
		// Holds the encoded relocations for the current chunk; it is reset after each flush.
		ByteWriter selectorSection = new ByteWriter(256, context.isDebugStripped());

		// take the root code out of the image
		Sized rootClass = output.getRootNode();
		// The root code is detached so the root can be rebuilt chunk by chunk from this copy.
		byte[] symbolCode = rootClass.getContent();
		builder.clearNodeBytes(rootClass);

		// split the section into chunks
		int maxNodeSize = getLinkContext().getKernelMetadata()
				.getMinorVersion();
		// A minor version of zero means no chunk limit.
		if (maxNodeSize == 0) {
			maxNodeSize = Integer.MAX_VALUE;
		}

		// Example: with a limit of 100, 250 code bytes and relocations at 10, 98 and 150, the
		// chunks are 0 to 98 with the relocation at 10, 98 to 198 with those at 98 and 150, and
		// 198 to 250 with none; the loop then stops.
		int itemSize = selectorRelocs.size();
		int chunkStart = 0;
		int relocationIndex = 0;
		// lastSymbol is not reset between chunks, so deltas run across chunk boundaries and the
		// first relocation is measured from 0.
		Relocation lastSymbol = null;
		int symbolCodeLength = symbolCode.length;

		// store all relocations and symbols
		while (true) {
			// Each pass either encodes one relocation whose four bytes end inside the current
			// chunk, or closes the chunk at the next relocation, the size limit or the code end.
			int nextChunkIndex = chunkStart + maxNodeSize;
			int end;
			if (relocationIndex < itemSize) {
				Relocation relocation = selectorRelocs.get(relocationIndex);
				int symbolIndex = relocation.symbolIndex;
				if (symbolIndex + 4 <= nextChunkIndex) {
					writeRelocation(rootClass, selectorSection, lastSymbol, relocation);
					lastSymbol = relocation;
					relocationIndex++;
					continue;
				}

				// A relocated word that would cross the limit ends the chunk at its start, so its
				// four bytes fall wholly in the next chunk.
				end = Math.min(nextChunkIndex, symbolIndex);
			} else if (chunkStart == symbolCodeLength) {
				break;
			} else {
				// no relocation left: flush the remaining bytes
				end = Math.min(nextChunkIndex, symbolCodeLength);
			}

			// add the bytes of the chunk
			assert end - chunkStart <= maxNodeSize;
			// The first chunk becomes the root node's own code; later chunks are added through
			// createSection.
			if (rootClass.payload == ImageBuilder.EMPTY_BYTES) {
				// first chunk: set the code directly
				assert chunkStart == 0;
				byte[] data = new byte[end];
				System.arraycopy(symbolCode, 0, data, 0, end);
				builder.setNodeCode(rootClass, data);
			} else {
				builder.createSection(symbolCode, chunkStart, end, rootClass);
			}

			// initialize chunk
			chunkStart = end;

			// A relocation node follows a chunk only if relocations were encoded for it, and the
			// writer is reset so the next chunk starts empty.
			if (selectorSection.position() > 0) {
				byte[] selectorCode2 = selectorSection.toByteArray();
				builder.createLinkedNode(selectorCode2, rootClass);
				selectorSection.reset();
			}
		}
	}

	/**
	 * Encodes one relocation as a header byte, a varint offset delta, a varint target value and,
	 * for type 3, a 4-byte addend.
	 */
	private void writeRelocation(Sized rootClass,
			ByteWriter selectorSection, @Nullable Relocation last1, Relocation last) {
		assert !context.isRelocatable();

		int lastOffset = last.symbolIndex;
		int type = last.getType();
		Command target = last.target;
		assert target != null;

		int indirect;
		int targetOffset2;

		// A resolved target is written as its value with kind 0; otherwise the symbol's type field
		// is written, and the top two header bits give its owner: 0x40 the root node, 0x80 another
		// sized section, 0xC0 a leaf.
		Quantity ref = resolveTarget(target);
		if (ref != null) {
			indirect = 0;
			targetOffset2 = ref.intValue();
		} else {
			targetOffset2 = target.type;

			// get owning record
			Record owner = target.owner;
			assert owner != null;
			if (!(owner instanceof Sized)) {
				assert owner instanceof Leaf;
				indirect = 0xC0;
			} else if (owner == rootClass) {
				indirect = 0x40;
			} else {
				indirect = 0x80;
			}
		}

		int value = 0;
		boolean indirectOffset;
		// Only types 1 and 3 are accepted, and type 3 must carry an addend.
		switch (type) {
		case 1:
			indirectOffset = false;
			break;
		case 3:
			assert last instanceof AddendRelocation;
			indirectOffset = true;
			value = (int) (((AddendRelocation) last).addend);
			break;
		default:
			throw new AssertionError();
		}

		// store header
		int startIndex = selectorSection.reserveByte();
		assert (indirect & 0xC0) == indirect;
		assert (type & 7) == type;
		indirect |= type;

		// delta from the previous relocation, then the target offset
		int previous2 = last1 == null ? 0 : last1.symbolIndex;
		int newIdx = lastOffset - previous2;
		// Each writeVarInt result carries the position after its bytes: the first feeds the second
		// call, and the second's offset becomes the writer's position.
		selectorSection.setPosition(VarIntCodec.writeVarInt(VarIntCodec.writeVarInt(
				new ByteValue(new MemoryBuffer(selectorSection), selectorSection.position()),
				newIdx), targetOffset2).offset);

		// addend follows
		if (indirectOffset) {
			indirect |= 0x08;
			selectorSection.writeInt(value);
		} else {
			indirect |= 0;
		}
		assert (indirect & 0xFF) == indirect;
		selectorSection.putByte(startIndex, (byte) indirect);
	}

	@Override
	protected @Nullable Relocation relocateInstruction(Relocation r) throws AssertionError {
		// Relocations dropped by the base or of type 0 are discarded; every other one is kept for
		// relocateAll, and null is returned in each case.
		Relocation instruction = super.relocateInstruction(r);
		if (instruction == null) {
			return null;
		}

		if (instruction.type == 0) {
			return null;
		}

		Command target = instruction.target;
		if (target != null) {
			patchSpecialSymbol(target);
		}

		// collected relocations are written by relocateAll
		ArrayList<Relocation> symbols = collectedSymbols;
		assert symbols != null;
		symbols.add(instruction);
		return null;
	}

	private boolean patchSpecialSymbol(Command symbol) {
		// Matched by array identity with the cached names: the kernel start symbol gets a
		// reference offset equal to the table size, and the reference end symbol is moved by the
		// table size, with its owning leaf's size set to the same value.
		if (symbol.bytes == kernelStartName) {
			// relocate to table size
			int type = getTableSize();
			output.setRefOffset(symbol, type);
			return true;
		}

		if (symbol.bytes == refEndName) {
			// last entry in the table
			int tableSize = getTableSize();

			Record owner = symbol.owner;
			assert owner instanceof Leaf;

			// store adjusted offset
			int newFlags = symbol.type + tableSize;
			((Leaf) owner).size = newFlags;
			symbol.type = newFlags;
			return true;
		}
		return false;
	}

	private int getTableSize() {
		// Four bytes per unit of the resolver's major version: a major version of 3 gives 12.
		return getProgram().getResolver().getMajorVersion() * 4;
	}

	private int computeOffset(long resolvedAddress, Quantity ref) {
		assert ref.longValue() < getProgram().getResolver().getEndAddress();
		return (int) (ref.longValue() - resolvedAddress);
	}

	private @Nullable Quantity resolveTarget(Command target) {
		// only local symbols are resolved
		if (target.getBinding() != 1) {
			return null;
		}

		Quantity ref;
		// Managed symbols are resolved by kind to a class, array, member or handle reference; an
		// unknown kind or an unresolvable member or array raises a DirectiveBuilder error.
		if (ImageBuilder.isManagedSymbol(target)) {
			ResolverAdapter resolver = getProgram();
			ClassResolver classes = resolver.getResolver();
			if (AbstractElfGenerator.isTypeRef(target)) {
				ReferenceDescriptor typeName2 = context.parseDescriptor(target);
				if (typeName2.isArray()) {
					ref = resolveDescriptor(classes, typeName2);
				} else {
					ClassName typeName = (ClassName) typeName2;
					ClassInfo type = resolver.requireClass(typeName);
					ref = type.getRef().getValue();
				}
			} else if (AbstractElfGenerator.isTypeRef(target)) {
				ClassName className = context.parseClassRef(target);
				ClassInfo methods = resolver.lookupMethod(className);
				ref = methods.getRef().getValue();
			} else if (AbstractElfGenerator.isMemberRef(target)) {
				FieldDescriptor name = context.parseFieldRef(target);
				ClassInfo type = resolver.requireClass(name.getOwner());
				// The member is looked up through overrides from its owning class; no matching
				// slot is an error.
				Slot slot = AbstractElfGenerator.findOverride(resolver, type, name);
				if (slot == null) {
					throw new DirectiveBuilder().add(name);
				}

				ref = ((ReferencedRelocation) slot).getRef().getValue();
			} else if (AbstractElfGenerator.isOnMarker(target)) {
				ref = classes.resolveHandle(target.getNameBytes());
			} else {
				byte[] descriptor = target.getNameBytes();
				throw new DirectiveBuilder().add(descriptor);
			}
			assert ref != null;
		} else if (target.getSectionIndex() == 65521) {
			// absolute symbol
			ref = target.getValue();
		} else {
			// Returning null lets writeRelocation encode the target by its owner instead.
			assert target.owner != null;
			return null;
		}
		return ref;
	}

	private Quantity resolveDescriptor(ClassResolver classes, ReferenceDescriptor name) {
		ArrayDescriptor typeName = (ArrayDescriptor) name;
		// Array types are resolved through the resolver's entry for the descriptor; no entry is an
		// error.
		Command entry = classes
				.resolveMethod(typeName);
		if (entry == null) {
			throw new DirectiveBuilder().add(typeName);
		}
		return entry.getValue();
	}

	@Override
	public void writeAll() {
		// The uid section is written after all base output.
		super.writeAll();
		writeKernelUid();
	}

	private void writeKernelUid() {
		ImageBuilder builder = output;
		ResolverAdapter program = getProgram();
		byte[] kernelUid = program.getResolver().getCode();
		byte[] nameBytes = context.toBytes(
				KERNEL_UID_SECTION);

		// update kernel section
		StringTable uidSection = (StringTable) builder
				.findClassByName(nameBytes);
		// If the table is absent, which is expected only for resolver major version 3, a new
		// string table is inserted at index 4; otherwise its data is replaced in place and must
		// keep the same length.
		if (uidSection == null) {
			assert program.getResolver().getMajorVersion() == 3;

			builder.insertClass(4, new StringTable(nameBytes,
					3, 0, new IntValue(0),
					kernelUid.length, 0, kernelUid));
		} else {
			uidSection.data = kernelUid;
			assert uidSection.size == kernelUid.length;
		}
	}

	@Override
	public ClassInfo methodOfRef(ClassName ref) {
		ResolverAdapter program = getProgram();
		// Program classes come from the program; others come from the resolver and must resolve.
		if (program.hasMethod(ref)) {
			return program.lookupMethod(ref);
		} else {
			ClassResolver resolver = program.getResolver();
			ClassInfo type = resolver.resolveClass(ref, false);
			assert type != null;
			return type;
		}
	}

	@Override
	public DispatchSymbol entryOf(MethodDescriptor methodName) {
		ResolverAdapter program = getProgram();
		ClassName declaringType = methodName.getOwner();
		DispatchSymbol entry;
		// Program classes are searched with findMethod; others go through resolveField with its
		// flag true, while findImplementation passes false.
		if (program.hasMethod(declaringType)) {
			ClassInfo type = program.lookupMethod(declaringType);
			entry = type.findMethod(methodName);
		} else {
			ClassResolver resolver = program.getResolver();
			ClassInfo type = resolver.resolveClass(declaringType,
					false);
			assert type != null;
			entry = resolver.resolveField(type, methodName, true);
		}
		assert entry != null;
		return entry;
	}

	/**
	 * Looks up the member in the class and its superclasses, then in the resolver.
	 */
	@Override
	protected @Nullable Symbol findImplementation(ClassInfo callingType, MethodDescriptor name) {
		ResolverAdapter program = getProgram();
		ClassResolver resolver = program.getResolver();
		ClassName referringType = callingType.getName();

		// Walks up while each class belongs to the program; a chain ending at a null superclass
		// yields null, and the first class outside the program goes to the resolver.
		ClassName superName = referringType;
		while (program.hasMethod(superName)) {
			ClassInfo superType = program.lookupMethod(superName);
			Symbol entry2 = superType.findMember(name);
			if (entry2 != null) {
				return entry2;
			}

			superName = superType.getSuperClass();
			if (superName == null) {
				return null;
			}
		}

		ClassInfo superType = program.requireClass(superName);
		return resolver.resolveField(superType, name, false);
	}

	@Override
	protected boolean hasOverride(ClassInfo type, ClassName superName,
			ClassName[] interfaz, boolean[] inheritedNodes) {
		ResolverAdapter program = getProgram();
		// Only superclasses held by the program get the base check; any other superclass returns
		// true without inspection.
		if (program.hasMethod(superName)) {
			return super.hasOverride(type, superName, interfaz, inheritedNodes);
		}

		return true;
	}

	@Override
	public Container findPrepared(Sized section) {
		// The section argument is ignored; the same special-mode container is returned for every
		// section.
		Container uidSection2 = uidSection;
		assert uidSection2 != null;
		return uidSection2;
	}

	public KernelOptimizer getLinkContext() {
		return (KernelOptimizer) context;
	}
}
