package examples.soar;

import com.bravetor.symbol.ByteSymbolTable;
import com.fenreren.e.elfmodel.IntValue;
import com.fenreren.e.tree.Command;
import com.fenreren.e.tree.Container;
import com.fenreren.e.tree.ElfModule;
import com.fenreren.e.tree.Record;
import com.fenreren.e.tree.Relocation;
import com.fenreren.e.tree.Sized;
import com.fenreren.e.tree.StringTable;
import com.fenreren.e.tree.SymbolTable;
import com.fenreren.elf.writer.ElfWriter;
import com.fenreren.product.error.ErrorCollector;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Makes the SOAR shared objects the optimizer starts run on, since no front end of this project
 * makes them: a little-endian ELF object written with the project's ELF writer, holding the
 * selector section (.debug.soar.selector, in the table format SelectorLoader and TableReader read)
 * with its relocations (.rel.debug.soar.selector), the symbols these point at, the soar section
 * whose start is the file header, and the immutables section whose tail holds the selector data.
 * <p>
 * Writes kernel.so (a few classes with fields, virtual and interface methods, a native method, a
 * struct selector and a raw one), bad.so (a selector naming a class the program does not hold) and
 * feature.fso (a feature class extending a kernel class) into the directory named on the command
 * line.
 */
public class SharedObjectMaker {

	/** UID of the example kernel. */
	static final byte[] KERNEL_UID = { 'K', 'E', 'R', 'N', 'E', 'L', '0', '1' };

	/** Magic of the table format (TableReader.checkMagic). */
	static final int MAGIC = 243581407;

	// access flags
	static final int PUBLIC = 0x1, STATIC = 0x8, FINAL = 0x10, NATIVE = 0x100, INTERFACE = 0x200, ABSTRACT = 0x400, API = 0x2000;

	// type ids of the table format
	static final int NO_TYPE = 12, REFERENCE = 3, INT = 10, BYTE = 8;

	/** A member: a field (type only) or a method (parameter types and return type). */
	static class Member {
		final String name;
		final int access;
		final int[] parameters;
		final int type;
		final String typeClass;

		static Member field(String name, int access, int type, String typeClass) {
			return new Member(name, access, type, typeClass, (int[]) null);
		}

		Member(String name, int access, int type, String typeClass, int... parameters) {
			this.name = name;
			this.access = access;
			this.type = type;
			this.typeClass = typeClass;
			this.parameters = parameters;
		}

		/** A field's descriptor is its type; a method's its parameters and return type. */
		String descriptor() {
			if (parameters == null) {
				return code(type, typeClass);
			}
			StringBuilder b = new StringBuilder("(");
			for (int p : parameters) {
				b.append(code(p, null));
			}
			return b.append(')').append(code(type, typeClass)).toString();
		}

		static String code(int type, String typeClass) {
			switch (type) {
			case INT:
				return "I";
			case BYTE:
				return "B";
			case REFERENCE:
				return "L" + typeClass + ";";
			default:
				return "V";
			}
		}
	}

	/** A class or interface of the program. */
	static class Type {
		final String name;
		final int access;
		final String superName;
		final String[] interfaces;
		final List<Member> fields = new ArrayList<>();
		final List<Member> virtuals = new ArrayList<>();
		final List<Member> statics = new ArrayList<>();

		Type(String name, int access, String superName, String... interfaces) {
			this.name = name;
			this.access = access;
			this.superName = superName;
			this.interfaces = interfaces;
		}

		boolean isInterface() {
			return (access & INTERFACE) != 0;
		}
	}

	/** A selector: a struct selector maps fields of a class, a raw one only has a size. */
	static class Selector {
		final String symbol;
		final String owner;
		final String[] fields;
		final int size;

		Selector(String symbol, String owner, String[] fields, int size) {
			this.symbol = symbol;
			this.owner = owner;
			this.fields = fields;
			this.size = size;
		}
	}

	/** Little-endian byte buffer with the table format's numbers. */
	static class Bytes extends ByteArrayOutputStream {
		void u8(int v) {
			write(v);
		}

		void u16(int v) {
			write(v);
			write(v >>> 8);
		}

		void i32(int v) {
			u16(v);
			u16(v >>> 16);
		}

