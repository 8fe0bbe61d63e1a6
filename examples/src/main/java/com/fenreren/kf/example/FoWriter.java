package com.fenreren.kf.example;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes a small little-endian ELF32 relocatable object (a feature object, .fo): the sections given, then a
 * relocation section per relocated section, the symbol table and the two string tables. Section headers follow the
 * 52-byte header, then each section's data in header order, as the streaming loader reads it.
 */
public class FoWriter {

	public static final int SHT_PROGBITS = 1, SHT_SYMTAB = 2, SHT_STRTAB = 3, SHT_RELA = 4, SHT_NOBITS = 8,
			SHT_REL = 9, SHT_REL_SOAR = 0x70000000;
	public static final int SHF_WRITE = 1, SHF_ALLOC = 2, SHF_EXECINSTR = 4;
	public static final int SHN_ABS = 0xfff1;
	public static final int GLOBAL_OBJECT = 0x11, GLOBAL_FUNC = 0x12, LOCAL_SECTION = 0x03;

	/** A section: its header fields and data (null for NOBITS). */
	private static final class Sec {
		String name;
		int type, flags, size, link, info, align, entsize;
		byte[] data;
		ByteArrayOutputStream relocations;
		int relocationType;
	}

	private final int machine;
	private final int abiVersion;
	private final List<Sec> sections = new ArrayList<>();
	private final ByteArrayOutputStream symbols = new ByteArrayOutputStream();
	private final ByteArrayOutputStream strings = new ByteArrayOutputStream();
	private int nbSymbols;
	private int nbLocalSymbols;

	/**
	 * @param machine
	 *            e_machine (0x2100 for the SOAR MicroJVM).
	 * @param abiVersion
	 *            EI_ABIVERSION (0 for DynamicFeatureLoader, 1 for DynamicFeatureLoader2).
	 */
	public FoWriter(int machine, int abiVersion) {
		this.machine = machine;
		this.abiVersion = abiVersion;
		this.sections.add(new Sec()); // null section
		this.strings.write(0);
		symbol("", 0, 0, 0, 0); // null symbol
	}

	/** Adds a PROGBITS section; returns its index. */
	public int progbits(String name, int flags, int align, byte[] data) {
		return section(name, SHT_PROGBITS, flags, align, data, data.length);
	}

	/** Adds an allocated NOBITS section of the size; returns its index. */
	public int nobits(String name, int align, int size) {
		return section(name, SHT_NOBITS, SHF_ALLOC | SHF_WRITE, align, null, size);
	}

	private int section(String name, int type, int flags, int align, byte[] data, int size) {
		Sec s = new Sec();
		s.name = name;
		s.type = type;
		s.flags = flags;
		s.align = align;
		s.data = data;
		s.size = size;
		sections.add(s);
		return sections.size() - 1;
	}

	/** Adds a symbol (locals first, as ELF wants); returns its index. */
	public int symbol(String name, int value, int size, int info, int sectionIndex) {
		int nameIndex = name.isEmpty() ? 0 : strings.size();
		if (!name.isEmpty()) {
			strings.writeBytes(name.getBytes(StandardCharsets.US_ASCII));
			strings.write(0);
		}
		symbols.writeBytes(le(nameIndex, value, size));
		symbols.write(info);
		symbols.write(0);
		symbols.write(sectionIndex);
		symbols.write(sectionIndex >>> 8);
		if ((info >>> 4) == 0) {
			nbLocalSymbols++;
		}
		return nbSymbols++;
	}

	/**
	 * Adds a relocation of the section (all of one section's relocations share a type: SHT_REL, SHT_RELA or
	 * SHT_REL_SOAR). For SHT_REL_SOAR, symbol names the section: 1 code, 2 resources, 3 statics.
	 */
	public void relocation(int section, int relocationType, int offset, int symbol, int type, int addend) {
		Sec s = sections.get(section);
		if (s.relocations == null) {
			s.relocations = new ByteArrayOutputStream();
			s.relocationType = relocationType;
		}
		s.relocations.writeBytes(le(offset, symbol << 8 | type));
		if (relocationType == SHT_RELA) {
			s.relocations.writeBytes(le(addend));
		}
	}

