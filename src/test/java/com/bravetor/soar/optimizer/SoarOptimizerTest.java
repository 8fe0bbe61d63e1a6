/*
 * Builds small program models by hand from ClassInfo and DispatchSymbol values, then drives parts
 * of the optimizer on them: signature parsing, the Linker's virtual and interface table layout,
 * the map writer, frame-header encoding and the error for an unknown type. JUnit creates a new
 * instance for each test method, so every test gets fresh gen, program and code objects. The type
 * helpers add each class to program as they build it, so the classes a test creates before calling
 * Linker.link() are what the linker sees. Tests that link or look up types call runtime() first,
 * so java/lang/Object and the AbstractMethodError thrower exist.
 */
package com.bravetor.soar.optimizer;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import com.bravetor.soar.StreamRegistry;
import com.bravetor.soar.descriptor.SizeCollector;
import com.bravetor.soar.descriptor.ValueTypes;
import com.bravetor.soar.optimizer.allocation.ITable;
import com.bravetor.soar.optimizer.allocation.Linker;
import com.bravetor.soar.optimizer.codegen.ImageBuilder;
import com.bravetor.soar.optimizer.codegen.SlotEmitter;
import com.bravetor.soar.optimizer.descriptor.ArrayDescriptor;
import com.bravetor.soar.optimizer.descriptor.ClassName;
import com.bravetor.soar.optimizer.descriptor.FieldDescriptor;
import com.bravetor.soar.optimizer.descriptor.MethodDescriptor;
import com.bravetor.soar.optimizer.layout2.ByteDataItem;
import com.bravetor.soar.optimizer.map.OptimizerMapWriter;
import com.bravetor.soar.optimizer.model.ClassInfo;
import com.bravetor.soar.optimizer.model.DispatchSymbol;
import com.bravetor.soar.optimizer.model.ProgramModel;
import com.bravetor.soar.optimizer.model.ReferencedRelocation;
import com.bravetor.soar.optimizer.model.Slot;
import com.bravetor.soar.optimizer.model.Symbol;
import com.fenreren.e.elfmodel.IntValue;
import com.fenreren.e.tree.Command;
import com.fenreren.e.tree.ElfModule;
import com.fenreren.e.tree.Record;
import com.fenreren.e.tree.Sized;
import com.fenreren.e.tree.StringTable;
import com.fenreren.e.tree.SymbolTable;

class SoarOptimizerTest {

	/**
	 * The generator provides name splitting, signature parsing, byte conversion and the constant
	 * pool used by the helpers below.
	 */
	private final AbstractElfGenerator gen = new KernelOptimizer(new StreamRegistry(), 64);
	private final ProgramModel program = new ProgramModel();
	/**
	 * One empty section, shared as the owner of every code Command built here and as the code
	 * section of the frame-header test.
	 */
	private final Sized code = new Sized(new byte[0], 1, 2, new IntValue(0), 0, 1, 0, new byte[0]);

	/**
	 * Splits a slash-separated internal name; the assertions show the result printing with dots,
	 * such as "a.B".
	 */
	private ClassName name(String s) {
		return gen.splitPackageName(s.getBytes(), 0, s.length());
	}

	/**
	 * The "M-" prefix yields a MethodDescriptor; "S-" yields a FieldDescriptor, as the first test
	 * shows.
	 */
	private MethodDescriptor method(String owner, String nameAndSignature) {
		return (MethodDescriptor) gen.parseSignatureBytes(("M-" + owner + "-" + nameAndSignature).getBytes());
	}

	/** A virtual method with code, overriding the same method of the classes named. */
	private DispatchSymbol virtual(String owner, String nameAndSignature, String... overridden) {
		ClassName[] targets = new ClassName[overridden.length];
		for (int i = 0; i < targets.length; i++) {
			targets[i] = name(overridden[i]);
		}
		DispatchSymbol s = new DispatchSymbol(method(owner, nameAndSignature), 1, new Command(new byte[0], 0, 0, 0, 0, code),
				targets, Symbol.NoneKind.INSTANCE, new DispatchSymbol.DispatchState(2, null));
		// These bounds are where the map's codesize 12 and stacksize 4 come from in the linker
		// test.
		s.setInfo(new Symbol.Bounds(0, 12, 4));
		return s;
	}

	private ClassInfo type(ClassInfo.Kind kind, String name, String superName, String[] interfaces, DispatchSymbol... methods) {
		return type(kind, name, superName, interfaces, methods, new Symbol[0]);
	}

	private ClassInfo type(ClassInfo.Kind kind, String name, String superName, String[] interfaces, DispatchSymbol[] methods,
			Symbol[] statics) {
		ClassName[] itfs = new ClassName[interfaces.length];
		for (int i = 0; i < itfs.length; i++) {
			itfs[i] = name(interfaces[i]);
		}
		ClassInfo c = new ClassInfo(new Command(new byte[0], 0, 0, 0, 0, 0), kind, name(name), 1,
				superName == null ? null : name(superName), itfs, methods, statics, new Slot[0], new ReferencedRelocation[0],
				false, false, null);
		// Adding the class here is what makes it visible to later lookups and to the Linker.
		program.addMethod(c);
		return c;
	}