		/** Lengths: 7 bits a byte, low bits first. */
		void length(int v) {
			do {
				int b = v & 0x7F;
				v >>>= 7;
				write(v != 0 ? b | 0x80 : b);
			} while (v != 0);
		}

		void bytes(byte[] b) {
			length(b.length);
			write(b, 0, b.length);
		}

		void bytes(String s) {
			bytes(s.getBytes(StandardCharsets.UTF_8));
		}

		void patch32(int at, int v) {
			for (int i = 0; i < 4; i++) {
				buf[at + i] = (byte) (v >>> (8 * i));
			}
		}
	}

	private final ByteSymbolTable pool = new ByteSymbolTable();
	final List<Type> types = new ArrayList<>();
	final List<Selector> selectors = new ArrayList<>();
	/** Symbols by name, in table order (index 0 is the null symbol). */
	private final Map<String, Command> symbols = new LinkedHashMap<>();
	private final List<Command> referenced = new ArrayList<>();
	private final Bytes soar = new Bytes();
	private Bytes immutables = new Bytes();
	private Sized soarSection;
	private Sized immutablesSection;
	private final Bytes code = new Bytes();
	private Sized codeSection;
	/** Pool of the table format; offset 0 stays unused since reference 0 means none. */
	private final Bytes strings = new Bytes();
	private final Map<String, Integer> classChains = new LinkedHashMap<>();
	private final byte[] kernelUid;
	private final boolean closedWorld;

	SharedObjectMaker(byte[] kernelUid, boolean closedWorld) {
		this.kernelUid = kernelUid;
		this.closedWorld = closedWorld;
		strings.u8(0);
	}

	private byte[] name(String s) {
		return pool.addSymbol(s.getBytes(StandardCharsets.ISO_8859_1));
	}

	/**
	 * A feature's own symbols are local: only the global ones are resolved against the kernel.
	 */
	private Command define(String name, Record section, int value, int size, int type) {
		int binding = kernelUid != null ? 0 : 1;
		Command c = new Command(name(name), value, size, binding << 4 | type, 0, section);
		symbols.put(name, c);
		return c;
	}

	private Command undefined(String name) {
		Command c = symbols.get(name);
		if (c == null) {
			c = new Command(name(name), 0, 0, 1 << 4, 0, 0);
			symbols.put(name, c);
		}
		return c;
	}

	/** Writes the index of the relocation that points at the symbol (readCommonHeader). */
	private void header(Bytes out, Command symbol) {
		referenced.add(symbol);
		out.i32(referenced.size() - 1);
	}

	private int string(String s, int link) {
		int at = strings.size();
		strings.bytes(s);
		strings.i32(link);
		return at;
	}

	/** A class name is a chain of pool strings, last segment first. */
	private int classRef(String className) {
		Integer ref = classChains.get(className);
		assert ref != null : className;
		return ref;
	}

	private void typeOf(Bytes out, int type, String typeClass) {
		out.u8(type);
		if (type == REFERENCE) {
			out.i32(classRef(typeClass));
		}
	}

	private static String symbolName(char kind, String owner, Member m) {
		return kind + "-" + owner + "-" + m.name + "-" + m.descriptor();
	}

