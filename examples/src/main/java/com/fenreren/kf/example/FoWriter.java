package com.fenreren.kf.example;

import com.bravetor.soar.optimizer.codec.ByteWriter;
import com.bravetor.symbol.ByteSymbolTable;
import com.fenreren.e.elfmodel.ElfSectionData;
import com.fenreren.e.elfmodel.IntValue;
import com.fenreren.e.tree.AddendRelocation;
import com.fenreren.e.tree.Command;
import com.fenreren.e.tree.Container;
import com.fenreren.e.tree.ElfModule;
import com.fenreren.e.tree.Leaf;
import com.fenreren.e.tree.Record;
import com.fenreren.e.tree.Relocation;
import com.fenreren.e.tree.Sized;
import com.fenreren.e.tree.StringTable;
import com.fenreren.e.tree.SymbolTable;
import com.fenreren.elf.writer.ElfWriter;
import com.fenreren.product.error.ErrorCollector;
import ist.microjvm.disasm.VarIntCodec;
import LANVETO.core.MemoryBuffer;
import LANVETO.types.ByteValue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds a small little-endian ELF32 relocatable object (a feature object, .fo) in the tree of the 002 ELF library
 * and writes it with its {@link ElfWriter}: the sections given, a relocation section per relocated section, the
 * symbol table and the string tables. The writer is set writable, so that the section headers follow the ELF header
 * and the data comes in header order, as the streaming loader reads it.
 */
public class FoWriter {

	public static final int SHT_PROGBITS = 1, SHT_RELA = 4, SHT_REL = 9, SHT_REL_SOAR = 0x70000000;
	public static final int SHF_WRITE = 1, SHF_ALLOC = 2, SHF_EXECINSTR = 4;
	public static final int SHN_ABS = 0xfff1;
	public static final int GLOBAL_OBJECT = 0x11, GLOBAL_FUNC = 0x12, LOCAL_SECTION = 0x03;

	private static final IntValue NO_ADDRESS = new IntValue(0);

	private final ByteSymbolTable names = new ByteSymbolTable();
	private final ElfModule file;
	private final List<Record> sections = new ArrayList<>();
	private final List<Command> symbols = new ArrayList<>();
	/** Relocated section to its relocation type and entries (Relocation, or offset/header/target/addend for SOAR). */
	private final Map<Record, Object[]> relocations = new LinkedHashMap<>();

	/**
	 * @param machine
	 *            e_machine (0x2100 for the SOAR MicroJVM).
	 * @param abiVersion
	 *            EI_ABIVERSION (0 for DynamicFeatureLoader, 1 for DynamicFeatureLoader2).
	 */
	public FoWriter(int machine, int abiVersion) {
		// the writer finds the section name table by its empty name
		StringTable shstrtab = new StringTable(ElfSectionData.newEmptyBytes(this.names), 3, 0, NO_ADDRESS, 0, 1,
				new byte[0]);
		// type REL, machine, version 1, no entry, no flags, 32-bit, little-endian, no OS ABI
		this.file = new ElfModule(1, machine, 1, NO_ADDRESS, 0, 1, 1, 0, abiVersion, shstrtab);
		this.symbols.add(new Command(ElfSectionData.newEmptyBytes(this.names), 0, 0, 0, 0, 0));
	}

	/** Adds a PROGBITS section; returns its index. */
	public int progbits(String name, int flags, int align, byte[] data) {
		return add(new Sized(name(name), SHT_PROGBITS, flags, NO_ADDRESS, data.length, align, 0, data));
	}

	/** Adds an allocated NOBITS section of the size; returns its index. */
	public int nobits(String name, int align, int size) {
		return add(new Leaf(name(name), 8, SHF_ALLOC | SHF_WRITE, NO_ADDRESS, size, align));
	}

	private int add(Record section) {
		this.sections.add(section);
		return this.sections.size();
	}

	/** Adds a symbol (locals first, as ELF wants) in the section of the index, or SHN_ABS; returns its index. */
	public int symbol(String name, int value, int size, int info, int sectionIndex) {
		this.symbols.add(sectionIndex == SHN_ABS ? new Command(name(name), value, size, info, 0, SHN_ABS)
				: new Command(name(name), value, size, info, 0, this.sections.get(sectionIndex - 1)));
		return this.symbols.size() - 1;
	}

