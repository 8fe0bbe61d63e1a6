/*
 * Loads a SOAR selector table from an ELF module into a ProgramModel. load finds the selector
 * section and its relocation section and keeps both, with the model, in fields. It then parses the
 * header and layout, passes each method entry to the model, and registers a ClassEntry for each
 * non-empty array-reference symbol. Last, it reads the selector records. Each record names its
 * target through an index into the relocation section and is either a compiled selector, whose
 * argument slots are laid out in a frame, or a native one with an explicit size; both get
 * consecutive offsets in a data area.
 */
package com.bravetor.soar.optimizer;

import LANVETO.lang.annotation.Nullable;

import com.fenreren.e.tree.Command;
import com.fenreren.e.tree.Container;
import com.fenreren.e.tree.ElfModule;
import com.fenreren.e.tree.Record;
import com.fenreren.e.tree.Relocation;
import com.fenreren.e.tree.Sized;
import com.fenreren.e.tree.SymbolTable;
import com.bravetor.soar.optimizer.codec.ByteReader;
import com.bravetor.soar.optimizer.codegen.ImageBuilder;
import com.bravetor.soar.optimizer.model.ClassEntry;
import com.bravetor.soar.optimizer.model.ClassInfo;
import com.bravetor.soar.optimizer.model.EntryArray;
import com.bravetor.soar.optimizer.model.ProgramModel;
import com.bravetor.soar.optimizer.model.Slot;
import com.bravetor.soar.optimizer.model.Symbol;
import com.bravetor.soar.optimizer.model.TableReader;
import com.bravetor.soar.optimizer.classfile.FieldInfo;
import com.bravetor.soar.optimizer.classfile.LocalVariable;
import com.bravetor.soar.optimizer.classfile.MemberInfo;
import com.bravetor.soar.optimizer.classfile.MethodInfo;
import com.bravetor.soar.optimizer.descriptor.ArrayDescriptor;
import com.bravetor.soar.optimizer.descriptor.ClassName;
import com.bravetor.soar.optimizer.descriptor.MethodDescriptor;
import com.bravetor.soar.optimizer.descriptor.PrimitiveDescriptor;
import com.bravetor.soar.optimizer.descriptor.ReferenceDescriptor;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the SOAR selector section of an ELF module.
 */
public class SelectorLoader extends TableReader {

	public static final String SELECTOR_SECTION = ".debug.soar.selector";
	public static final String RELOCATION_SELECTOR_SECTION = ".rel.debug.soar.selector";

	/**
	 * Label of this input, used in error reports and returned by getFormatName.
	 */
	protected final String name;
	protected final ElfModule elfModule;

	// for extracting relocations and symbols
	private @Nullable Sized selectorSection;
	/**
	 * Set by load before any parsing; readCommonHeader maps each record's symbol index through its
	 * children, and removeSelectorSections matches it by identity.
	 */
	private @Nullable Container relocationSection;
	/**
	 * Set only by load; getOutput asserts it, so preamble, method and selector parsing work only
	 * inside or after load.
	 */
	private @Nullable ProgramModel output;

	// selector list
	private int tableOffset;
	/**
	 * Next free offset in the selector data area: it starts at the value read from the selector
	 * table and grows by each record's size.
	 */
	private int dataOffset;
	/**
	 * Frame size of the compiled selector being read: reset to 8, then grown by readSlot for each
	 * resolved argument.
	 */
	private int frameSize;
	/**
	 * Offset for the next argument slot of that selector, also starting at 8; its value before
	 * each increment becomes that slot's offset.
	 */
	private int valueOffset2;

	public SelectorLoader(AbstractElfGenerator context, String name, ElfModule input) {
		super(context);
		this.name = name;
		elfModule = input;
	}

	@Override
	protected void readPreamble(ByteReader reader) {
		// The inherited preamble comes first; the selector-table offset, closed-world flag and
		// root selector follow it in the stream.
		super.readPreamble(reader);

		// getOutput asserts the model is set, which holds because load assigns output before it
		// calls readTables.
		ProgramModel output = getOutput();
		tableOffset = reader.readInt();
		boolean closedWorld = readBoolean(reader);
		byte[] rootSelector = readBytes(reader);
		output.initialize(elfModule.getVersion(), closedWorld, rootSelector);
	}

	@Override
	protected ClassInfo readMethod(ByteReader reader, ClassName owner) {
		ClassInfo methods = super.readMethod(reader, owner);
		// Version 4 and later append a char-sized count of signature entries after each method;
		// with a count of zero no signature is set.
		if (getOutput().getVersion() >= 4) {
			char localCount = reader.readChar();
			if (localCount > 0) {
				MethodDescriptor[] entries = new MethodDescriptor[localCount];
				for (int i = 0; i < localCount; i++) {
					// An entry is null when its presence flag is false, so the signature array can
					// hold gaps.
					entries[i] = readEntry(reader);
				}
				EntryArray signature = new EntryArray(entries);
				methods.setSignature(signature);
			}
		}
		return methods;
	}