	/**
	 * Builds the module: symbols and sections first, the selector table last since it points at
	 * the symbols through its relocations.
	 */
	ElfModule build() {
		// the soar section starts with the file header
		soarSection = new Sized(name(".soar"), 1, 2, new IntValue(0), 0, 4, 0, new byte[0]);
		immutablesSection = new Sized(name(".soar.immutables"), 1, 2, new IntValue(0), 0, 4, 0, new byte[0]);
		codeSection = new Sized(name(".soar.code"), 1, 6, new IntValue(0), 0, 4, 0, new byte[0]);
		define("_java_soarfile_header_start", soarSection, 0, 16, 1);
		soar.write(new byte[16], 0, 16);

		// class headers and code
		for (Type t : types) {
			define("T-L-" + t.name, soarSection, soar.size(), 16, 1);
			soar.write(new byte[16], 0, 16);
			for (Member f : t.fields) {
				if ((f.access & STATIC) != 0) {
					define(symbolName('S', t.name, f), soarSection, soar.size(), 4, 1);
					soar.i32(0);
				} else {
					// the offset of an instance field, which the linker sets
					undefined(symbolName('I', t.name, f));
				}
			}
			for (List<Member> methods : List.of(t.virtuals, t.statics)) {
				for (Member m : methods) {
					String n = symbolName('M', t.name, m);
					if ((m.access & ABSTRACT) != 0) {
						undefined(n);
					} else if ((m.access & NATIVE) != 0) {
						// bound: the optimizer makes its stub, which calls the native routine
						define(n, codeSection, code.size(), 0, 2);
					} else {
						byte[] entry = entry(m);
						define(n, codeSection, code.size(), entry.length, 2);
						code.write(entry, 0, entry.length);
					}
				}
			}
		}

		// the regions a kernel's memory map lists
		if (kernelUid == null) {
			define("_java_header_types_start", soarSection, 16, 0, 1);
			for (String region : new String[] { "_java_sharedarray_start", "_java_class_names_start", "_java_resource_names_start",
					"_java_package_names_start", "_java_statics_ref_start", "__icetea___6bss_6soar_6BT1$$Base",
					"__icetea___6bss_6soar_6BT2$$Base", "__icetea___6bss_6soar_6BT4$$Base", "__icetea___6bss_6soar_6BT8$$Base" }) {
				define(region, soarSection, soar.size(), 4, 1);
				soar.i32(0);
			}
		}

		// immutables: a prefix word, the keys and values size tables, then the selector data; a
		// feature's code is one section, so there they end its soar section
		if (kernelUid != null) {
			immutables = soar;
			immutablesSection = soarSection;
		}
		immutables.i32(0);
		int keys = immutables.size();
		int tableSize = 4 * selectors.size();
		define("_java_immutables_start", immutablesSection, keys, 0, 1);
		define("_java_immutable_Keys", immutablesSection, keys, tableSize, 1);
		define("_java_immutable_Values", immutablesSection, keys + tableSize, tableSize, 1);
		for (int pass = 0; pass < 2; pass++) {
			for (Selector s : selectors) {
				immutables.i32(size(s));
			}
		}
		int firstData = immutables.size();
		for (Selector s : selectors) {
			define(s.symbol, immutablesSection, immutables.size(), size(s), 1);
			immutables.write(new byte[size(s)], 0, size(s));
		}
		define("_java_immutables_end", immutablesSection, immutables.size(), 0, 1);
		soarSection.payload = soar.toByteArray();
		soarSection.size = soarSection.payload.length;
		codeSection.payload = code.toByteArray();
		codeSection.size = codeSection.payload.length;
		immutablesSection.payload = immutables.toByteArray();
		immutablesSection.size = immutablesSection.payload.length;

		byte[] table = selectorTable(firstData);
		Sized selectorSection = new Sized(name(".debug.soar.selector"), 1, 0, new IntValue(0), table.length, 1, 0, table);

		// symbol table: the null symbol, then the local symbols and the global ones
		Command[] entries = new Command[symbols.size() + 1];
		entries[0] = new Command(name(""), 0, 0, 0, 0, 0);
		int i = 1;
		for (int binding = 0; binding < 2; binding++) {
			for (Command c : symbols.values()) {
				if (c.getBinding() == binding) {
					entries[i++] = c;
				}
			}
		}
		StringTable strtab = new StringTable(name(".strtab"), 3, 0, new IntValue(0), 0, 1, new byte[1]);
		SymbolTable symtab = new SymbolTable(name(".symtab"), 2, 0, new IntValue(0), 0, 4);
		symtab.strings = strtab;
		symtab.next = strtab;
		symtab.setEntries(entries);

		Container rel = new Container(name(".rel.debug.soar.selector"), 9, 0, new IntValue(0), 0, 4);
		Relocation[] relocations = new Relocation[referenced.size()];
		for (int r = 0; r < relocations.length; r++) {
			relocations[r] = new Relocation(0, referenced.get(r), 2);
		}
		rel.setChildren(relocations);
		rel.prefix = symtab;
		rel.next = symtab;
		rel.suffix = selectorSection;

		// the section name table goes by the empty name, as ElfReader names it
		// code and data relocations of the immutables (none), which the optimizer appends to
		List<Record> immutablesRelocations = new ArrayList<>();
		for (int kind : new int[] { 9, 4 }) {
			String name = (kind == 9 ? ".rel" : ".rela") + new String(immutablesSection.bytes, StandardCharsets.ISO_8859_1);
			Container c = new Container(name(name), kind, 0, new IntValue(0), 0, 4);
			c.setChildren(new Relocation[0]);
			c.prefix = symtab;
			c.next = symtab;
			c.suffix = immutablesSection;
			immutablesRelocations.add(c);
		}

		StringTable shstrtab = new StringTable(name(""), 3, 0, new IntValue(0), 0, 1, new byte[1]);
		// relocatable (1), ARM (40), version 1, 32-bit (1), little-endian (1)
		ElfModule module = new ElfModule(1, 40, 1, new IntValue(0), 0, 1, 1, 0, 0, shstrtab);
		List<Record> sections = new ArrayList<>(List.of(soarSection, codeSection, selectorSection, rel, symtab, strtab, shstrtab));
		if (immutablesSection != soarSection) {
			sections.add(1, immutablesSection);
		}
		sections.addAll(sections.indexOf(immutablesSection) + 1, immutablesRelocations);
		if (kernelUid != null) {
			sections.add(0, new StringTable(name(".kernel.uid"), 3, 0, new IntValue(0), kernelUid.length, 1, kernelUid.clone()));
		}
		module.sections = sections.toArray(new Record[0]);
		return module;
	}