	/**
	 * Adds a relocation of the section (all of one section's relocations share a type: SHT_REL or SHT_RELA, or
	 * SHT_REL_SOAR for {@link #soarRelocation}).
	 */
	public void relocation(int section, int relocationType, int offset, int symbol, int type, int addend) {
		Command s = this.symbols.get(symbol);
		entries(section, relocationType).add(relocationType == SHT_RELA ? new AddendRelocation(offset, s, type, addend)
				: new Relocation(offset, s, type));
	}

	/**
	 * Adds a SOAR relocation of the section, in offset order, written as the optimizer writes them: target names what
	 * the word points to (0 a resolved address, 1 code, 2 resources, 3 statics), targetOffset where in it (the
	 * address itself for 0), addend is null for none (type 3 carries one).
	 */
	public void soarRelocation(int section, int offset, int target, int targetOffset, int type, Integer addend) {
		entries(section, SHT_REL_SOAR).add(new int[] { offset, target << 6 | (addend != null ? 0x08 : 0) | type,
				targetOffset, addend != null ? addend : 0 });
	}

	private List<Object> entries(int section, int relocationType) {
		Object[] entries = this.relocations.computeIfAbsent(this.sections.get(section - 1),
				s -> new Object[] { relocationType, new ArrayList<Object>() });
		@SuppressWarnings("unchecked")
		List<Object> list = (List<Object>) entries[1];
		return list;
	}

	/** The ELF bytes. */
	public byte[] toBytes() {
		StringTable strtab = new StringTable(name(".strtab"), 3, 0, NO_ADDRESS, 0, 1, new byte[0]);
		SymbolTable symtab = new SymbolTable(name(".symtab"), 2, 0, NO_ADDRESS, 0, 4);
		symtab.next = symtab.strings = strtab;
		symtab.entries = this.symbols.toArray(new Command[0]);

		List<Record> all = new ArrayList<>(this.sections);
		for (Map.Entry<Record, Object[]> r : this.relocations.entrySet()) {
			Record target = r.getKey();
			int type = (Integer) r.getValue()[0];
			List<?> entries = (List<?>) r.getValue()[1];
			String name = (type == SHT_RELA ? ".rela" : ".rel") + new String(target.bytes, StandardCharsets.US_ASCII);
			if (type == SHT_REL_SOAR) {
				// SOAR relocations: a header byte, the varint offset delta and target offset, the addend; the
				// relocated section in sh_link.
				ByteWriter data = new ByteWriter(64, false);
				int previous = 0;
				for (Object e : entries) {
					int[] soarEntry = (int[]) e; // offset, header, target offset, addend
					data.writeByte((byte) soarEntry[1]);
					data.setPosition(VarIntCodec.writeVarInt(VarIntCodec.writeVarInt(
							new ByteValue(new MemoryBuffer(data), data.position()), soarEntry[0] - previous),
							soarEntry[2]).offset);
					if ((soarEntry[1] & 0x08) != 0) {
						data.writeInt(soarEntry[3]);
					}
					previous = soarEntry[0];
				}
				Sized soar = new Sized(name(name), type, 0, NO_ADDRESS, data.position(), 4, 0, data.toByteArray());
				soar.next = target;
				all.add(soar);
			} else {
				Container rel = new Container(name(name), type, 0, NO_ADDRESS, 0, 4);
				rel.next = rel.prefix = symtab;
				rel.suffix = (Sized) target;
				rel.children = entries.toArray(new Relocation[0]);
				all.add(rel);
			}
		}
		all.add(symtab);
		all.add(strtab);
		all.add(this.file.shstrtab);
		this.file.sections = all.toArray(new Record[0]);

		ErrorCollector errors = new ErrorCollector();
		ElfWriter writer = new ElfWriter(this.names, errors);
		writer.setWritable(true);
		writer.setAllocated(true);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			if (!writer.write(this.file, out) || errors.hasErrors()) {
				throw new IllegalStateException("the ELF writer reported errors");
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}

	private byte[] name(String name) {
		return this.names.addSymbol(name.getBytes(StandardCharsets.US_ASCII));
	}

	/** The values as little-endian 32-bit words. */
	public static byte[] le(int... values) {
		ByteBuffer b = ByteBuffer.allocate(4 * values.length).order(ByteOrder.LITTLE_ENDIAN);
		for (int v : values) {
			b.putInt(v);
		}
		return b.array();
	}
}