	/** The ELF bytes. */
	public byte[] toBytes() {
		List<Sec> all = new ArrayList<>(sections);
		int nbProgram = all.size();
		for (int i = 1; i < nbProgram; i++) {
			Sec target = all.get(i);
			if (target.relocations != null) {
				Sec r = new Sec();
				r.name = (target.relocationType == SHT_RELA ? ".rela" : ".rel") + target.name;
				r.type = target.relocationType;
				r.align = 4;
				r.data = target.relocations.toByteArray();
				r.entsize = target.relocationType == SHT_RELA ? 12 : 8;
				// SOAR relocation sections name their target in link; REL/RELA in info, with link the symbol table.
				r.link = target.relocationType == SHT_REL_SOAR ? i : -1;
				r.info = target.relocationType == SHT_REL_SOAR ? 0 : i;
				all.add(r);
			}
		}
		int symtabIndex = all.size();
		Sec symtab = new Sec();
		symtab.name = ".symtab";
		symtab.type = SHT_SYMTAB;
		symtab.align = 4;
		symtab.entsize = 16;
		symtab.data = symbols.toByteArray();
		symtab.link = symtabIndex + 1;
		symtab.info = nbLocalSymbols;
		all.add(symtab);
		Sec strtab = new Sec();
		strtab.name = ".strtab";
		strtab.type = SHT_STRTAB;
		strtab.align = 1;
		strtab.data = strings.toByteArray();
		all.add(strtab);
		Sec shstrtab = new Sec();
		shstrtab.name = ".shstrtab";
		shstrtab.type = SHT_STRTAB;
		shstrtab.align = 1;
		all.add(shstrtab);

		ByteArrayOutputStream names = new ByteArrayOutputStream();
		names.write(0);
		int[] nameIndexes = new int[all.size()];
		for (int i = 1; i < all.size(); i++) {
			nameIndexes[i] = names.size();
			names.writeBytes(all.get(i).name.getBytes(StandardCharsets.US_ASCII));
			names.write(0);
		}
		shstrtab.data = names.toByteArray();

		int offset = 52 + 40 * all.size();
		int[] offsets = new int[all.size()];
		for (int i = 1; i < all.size(); i++) {
			Sec s = all.get(i);
			if (s.link == -1) {
				s.link = symtabIndex;
			}
			if (s.data != null) {
				s.size = s.data.length;
			}
			offset = (offset + Math.max(s.align, 1) - 1) & -Math.max(s.align, 1);
			offsets[i] = offset;
			offset += s.type == SHT_NOBITS ? 0 : s.size;
		}

		ByteBuffer out = ByteBuffer.allocate(offset).order(ByteOrder.LITTLE_ENDIAN);
		out.put(new byte[] { 0x7f, 'E', 'L', 'F', 1, 1, 1, 0, (byte) abiVersion, 0, 0, 0, 0, 0, 0, 0 });
		out.putShort((short) 1).putShort((short) machine).putInt(1).putInt(0).putInt(0).putInt(52).putInt(0);
		out.putShort((short) 52).putShort((short) 0).putShort((short) 0).putShort((short) 40);
		out.putShort((short) all.size()).putShort((short) (all.size() - 1));
		for (int i = 0; i < all.size(); i++) {
			Sec s = all.get(i);
			out.putInt(nameIndexes[i]).putInt(s.type).putInt(s.flags).putInt(0).putInt(offsets[i]).putInt(s.size)
					.putInt(s.link).putInt(s.info).putInt(s.align).putInt(s.entsize);
		}
		for (int i = 1; i < all.size(); i++) {
			Sec s = all.get(i);
			if (s.data != null) {
				out.position(offsets[i]);
				out.put(s.data);
			}
		}
		return out.array();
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