	protected @Nullable MethodDescriptor readEntry(ByteReader reader) {
		// read record
		boolean hasEntry = readBoolean(reader);
		if (hasEntry) {
			return readSignatureRecord(reader);
		} else {
			return null;
		}
	}

	protected ProgramModel getOutput() {
		ProgramModel output = this.output;
		assert output != null;
		return output;
	}

	@Nullable
	private <T> T findSection(String sectionName, Class<T> type) {
		// A missing section and a section of the wrong record class are reported as separate
		// errors; either way the caller gets null and load stops.
		Record section = AbstractElfGenerator.findSection(elfModule, sectionName);

		if (section == null) {
			environment.getErrorHandler().add(
					new DirectiveBuilder().add5(sectionName, name));
			return null;
		}

		try {
			return type.cast(section);
		} catch (ClassCastException e) {
			environment.getErrorHandler().add(new DirectiveBuilder().add2(
					sectionName, name));
			return null;
		}
	}

	public void load(final ProgramModel model) {
		// read main SOAR section
		Sized selectorEntry = findSection(SELECTOR_SECTION, Sized.class);
		if (selectorEntry == null) {
			return;
		}

		// find relocations
		Container relocationEntry = findSection(RELOCATION_SELECTOR_SECTION, Container.class);
		if (relocationEntry == null) {
			return;
		}

		// for converting symbols
		SymbolTable symbolTable = ImageBuilder.findSymbolTable(elfModule);

		// read header
		byte[] code = selectorEntry.getContent();
		assert code != null;

		ByteReader reader = newCursor(code, 0);
		// The sections and model must be stored before readTables, since readPreamble, readMethod
		// and readCommonHeader reach them through these fields.
		selectorSection = selectorEntry;
		relocationSection = relocationEntry;
		output = model;

		readTables(reader);

		// convert entries
		visitEntries(new Visitor() {

			@Override
			public void acceptMethod(ClassInfo methods) {
				model.addMethod(methods);
			}

			// irrelevant
			@Override
			public void acceptSlot(Slot slot) {
				throw new AssertionError();
			}

			@Override
			public void acceptField(Symbol slot) {
				throw new AssertionError();
			}

			@Override
			public void acceptData(ArrayDescriptor data) {
				throw new AssertionError();
			}
		}, false);

		// load classes
		Command[] symbols = symbolTable.entries;
		assert symbols != null;
		int sectionSymbolCount = symbols.length;
		// The pre-decrement visits indices from the last down to 1, so entry 0 is never examined;
		// for 5 symbols it checks 4, 3, 2 and 1.
		while (--sectionSymbolCount > 0) {
			Command symbol = symbols[sectionSymbolCount];
			if (symbol.isSizeZero()) {
				continue;
			}

			if (AbstractElfGenerator.isArrayRef(symbol)) {
				ArrayDescriptor typeDesc = environment.parseArrayRef(symbol);
				byte[] classBytes = getSectionData(symbol);
				// The referenced flag is bit 0x40 of the byte at 12 plus the symbol's type value,
				// inside the payload of the section that owns the symbol.
				boolean isClassReferenced = ((int) classBytes[12 + symbol.type] & 0x40) != 0;
				model.addClass(new ClassEntry(symbol, typeDesc, isClassReferenced));
			}
		}

		// load selectors
		readSelectors();
	}

	/**
	 * Assumes the symbol's owner is a Sized section; any other owner fails the cast.
	 */
	private static byte[] getSectionData(Command symbol) {
		Sized selectorSection = (Sized) symbol.owner;
		assert selectorSection != null;
		return selectorSection.payload;
	}

	private void readTables(ByteReader reader) {
		// read main header
		readHeader(reader);

		// read tables
		readLayout(reader);
	}

	private void readSelectors() {
		// The selector table starts tableOffset bytes past baseIndex and begins with a record
		// count and the starting offset of the data area.
		ByteReader reader = getSelector(baseIndex + tableOffset);

		int count = reader.readInt();
		dataOffset = reader.readInt();

		ProgramModel model = getOutput();
		for (int i = 0; i < count; i++) {
			model.addAttribute(readRecord(reader));
		}
	}

	/**
	 * Each record is a relocation-index header, a compiled flag, and then the body for that kind.
	 */
	private MemberInfo readRecord(ByteReader reader) {
		Command target = readCommonHeader(reader);
		boolean compiled = readBoolean(reader);
		return compiled
				? readCompiledSelector(target, reader)
				: readNativeSelector(target, reader);
	}

	private MethodInfo readCompiledSelector(Command target, ByteReader reader) {
		List<LocalVariable> locals = new ArrayList<LocalVariable>();

		// The frame size and the first slot offset both start at 8, so the first argument slot
		// sits at offset 8 of the frame.
		frameSize = 2 * 4;

		// get method
		ClassName owner = readNode(reader);
		ClassInfo methods = getOutput().lookupMethod(owner);

		// read arguments
		int argc = reader.readUnsignedByte();

		valueOffset2 = 2 * 4;

		int referenceCount = 0;
		// For two resolved arguments with type codes 6 and 7, readSlot places them at 8 and 12,
		// and frameSize ends at 8 + 4 + 8 = 20; an unresolved argument returns null before the
		// frame update and takes no space.
		for (int i = 0; i < argc; i++) {
			LocalVariable local = readSlot(reader);

			if (local != null) {
				locals.add(local);

				if (local.isReference()) {
					referenceCount++;
				}
			}
		}

		// The selector takes frameSize bytes at the current data offset: with dataOffset 100 and a
		// frame of 20 it gets offset 100, and the next record starts at 120.
		int valueOffset = dataOffset;
		int size = frameSize;
		dataOffset += size;
		return new MethodInfo(target, methods, valueOffset, size, locals, referenceCount);
	}