	private static final String[] NONE = {};
	private final ClassInfo.Kind CLASS = ClassInfo.Kind.CLASS, INTERFACE = ClassInfo.Kind.INTERFACE;

	/** java/lang/Object and the AbstractMethodError class whose method fills missing interface methods. */
	private Symbol runtime() {
		type(CLASS, "java/lang/Object", null, NONE);
		// The thrower goes among AbstractMethodError's statics and is returned so tests can
		// compare identity with filled interface entries.
		Symbol thrower = new Symbol(method("java/lang/AbstractMethodError", "throwAbstractMethodError-()V"), 8,
				new Command(new byte[0], 0, 0, 0, 0, code), Symbol.NoneKind.INSTANCE);
		type(CLASS, "java/lang/AbstractMethodError", "java/lang/Object", NONE, new DispatchSymbol[0], new Symbol[] { thrower });
		return thrower;
	}

	@Test
	void signaturesParseIntoDescriptorsAndSlotTypes() {
		// Four parameters (long, byte array, a/C, int) and a boolean return.
		MethodDescriptor m = method("a/B", "run-(J[BLa/C;I)Z");
		assertEquals("a.B", m.getOwner().toString());
		assertEquals(4, m.getParameterTypes().length);
		assertEquals(ValueTypes.LONG_TYPE, m.getParameterTypes()[0].getSort());
		assertEquals("a.C", m.getParameterTypes()[2].toString());
		assertEquals(ValueTypes.BOOLEAN_TYPE, m.getReturnType().getSort());
		// A void return is represented as null.
		assertNull(method("a/B", "stop-()V").getReturnType());

		FieldDescriptor f = (FieldDescriptor) gen.parseSignatureBytes("S-a/B-names-[[Ljava/lang/String;".getBytes());
		ArrayDescriptor names = (ArrayDescriptor) f.getType();
		// "[[" gives two dimensions, and the element type is String.
		assertEquals(2, names.getDimensions());
		assertEquals(name("java/lang/String"), names.getClassElement());

		SizeCollector sizes = new SizeCollector(gen.getPool());
		byte[] signature = "(J[BLa/C;I)Z".getBytes();
		byte[] expected = { ValueTypes.LONG_TYPE, ValueTypes.OBJECT_TYPE, ValueTypes.OBJECT_TYPE, ValueTypes.INT_TYPE };
		for (int i = 0; i < expected.length; i++) {
			// Both the byte array and a/C map to OBJECT_TYPE, since arrays count as references;
			// long and int keep their own sorts.
			assertEquals(expected[i], sizes.argumentSlotSize(signature, i));
		}
	}

	@Test
	void interfacesImplementedTogetherGetDifferentSelectorIndices() {
		runtime();
		ClassInfo i1 = type(INTERFACE, "a/I1", "java/lang/Object", NONE);
		ClassInfo i2 = type(INTERFACE, "a/I2", "java/lang/Object", NONE);
		ClassInfo i3 = type(INTERFACE, "a/I3", "java/lang/Object", NONE);
		type(CLASS, "a/C", "java/lang/Object", new String[] { "a/I1", "a/I2" });
		type(CLASS, "a/D", "java/lang/Object", new String[] { "a/I2", "a/I3" });
		// Each interface's selector index is read from its leaf node after linking.
		Linker linker = new Linker(gen, program, null);
		linker.link();
		// I1 and I2 meet in C, I2 and I3 in D; I1 and I3 never meet, so they share index 0
		assertEquals(0, linker.getLeafNode(i1).getSlot());
		assertEquals(1, linker.getLeafNode(i2).getSlot());
		assertEquals(0, linker.getLeafNode(i3).getSlot());
	}