	/**
	 * A method entry as the method compiler reads it: its base-type and reference locals and
	 * stack, its exception handlers, then the code: return, or push a byte and return it. draw has
	 * a handler catching all (no relocated class) over its return, going to it.
	 */
	private static byte[] entry(Member m) {
		int refLocals = (m.access & STATIC) != 0 ? 0 : 1;
		boolean returnsInt = m.type == INT;
		boolean handler = m.name.equals("draw");
		Bytes b = new Bytes();
		b.length(m.parameters.length);
		b.length(refLocals);
		b.length(returnsInt ? 1 : 0);
		b.length(0);
		b.length(handler ? 1 : 0);
		if (handler) {
			b.length(0);
			b.length(1);
			b.length(0);
			b.i32(0);
		}
		if (returnsInt) {
			b.u8(1);
			b.u8(42);
			b.u8(209);
		} else {
			b.u8(208);
		}
		return b.toByteArray();
	}

	private int size(Selector s) {
		if (s.fields == null) {
			return s.size;
		}
		int size = 8;
		for (String f : s.fields) {
			size += fieldSize(findField(s.owner, f));
		}
		return size;
	}

	private Member findField(String owner, String field) {
		for (Type t : types) {
			if (t.name.equals(owner)) {
				for (Member f : t.fields) {
					if (f.name.equals(field)) {
						return f;
					}
				}
			}
		}
		return null;
	}

	private static int fieldSize(Member f) {
		if (f == null) {
			return 4;
		}
		return f.type == BYTE ? 1 : f.type == REFERENCE ? 4 : 4;
	}

