/*
 * Exercises the ELF model end to end. Objects and executables built by the machine's gcc are read
 * into an ElfModule tree, queried, dumped and written back. Hand-built trees check the writer's
 * layout, byte orders, file classes and error reporting. Reader and writer share one
 * ByteSymbolTable for names, and equality of whole trees is the main round-trip check. The gcc
 * tests need gcc on the path, and where they read raw header fields they assume a 64-bit
 * little-endian result.
 */
package com.fenreren.e;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bravetor.symbol.ByteSymbolTable;
import com.fenreren.e.elf.ElfException;
import com.fenreren.e.elf.ElfReader;
import com.fenreren.e.elf.MessageCodes;
import com.fenreren.e.elfmodel.ElfDumper;
import com.fenreren.e.elfmodel.ElfEntry;
import com.fenreren.e.elfmodel.ElfSectionData;
import com.fenreren.e.elfmodel.IntValue;
import com.fenreren.e.elfmodel.LongValue;
import com.fenreren.e.elfmodel.SectionCollector;
import com.fenreren.e.elfmodel.ValueHelper;
import com.fenreren.e.tree.AddendRelocation;
import com.fenreren.e.tree.Command;
import com.fenreren.e.tree.Composite;
import com.fenreren.e.tree.Container;
import com.fenreren.e.tree.ElfModule;
import com.fenreren.e.tree.Header;
import com.fenreren.e.tree.Record;
import com.fenreren.e.tree.Relocation;
import com.fenreren.e.tree.Sized;
import com.fenreren.e.tree.StringTable;
import com.fenreren.e.tree.SymbolTable;
import com.fenreren.elf.ByteContainer;
import com.fenreren.elf.reader.symbols.Symbol;
import com.fenreren.elf.reader.symbols.SymbolIterator;
import com.fenreren.elf.reader.versions.VersionEntry;
import com.fenreren.elf.reader.versions.VersionIterator;
import com.fenreren.elf.writer.ElfWriter;
import com.fenreren.elf.writer.errors.ElfError;
import com.fenreren.format.Quantity;
import com.fenreren.product.error.ErrorCollector;
import com.fenreren.util.ByteUtils;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ElfLibraryTest {

	/**
	 * Defines a global, a function that calls an external, and main; for linking, gcc() swaps the
	 * extern declaration for a static definition.
	 */
	private static final String SOURCE = "int counter = 3;\nextern int other(int);\n"
			+ "int add(int a, int b) { return other(a) + b + counter; }\nint main(void) { return add(1, 2); }\n";

	@TempDir
	Path dir;

	/**
	 * Shared by reader and writer, so names the tests add are looked up in the same table the
	 * reader filled.
	 */
	private final ByteSymbolTable symbols = new ByteSymbolTable();

	/** Compiles SOURCE with the machine's gcc; -c gives a relocatable object, else an executable. */
	private byte[] gcc(String... options) throws Exception {
		Path c = dir.resolve("s.c");
		// With options, the extern line is replaced by a static definition of other; without, the
		// line is replaced by itself and stays a declaration.
		Files.writeString(c, SOURCE.replace("extern int other(int);", options.length > 0 ? "static int other(int x) { return x; }" : "extern int other(int);"));
		Path out = dir.resolve("s.out");
		ArrayList<String> cmd = new ArrayList<>(Arrays.asList("gcc", "-O1", "-fno-inline", "-o", out.toString(), c.toString()));
		// No options means -c and a relocatable object; any options replace -c, so gcc links.
		cmd.addAll(options.length > 0 ? Arrays.asList(options) : Arrays.asList("-c"));
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		String log = new String(p.getInputStream().readAllBytes());
		// A non-zero exit fails the test with gcc's merged output as the message.
		assertEquals(0, p.waitFor(), log);
		return Files.readAllBytes(out);
	}

	private ElfModule read(byte[] bytes) {
		return new ElfReader(this.symbols).loadImage("s.out", bytes);
	}

	private Record section(ElfModule file, String name) {
		// The name goes through the same symbol table the reader used; a missing section fails the
		// test with its name.
		Record r = file.findByName(this.symbols.addSymbol(name.getBytes(StandardCharsets.US_ASCII)));
		assertNotNull(r, name);
		return r;
	}

	private static Command symbol(SymbolTable table, String name) {
		// Linear search by name; a missing symbol ends the test with an AssertionError.
		for (Command c : table.entries) {
			if (c.getName().equals(name)) {
				return c;
			}
		}
		throw new AssertionError(name);
	}

	private byte[] write(ElfModule file, ErrorCollector errors, boolean rebuildStrings) throws Exception {
		ElfWriter writer = new ElfWriter(this.symbols, errors);
		// rebuildStrings goes to setAllocated; the last test shows that with false, names must
		// already be in the existing string table.
		writer.setAllocated(rebuildStrings);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// write must report success; problems that do not stop it land in errors.
		assertTrue(writer.write(file, out));
		return out.toByteArray();
	}

	@Test
	void readsRelocatableObjectWithSectionsSymbolsAndRelocations() throws Exception {
		ElfModule file = read(gcc());
		Record text = section(file, ".text");
		SymbolTable symtab = (SymbolTable) section(file, ".symtab");
		Command add = symbol(symtab, "add");
		assertSame(text, add.getSection());
		assertEquals(2, add.getType()); // FUNC
		assertEquals(1, add.getBinding()); // GLOBAL
		assertEquals(0, symbol(symtab, "other").getSectionIndex()); // undefined
		assertSame(symtab.getStringTable(), section(file, ".strtab"));

		// Collects the relocation sections for .text; this source gives exactly one, tied to
		// .symtab.
		com.fenreren.format.Container[] relocations = new SectionCollector().collectSectionsOf(file, (Sized) text);
		assertEquals(1, relocations.length);
		assertSame(symtab, relocations[0].getSymbolTable());
		boolean toOther = false;
		for (Relocation r : ((Container) relocations[0]).children) {
			// At least one relocation must target the undefined symbol other, because add calls
			// it.
			toOther |= r.getSymbol() != null && r.getSymbol().getName().equals("other");
		}
		assertTrue(toOther);
		assertEquals(0, file.notes.length); // a relocatable object has no segments
	}

	@Test
	void readsExecutableWithSegmentsHoldingItsSections() throws Exception {
		ElfModule file = read(gcc("-no-pie"));
		assertEquals(2, file.getType()); // EXEC
		Record text = section(file, ".text");
		// In an executable, the reader sets each section's parent to the segment that holds it.
		Header load = text.parent;
		assertTrue(load instanceof Composite);
		// Segment type 1 is PT_LOAD.
		assertEquals(1, load.getSegmentType());
		assertTrue(Arrays.asList(((Composite) load).elements).contains(text));
		// The section must start at or above the start of its segment.
		assertTrue(text.getAddress().isGreaterOrEqual(load.getVirtualAddress()));
		// The header's entry point equals the address of _start.
		assertEquals(file.getEntryPoint().longValue(), symbol((SymbolTable) section(file, ".symtab"), "_start").getValue().longValue());
	}

	@Test
	void writesObjectThatReadsBackToTheSameTree() throws Exception {
		byte[] bytes = gcc();
		ElfModule file = read(bytes);
		ErrorCollector errors = new ErrorCollector();
		byte[] written = write(file, errors, false);
		assertFalse(errors.hasErrors());
		ElfModule back = read(written);
		// A fresh read of gcc's bytes must equal the re-read written bytes, so the written file
		// keeps everything the model holds.
		assertEquals(read(bytes), back);
		// sh_info of the symbol table: one past the last local symbol, as in gcc's output
		int symtab = Arrays.asList(back.sections).indexOf(section(back, ".symtab")) + 1;
		// 28 and 44 are sh_info's offsets within a 32-bit and a 64-bit section header.
		assertEquals(sectionHeaderField(bytes, symtab, 28, 44), sectionHeaderField(written, symtab, 28, 44));
		// A second write of the re-read output must give the same bytes, so the output is stable.
		assertArrayEquals(written, write(read(written), errors, false));
	}

	@Test
	void queriesAndDumpsTheTree() throws Exception {
		ElfModule file = read(gcc());
		ArrayList<SymbolTable> tables = new ArrayList<>();
		// Collects every SymbolTable in the tree; only .symtab is expected.
		ValueHelper.collectOfType(file, SymbolTable.class, tables);
		assertEquals(Arrays.asList(section(file, ".symtab")), tables);

		ElfDumper dumper = new ElfDumper();
		file.accept(dumper);
		String dump = dumper.toString();
		// The dump opens with machine and byte-order lines, then lists sections and symbols with
		// type, binding and visibility.
		assertTrue(dump.startsWith("Machine = " + file.getMachine() + "\nEndianness = littleEndian\n"), dump);
		assertTrue(dump.contains("Section .text\n"), dump);
		assertTrue(dump.contains("[add] FUNC GLOBAL DEFAULT"), dump);
		// The undefined symbol shows value 0x0, size 0 and UNDEF.
		assertTrue(dump.contains("[other] NOTYPE GLOBAL DEFAULT Value=0x0 Size=0 UNDEF"), dump);
	}

	/**
	 * Wraps a byte array with a fixed byte order as the container the iterators read.
	 */
	private static ByteContainer segment(byte[] data, boolean littleEndian) {
		return new ByteContainer() {
			public boolean isLittleEndian() {
				return littleEndian;
			}

			public byte[] getData() {
				return data;
			}
		};
	}

	private static byte[] words(boolean littleEndian, int[] words, String strings) {
		byte[] s = strings.getBytes(StandardCharsets.US_ASCII);
		// Arrays.copyOf pads the zeroed word area with zeros to make room for the strings; 8 words
		// and "main\0x\0" give 32 + 7 = 39 bytes.
		byte[] data = Arrays.copyOf(new byte[words.length * 4], words.length * 4 + s.length);
		for (int i = 0; i < words.length; i++) {
			// Each word goes at i*4 in the chosen byte order, and the strings follow right after
			// the last word.
			ByteUtils.writeIntSwapped(data, i * 4, littleEndian, words[i]);
		}
		System.arraycopy(s, 0, data, words.length * 4, s.length);
		return data;
	}

	@Test
	void iteratesSymbolSegment() {
		byte[] data = words(false, new int[] { 2, SymbolIterator.MAGIC_NUMBER, 0x80000000, 0, 12, 0x20, 0, 4 }, "main\0x\0");
		SymbolIterator it = new SymbolIterator(segment(data, false));
		Symbol main = it.next();
		assertEquals("main", main.getName());
		// 0x80000000 comes back as a positive long, so the value is read unsigned, not
		// sign-extended.
		assertEquals(0x80000000L, main.getValue());
		assertEquals(12, main.getSize());
		assertEquals("x", it.next().getName());
		assertFalse(it.hasNext());
	}

	@Test
	void iteratesVersionSegment() {
		// 24 words make 96 bytes, and 32 + 64 = 96, so the strings start right where the words
		// end.
		int[] w = new int[16 + 8];
		w[1] = 64; // byte length of the block and the entries after the first 32 bytes
		w[16] = 7; // index
		w[17] = 0; // value offset
		w[23] = 5; // key offset
		VersionIterator it = new VersionIterator(segment(words(true, w, "path\0name\0"), true));
		VersionEntry entry = it.next();
		// Value offset 0 gives "path", and key offset 5 skips "path\0" to reach "name".
		assertEquals("name", entry.getKey());
		assertEquals("path", entry.getValue());
		assertEquals(7, entry.getIndex());
		assertFalse(it.hasNext());
	}

	@Test
	void readerRejectsBadHeaderAndTruncatedFile() throws Exception {
		ElfReader reader = new ElfReader(this.symbols);
		// Text that is not ELF at all is reported as ERR_NOT_ELF.
		ElfException notElf = assertThrows(ElfException.class, () -> reader.loadImage("a.txt", "not an ELF file".getBytes()));
		assertEquals(MessageCodes.ERR_NOT_ELF, notElf.kind);
		byte[] bytes = gcc();
		byte[] badClass = bytes.clone();
		// Byte 4 is EI_CLASS, valid only as 1 or 2; 3 gives a header error rather than a not-ELF
		// error.
		badClass[4] = 3;
		assertEquals(MessageCodes.ERR_HEADER, assertThrows(ElfException.class, () -> read(badClass)).kind);
		// Dropping the last 100 bytes also gives ERR_HEADER.
		byte[] truncated = Arrays.copyOf(bytes, bytes.length - 100);
		assertEquals(MessageCodes.ERR_HEADER, assertThrows(ElfException.class, () -> read(truncated)).kind);
	}

	@Test
	void readsSectionCountAndNameTableIndexKeptInTheFirstSectionHeader() throws Exception {
		byte[] bytes = gcc();
		byte[] extended = bytes.clone();
		// 0x28 is e_shoff in a 64-bit header, and 0x3C and 0x3E hold e_shnum and e_shstrndx.
		// Section 0's sh_size and sh_link sit 32 and 40 bytes into its header.
		int shoff = (int) ByteUtils.readLongSwapped(bytes, 0x28, true);
		// e_shnum 0 and e_shstrndx SHN_XINDEX: section 0's sh_size and sh_link hold the values
		ByteUtils.writeIntSwapped(extended, shoff + 32, true, ByteUtils.readUnsignedShort(bytes, 0x3C, true));
		ByteUtils.writeIntSwapped(extended, shoff + 40, true, ByteUtils.readUnsignedShort(bytes, 0x3E, true));
		ByteUtils.writeUnsignedShort(extended, 0x3C, true, 0);
		ByteUtils.writeUnsignedShort(extended, 0x3E, true, 0xFFFF);
		// The moved values must yield the same tree as the plain header.
		assertEquals(read(bytes), read(extended));
	}

	/**
	 * Builds a file with .text in a loadable segment that starts 16 bytes before it (where the file
	 * headers go), .data in a second one and .comment in none; the sections array holds them in the
	 * opposite order.
	 */
	private ElfModule buildTree(int fileClass, int dataEncoding) {
		// fileClass 2 is ELFCLASS64 and 1 is ELFCLASS32; dataEncoding 1 is little-endian and 2 is
		// big-endian.
		boolean is64 = fileClass == 2;
		// The section name table gets an empty name.
		StringTable shstrtab = new StringTable(ElfSectionData.newEmptyBytes(this.symbols), 3, 0, address(is64, 0), 0, 1, new byte[0]);
		ElfModule file = new ElfModule(2, 40, 1, address(is64, 0x1000), 0, fileClass, dataEncoding, 0, 0, shstrtab);
		Sized comment = new Sized(name(".comment"), 1, 0, address(is64, 0), 3, 1, 1, new byte[] { 'h', 'i', 0 });
		Sized data = new Sized(name(".data"), 1, 3, address(is64, 0x2000), 4, 4, 0, new byte[] { 1, 2, 3, 4 });
		Sized text = new Sized(name(".text"), 1, 6, address(is64, 0x1000), 8, 4, 0, new byte[] { 9, 8, 7, 6, 5, 4, 3, 2 });
		StringTable strtab = new StringTable(name(".strtab"), 3, 0, address(is64, 0), 0, 1, new byte[0]);
		SymbolTable symtab = new SymbolTable(name(".symtab"), 2, 0, address(is64, 0), 0, 4);
		// The symbol table links to .strtab both as next and as its strings.
		symtab.next = symtab.strings = strtab;
		Command f = new Command(name("f"), 0x1000, 8, 0x12, 0, text);
		// Entry 0 is the null symbol ELF reserves; f is placed in .text at 0x1000 with size 8.
		symtab.entries = new Command[] { new Command(name(""), 0, 0, 0, 0, 0), f };
		Container rela = new Container(name(".rela.text"), 4, 0, address(is64, 0), 0, 4);
		// The relocation table refers to the symbol table and applies to .text; its one entry uses
		// symbol f with addend -4.
		rela.next = rela.prefix = symtab;
		rela.suffix = text;
		rela.children = new Relocation[] { new AddendRelocation(4, f, 2, -4) };
		// The array lists .comment, .data, .text, the reverse of the file layout the segments ask
		// for.
		file.sections = new Record[] { comment, data, text, rela, symtab, strtab, shstrtab };
		if (!is64) { // the writer lays segments out with 32-bit address arithmetic
			file.notes = new Header[] { load(text, 16), load(data, 0) };
		}
		return file;
	}

	private static Quantity address(boolean is64, int value) {
		// Address width follows the file class: LongValue for 64-bit, IntValue for 32-bit.
		return is64 ? new LongValue(value) : new IntValue(value);
	}

	private byte[] name(String name) {
		return this.symbols.addSymbol(name.getBytes(StandardCharsets.US_ASCII));
	}

	private static Composite load(Sized section, int lead) {
		ElfEntry entry = new ElfEntry();
		entry.type = 1;
		// The segment starts lead bytes before its section and is lead bytes longer: for .text
		// with lead 16, that is 0x1000 - 16 = 0xFF0 and 8 + 16 = 24 bytes.
		entry.virtualAddress = entry.physicalAddress = section.getAddress().subtractInt(lead);
		entry.fileSize = entry.memorySize = section.getSize() + lead;
		entry.flags = 5;
		entry.alignment = 4;
		Composite segment = new Composite(entry, new Record[] { section });
		// The section is linked back to its segment, the same parent link the reader sets; count
		// receives lead.
		section.parent = segment;
		section.count = lead;
		return segment;
	}

	/** Reads a 4-byte field of section header index from a little-endian file (field offset for 32 and 64 bit). */
	private static int sectionHeaderField(byte[] elf, int index, int field32, int field64) {
		boolean is64 = elf[4] == 2;
		// e_shoff is 8 bytes at 0x28 in a 64-bit header and 4 bytes at 0x20 in a 32-bit one.
		int shoff = is64 ? (int) ByteUtils.readLongSwapped(elf, 0x28, true) : ByteUtils.readIntSwapped(elf, 0x20, true);
		// Section headers are 64 or 40 bytes long; for example, index 3 and field 16 of a 32-bit
		// file read shoff + 120 + 16.
		return ByteUtils.readIntSwapped(elf, shoff + index * (is64 ? 64 : 40) + (is64 ? field64 : field32), true);
	}

	private static int sectionOffset(byte[] elf, int index) {
		// 16 and 24 are sh_offset's positions in 32-bit and 64-bit section headers.
		return sectionHeaderField(elf, index, 16, 24);
	}

	@Test
	void writerLaysSegmentsOutInTheirOrderBeforeFreeSections() throws Exception {
		ElfModule file = buildTree(1, 1);
		// A 32-bit little-endian tree, written with its strings rebuilt.
		byte[] written = write(file, new ErrorCollector(), true);
		// section header indexes follow the sections array: 1 .comment, 2 .data, 3 .text
		int comment = sectionOffset(written, 1), data = sectionOffset(written, 2), text = sectionOffset(written, 3);
		// File offsets follow segment order, .text then .data, and .comment, in no segment, comes
		// last.
		assertTrue(text < data && data < comment, text + " " + data + " " + comment);
		// The first program header is read at 52, right after the 32-bit file header, with
		// p_offset 4 bytes in. .text must sit 16 bytes past the segment start, the lead given in
		// buildTree.
		assertEquals(16, text - ByteUtils.readIntSwapped(written, 52 + 4, true)); // p_offset of the first segment
		assertEquals(file, read(written));
	}

	@Test
	void writesAndReadsBack32And64BitFilesInBothByteOrders() throws Exception {
		// Classes 1 and 2 times encodings 1 and 2 give four files.
		for (int fileClass = 1; fileClass <= 2; fileClass++) {
			for (int encoding = 1; encoding <= 2; encoding++) {
				ElfModule file = buildTree(fileClass, encoding);
				ErrorCollector errors = new ErrorCollector();
				byte[] written = write(file, errors, true);
				assertFalse(errors.hasErrors());
				// Bytes 4 and 5 of e_ident hold the class and the encoding.
				assertEquals(fileClass, written[4]);
				assertEquals(encoding, written[5]);
				// e_machine 40 in the file's byte order, e_ehsize 52 or 64
				assertEquals(40, written[encoding == 1 ? 18 : 19]);
				// e_ehsize sits at 40 in a 32-bit header and 52 in a 64-bit one.
				assertEquals(fileClass == 1 ? 52 : 64, ByteUtils.readUnsignedShort(written, fileClass == 1 ? 40 : 52, encoding == 1));
				ElfModule back = read(written);
				assertEquals(file, back);
				// sections[3] is .rela.text, whose single relocation must keep addend -4 and
				// symbol f.
				AddendRelocation r = (AddendRelocation) ((Container) back.sections[3]).children[0];
				assertEquals(-4, r.getAddend());
				assertEquals("f", r.getSymbol().getName());
			}
		}
	}

	@Test
	void writerReportsNullAbsoluteSymbolAndMissingSymbolName() throws Exception {
		ElfModule file = buildTree(1, 2);
		SymbolTable symtab = (SymbolTable) file.sections[4];
		// 0xFFF1 is SHN_ABS, and abs has value 0.
		Command absolute = new Command(name("abs"), 0, 0, 0x13, 0, 0xFFF1);
		symtab.entries = Arrays.copyOf(symtab.entries, 3);
		symtab.entries[2] = absolute;
		ErrorCollector errors = new ErrorCollector();
		write(file, errors, true);
		// The absolute symbol with value 0 gives one warning naming 'abs' and no error.
		assertEquals(1, errors.warningCount);
		assertFalse(errors.hasErrors());
		assertTrue(errors.errors[errors.lastIndex].render().contains("'abs'"));

		// without rebuilding, names are looked up in the existing string table, which lacks "gone"
		symtab.entries[2] = new Command(name("gone"), 0, 0, 0x11, 0, 0xFFF1);
		errors = new ErrorCollector();
		// The same tree is written again without rebuilding strings, so "gone" is missing from
		// .strtab and yields one error.
		write(file, errors, false);
		assertEquals(1, errors.errorCount);
		assertTrue(((ElfError) errors.lastError()).render().contains("'gone' is not declared"));
	}
}