	@Test
	void linkerKeepsInheritedVTableIndicesAndFillsInterfaceTables() throws Exception {
		Symbol thrower = runtime();
		DispatchSymbol am1 = virtual("a/A", "m1-()V"), am2 = virtual("a/A", "m2-()I");
		// A declares m1 then m2, so they take slots 0 and 1.
		type(CLASS, "a/A", "java/lang/Object", NONE, am1, am2);
		DispatchSymbol bm2 = virtual("a/B", "m2-()I", "a/A"), bm3 = virtual("a/B", "m3-()V");
		// B lists bm3 before bm2, yet bm2 still lands in A's slot, so declaration order does not
		// place overrides.
		ClassInfo b = type(CLASS, "a/B", "a/A", NONE, bm3, bm2);
		// Built directly instead of through virtual(): it has no bounds, and its Command is not
		// tied to the code section.
		DispatchSymbol abstractF = new DispatchSymbol(method("a/I", "f-()V"), 0x401, new Command(new byte[0], 0, 0, 0, 0, 0),
				new ClassName[0], Symbol.NoneKind.INSTANCE, new DispatchSymbol.DispatchState(2, null));
		ClassInfo i = type(INTERFACE, "a/I", "java/lang/Object", NONE, abstractF);
		ClassInfo c = type(CLASS, "a/C", "a/A", new String[] { "a/I" });
		DispatchSymbol df = virtual("a/D", "f-()V");
		ClassInfo d = type(CLASS, "a/D", "a/A", new String[] { "a/I" }, df);
		Linker linker = new Linker(gen, program, null);
		linker.link();

		// B's override takes A's slot 1, its new method is appended
		assertArrayEquals(new DispatchSymbol[] { am1, bm2, bm3 }, linker.getRoot(b).operands);
		// The mapping entries follow the same order as the operands.
		assertArrayEquals(new Symbol[] { am1, bm2, bm3 }, linker.getRoot(b).getMapping().entries.toArray());

		int slot = linker.getLeafNode(i).getSlot();
		ITable cTable = linker.getRoot(c).info;
		// C implements a single interface, so its table spans just that one index: first equals
		// last.
		assertEquals(slot, cTable.getFirst());
		assertEquals(slot, cTable.getLast());
		// C has no f: the interface entry throws AbstractMethodError; D's entry is its own f
		assertSame(thrower, cTable.getImplementation(slot).implementations[0]);
		assertSame(df, linker.getRoot(d).info.getImplementation(slot).implementations[0]);

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		OutputStreamWriter writer = new OutputStreamWriter(bytes, StandardCharsets.UTF_8);
		new OptimizerMapWriter(gen, program, linker).writeTo(writer);
		writer.flush();
		// The map is read back as UTF-8 with carriage returns removed, so the checks do not depend
		// on the platform line separator.
		String map = bytes.toString(StandardCharsets.UTF_8).replace("\r", "");
		assertTrue(map.startsWith("<soarmap>\n\t<types>"), map);
		assertTrue(map.contains("<type descriptor=\"a.B\" instanceSize=\"8\" depth=\"2\" nbReferenceFields=\"0\"/>"), map);
		// Interfaces are written without the size and depth attributes that classes get.
		assertTrue(map.contains("<type descriptor=\"a.I\"/>"), map);
		// The method descriptor prints its return type as a Java name, int.
		assertTrue(map.contains("<method descriptor=\"a.B.m2()int\" codesize=\"12\" stacksize=\"4\" inlined=\"false\"/>"), map);
		assertTrue(map.endsWith("</methods>\n</soarmap>"), map);
	}

	@Test
	void frameHeadersAreEncodedAsDeltasWithWidthFlags() {
		// an object image holding the root code section and the three symbols ImageBuilder looks up
		ElfModule module = new ElfModule(1, 0, 0, new IntValue(0), 0, 0, 0, 0, 0,
				new StringTable(new byte[0], 3, 0, new IntValue(0), 0, 0, new byte[0]));
		SymbolTable symbols = new SymbolTable(new byte[0], 2, 0, new IntValue(0), 16, 0);
		symbols.setEntries(new Command[] { new Command(gen.toBytes("_java_soarfile_header_start"), 0, 0, 0, 0, code),
				new Command(gen.toBytes("_java_immutables_start"), 0, 0, 0, 0, code),
				new Command(gen.toBytes("_java_immutables_end"), 0, 0, 0, 0, code) });
		module.sections = new Record[] { module.shstrtab, symbols, code };
		// SlotEmitter is used through its ImageBuilder type.
		ImageBuilder builder = new SlotEmitter(gen, module);

		builder.encodeFrameHeader(0x40, 3, 300, 10, true, 7);
		builder.encodeFrameHeader(0x80, 1, 310, 0x12345, false, 0);
		// Resolving against code and then remapping with the identity function adds the encoded
		// headers as a new last section.
		builder.resolvePending(code);
		builder.commitRemap(ref -> ref);
		Sized headers = (Sized) module.sections[module.sections.length - 1];
		assertSame(code, headers.next);
		// 0x6B: type 0x40, frame type 3, two-byte delta (300), locals; 0x91: one-byte delta (10), four-byte stack
		assertArrayEquals(new byte[] { 0x6B, 1, 44, 0, 10, 0, 0, 0, 7, (byte) 0x91, 10, 0, 1, 0x23, 0x45 }, headers.payload);
	}

	@Test
	void unknownTypeIsReportedByName() {
		runtime();
		// Looking up a name that was never added throws DirectiveBuilder, and rendering it gives a
		// coded message with the dotted name.
		DirectiveBuilder error = assertThrows(DirectiveBuilder.class, () -> program.lookupMethod(name("a/Missing")));
		assertEquals("[M25] - Type 'a.Missing' not found.", error.render());
	}
}