	private FieldInfo readNativeSelector(Command target, ByteReader reader) {
		// Native selectors state their size directly and take it from the data area in the same
		// way.
		int size = reader.readInt();
		int valueOffset = dataOffset;
		dataOffset += size;
		return new FieldInfo(target, valueOffset, size);
	}

	private @Nullable LocalVariable readSlot(ByteReader reader) {
		ClassName owner = readNode(reader);
		// findMethod compares names by reference, so the lookup uses the array returned by the
		// pool's addSymbol rather than the freshly read one.
		byte[] memberName = readBytes2(reader);

		// check method
		Slot slot = findMethod(owner, memberName);

		// verify type descriptor
		int size = reader.readUnsignedByte();
		ReferenceDescriptor type = null;
		if (size == 0x03) {
			type = readReference(reader);
		}

		// A missing member is reported and dropped; type mismatches are reported, but the slot is
		// still kept and laid out.
		if (slot == null) {
			environment.getErrorHandler().add(new DirectiveBuilder().add4(new String(
					memberName), owner.toTypeString()));
			return null;
		} else if (size == 0x03) {
			assert type != null;
			if (!type.equals(slot.getOwner().getType())) {
				environment.getErrorHandler().add(new DirectiveBuilder().add(
						new String(slot.getOwner().getName()), type.toString(),
						slot.getOwner().getType().toString()));
			}
		} else if (size != slot.getSize()) {
			String expected = PrimitiveDescriptor.nameOf(size);
			String declared = PrimitiveDescriptor.nameOf(slot.getSize());
			environment.getErrorHandler().add(new DirectiveBuilder().add(
					new String(slot.getOwner().getName()), expected, declared));
		}

		// update frame
		int valueOffset = valueOffset2;
		// The code is turned into a byte width, which advances both the next slot offset and the
		// frame size.
		size = sizeOf(size);
		valueOffset2 += size;
		frameSize += size;
		return new LocalVariable(owner, slot, valueOffset, size);
	}

	/**
	 * Maps type codes to byte widths in pairs (4 or 8 to 1, 5 or 9 to 2, 6 or 10 to 4, 7 or 11 to
	 * 8); any other code, including the reference code 0x03, takes 4.
	 */
	private static int sizeOf(int type) {
		switch (type) {
		case 4: // Byte
		case 8:
			return 1;
		case 5: // Short
		case 9:
			return 2;
		case 6: // integer
		case 10:
			return 4;
		case 7: // Long
		case 11:
			return 8;
		default:
			return 4;
		}
	}

	private byte[] readBytes2(ByteReader reader) {
		byte[] memberName = readBytes(reader);
		return environment.getPool().addSymbol(
				memberName);
	}

	/**
	 * Returns null for a null owner or when no attribute of the owner's method record has this
	 * exact name array; equality is by reference, not content.
	 */
	private @Nullable Slot findMethod(@Nullable ClassName owner, byte[] memberName) {
		if (owner == null) {
			return null;
		}

		ClassInfo methods = getOutput().lookupMethod(owner);
		for (Slot m : methods.getAttributes()) {
			if (m.getOwner().getName() == memberName) {
				return m;
			}
		}
		return null;
	}

	@Override
	protected Command readCommonHeader(ByteReader reader) {
		// The record holds an index into the relocation section's children, and that relocation's
		// target symbol becomes the selector's target.
		int symbolIndex = reader.readInt();

		Container section = relocationSection;
		assert section != null;

		Relocation[] relocations = section.children;
		assert relocations != null;
		Command symbol = relocations[symbolIndex].target;
		assert symbol != null;
		return symbol;
	}

	/**
	 * Removes the selector sections from the given module.
	 */
	public void removeSelectorSections(ElfModule module) {
		// Rebuilds the section array without the two sections recorded by load, compared by
		// identity with those fields.
		ArrayList<Record> entries = new ArrayList<Record>();

		for (Record e : module.sections) {
			if (e == selectorSection || e == relocationSection) {
				continue;
			}

			entries.add(e);
		}

		module.sections = entries.toArray(new Record[entries.size()]);
	}

	@Override
	public String getFormatName() {
		return name;
	}

	/**
	 * The capacity is ignored; the cursor covers the same data as the current cursor, starting at
	 * the given offset.
	 */
	@Override
	public ByteReader openCursor(int offset, int capacity) {
		return getSelector(offset);
	}

	public ByteReader getSelector(int index) {
		return newCursor(getCursor().getData(), index);
	}
}