	/** The selector section in the table format, for a program of types and selectors. */
	private byte[] selectorTable(int firstData) {
		// class name chains, in record order (sorted by simple name, then by full name)
		List<String> names = new ArrayList<>();
		for (Type t : types) {
			addName(names, t.name);
		}
		for (Type t : types) {
			addName(names, t.superName);
			for (String i : t.interfaces) {
				addName(names, i);
			}
			for (List<Member> members : List.of(t.fields, t.virtuals, t.statics)) {
				for (Member member : members) {
					addName(names, member.typeClass);
				}
			}
		}
		for (Selector s : selectors) {
			addName(names, s.owner);
		}
		names.sort((a, b) -> {
			int c = simple(a).compareTo(simple(b));
			return c != 0 ? c : a.compareTo(b);
		});
		for (String n : names) {
			String[] segments = n.split("/");
			int link = 0;
			for (String segment : segments) {
				link = string(segment, link);
			}
			classChains.put(n, link);
		}
		// references to class records are their positions past baseOffset
		Map<String, Integer> recordRefs = new LinkedHashMap<>();
		for (int r = 0; r < names.size(); r++) {
			recordRefs.put(names.get(r), 2 + 12 * r);
		}
		Map<String, Integer> chains = new LinkedHashMap<>(classChains);
		classChains.clear();
		classChains.putAll(recordRefs);

		// class bodies, offsets relative to baseIndex
		Bytes bodies = new Bytes();
		Map<String, int[]> bodyRanges = new LinkedHashMap<>();
		for (Type t : types) {
			int start = bodies.size();
			header(bodies, symbols.get("T-L-" + t.name));
			bodies.u8(t.isInterface() ? 0 : 1);
			bodies.u16(t.access);
			bodies.i32(t.superName == null ? 0 : classRef(t.superName));
			bodies.length(t.interfaces.length);
			for (String i : t.interfaces) {
				bodies.i32(classRef(i));
			}
			List<Member> instance = new ArrayList<>();
			List<Member> statics = new ArrayList<>();
			for (Member f : t.fields) {
				((f.access & STATIC) != 0 ? statics : instance).add(f);
			}
			bodies.length(instance.size());
			for (Member f : instance) {
				field(bodies, f);
			}
			bodies.length(statics.size());
			for (Member f : statics) {
				header(bodies, symbols.get(symbolName('S', t.name, f)));
				field(bodies, f);
			}
			bodies.length(t.virtuals.size());
			for (Member m : t.virtuals) {
				method(bodies, t, m);
				bodies.length(0); // no overriding classes
				bodies.u8(0); // no dispatch state
			}
			bodies.length(t.statics.size());
			for (Member m : t.statics) {
				method(bodies, t, m);
			}
			bodies.length(0); // no class data
			bodyRanges.put(t.name, new int[] { start, bodies.size() - start });
		}

		// selector list: count, first data offset, then the records
		int tableOffset = bodies.size();
		bodies.i32(selectors.size());
		bodies.i32(firstData);
		for (Selector s : selectors) {
			header(bodies, symbols.get(s.symbol));
			bodies.u8(s.fields != null ? 1 : 0);
			if (s.fields != null) {
				bodies.i32(classRef(s.owner));
				bodies.u8(s.fields.length);
				for (String f : s.fields) {
					bodies.i32(classRef(s.owner));
					bodies.bytes(f);
					Member field = findField(s.owner, f);
					typeOf(bodies, field == null ? INT : field.type, field == null ? null : field.typeClass);
				}
			} else {
				bodies.i32(s.size);
			}
		}

		// preamble, with baseIndex and tableOffset patched in once known
		Bytes out = new Bytes();
		out.i32(MAGIC);
		out.u8(0); // not big-endian
		out.u8(4); // reference width
		int baseIndexAt = out.size();
		out.i32(0);
		out.i32(tableOffset);
		out.u8(closedWorld ? 1 : 0);
		// the program's UID: a kernel's own, for a feature the placeholder its .kernel.uid holds
		out.bytes(kernelUid != null ? kernelUid : KERNEL_UID);
		if (kernelUid == null) {
			// program information (EntryDecoder): processor, application, flags, commands, highest
			// address
			out.bytes("cortex-m4");
			out.bytes("example");
			out.i32(0);
			out.u8(1);
			header(out, symbols.get("_java_soarfile_header_start"));
			out.i32(0x1000);
		}
		// layout: class records, no primitive array groups, no array records
		out.u16(names.size());
		for (String n : names) {
			int[] range = bodyRanges.get(n);
			out.i32(range == null ? -1 : range[0]);
			out.i32(range == null ? 0 : range[1]);
			out.i32(chains.get(n));
		}
		out.u8(0);
		out.u16(0);
		out.write(strings.toByteArray(), 0, strings.size());
		out.patch32(baseIndexAt, out.size());
		out.write(bodies.toByteArray(), 0, bodies.size());
		return out.toByteArray();
	}

	private static void addName(List<String> names, String name) {
		if (name != null && !names.contains(name)) {
			names.add(name);
		}
	}

	private static String simple(String name) {
		return name.substring(name.lastIndexOf('/') + 1);
	}

	private void field(Bytes out, Member f) {
		out.i32(string(f.name, 0));
		typeOf(out, f.type, f.typeClass);
		out.u16(f.access);
	}

	private void method(Bytes out, Type t, Member m) {
		header(out, symbols.get(symbolName('M', t.name, m)));
		out.i32(string(m.name, 0));
		out.u8(m.parameters.length);
		for (int p : m.parameters) {
			typeOf(out, p, null);
		}
		typeOf(out, m.type, m.typeClass);
		out.u16(m.access);
		out.u8(0); // kind: none
	}

	/** Writes the module with the ELF writer. */
	void write(Path file) throws IOException {
		ElfModule module = build();
		ErrorCollector errors = new ErrorCollector();
		ElfWriter writer = new ElfWriter(pool, errors);
		writer.setAllocated(true);
		writer.setWritable(true);
		try (OutputStream out = Files.newOutputStream(file)) {
			writer.write(module, out);
		}
		if (errors.printAll()) {
			throw new IOException("cannot write " + file);
		}
		System.out.println("written: " + file + " (" + Files.size(file) + " bytes)");
	}

	/**
	 * The kernel program: Object, AbstractMethodError (its thrower stands in for abstract methods), the
	 * two exception classes whose errorCode the linker patches, and a shape API.
	 */
	static SharedObjectMaker kernel() {
		SharedObjectMaker m = new SharedObjectMaker(null, true);
		Type object = new Type("java/lang/Object", PUBLIC | API, null);
		object.virtuals.add(new Member("<init>", PUBLIC, NO_TYPE, null));
		object.virtuals.add(new Member("hashCode", PUBLIC | NATIVE, INT, null));
		Type shape = new Type("examples/Shape", PUBLIC | INTERFACE | ABSTRACT | API, "java/lang/Object");
		shape.virtuals.add(new Member("draw", PUBLIC | ABSTRACT, NO_TYPE, null));
		Type square = new Type("examples/Square", PUBLIC | API, "java/lang/Object", "examples/Shape");
		square.fields.add(Member.field("side", PUBLIC, INT, null));
		square.fields.add(Member.field("color", PUBLIC, BYTE, null));
		square.fields.add(Member.field("count", PUBLIC | STATIC, INT, null));
		square.virtuals.add(new Member("draw", PUBLIC, NO_TYPE, null));
		square.virtuals.add(new Member("sides", PUBLIC, INT, null));
		square.statics.add(new Member("log", PUBLIC | STATIC | NATIVE, NO_TYPE, null, INT));
		Type error = new Type("java/lang/AbstractMethodError", PUBLIC | API, "java/lang/Object");
		error.statics.add(new Member("throwAbstractMethodError", PUBLIC | STATIC, NO_TYPE, null));
		m.types.add(object);
		m.types.add(error);
		m.types.add(shape);
		m.types.add(square);
		for (String exception : new String[] { "ej/sni/NativeException", "ej/sni/NativeIOException" }) {
			Type t = new Type(exception, PUBLIC | API, "java/lang/Object");
			t.fields.add(Member.field("errorCode", PUBLIC, INT, null));
			m.types.add(t);
		}
		m.selectors.add(new Selector("_java_selector_square", "examples/Square", new String[] { "side", "color" }, 0));
		m.selectors.add(new Selector("_java_selector_buffer", null, null, 16));
		return m;
	}

	/** The kernel program whose struct selector names a class the program does not hold. */
	static SharedObjectMaker bad() {
		SharedObjectMaker m = kernel();
		m.selectors.set(0, new Selector("_java_selector_square", "examples/Circle", new String[] { "radius" }, 0));
		return m;
	}

	/** A feature: a class of its own extending the kernel's Square; the kernel uid is a placeholder. */
	static SharedObjectMaker feature() {
		SharedObjectMaker m = new SharedObjectMaker(new byte[8], false);
		Type big = new Type("examples/feature/BigSquare", PUBLIC, "examples/Square");
		big.fields.add(Member.field("scale", PUBLIC, INT, null));
		big.virtuals.add(new Member("draw", PUBLIC, NO_TYPE, null));
		m.types.add(big);
		return m;
	}

	public static void main(String[] args) throws IOException {
		Path dir = Paths.get(args.length > 0 ? args[0] : "target/soar");
		Files.createDirectories(dir);
		kernel().write(dir.resolve("kernel.so"));
		bad().write(dir.resolve("bad.so"));
		feature().write(dir.resolve("feature.fso"));
	}
}
