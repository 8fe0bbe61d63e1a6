/*
 * Compiles hand-assembled method entries with MethodCompiler and checks the result by
 * disassembling it with the VM runtime. compile() lays the entries out one after another in a new
 * code section, points each method's Command at its entry, and adds relocations against the class
 * symbol at the given entry offsets. It builds an ELF module from header, code, symbol table and
 * relocation sections. It then calls prepareMethod for every method, recordClassHeader,
 * compileMethod for each method, finishClassHeader, finishRecording and commitRemap, in that
 * order. Tests read each method's new location from its Command and its relocations from the
 * section the emitter pairs with it. The symbols and relocations lists build up across calls
 * within one test instance.
 */
package com.bravetor.soar.optimizer.codegen2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.opentest4j.AssertionFailedError;

import com.bravetor.soar.StreamRegistry;
import com.bravetor.soar.optimizer.AbstractElfGenerator;
import com.bravetor.soar.optimizer.KernelOptimizer;
import com.bravetor.soar.optimizer.codegen.CodeEmitter;
import com.bravetor.soar.optimizer.codegen.ImageBuilder;
import com.bravetor.soar.optimizer.codegen.SlotEmitter;
import com.bravetor.soar.optimizer.descriptor.ClassName;
import com.bravetor.soar.optimizer.descriptor.MethodDescriptor;
import com.bravetor.soar.optimizer.descriptor.PrimitiveDescriptor;
import com.bravetor.soar.optimizer.descriptor.TypeDescriptor;
import com.bravetor.soar.optimizer.layout2.ByteDataItem;
import com.bravetor.soar.optimizer.model.AccessFlags;
import com.bravetor.soar.optimizer.model.ClassInfo;
import com.bravetor.soar.optimizer.model.DispatchSymbol;
import com.bravetor.soar.optimizer.model.ProgramModel;
import com.bravetor.soar.optimizer.model.ReferencedRelocation;
import com.bravetor.soar.optimizer.model.Slot;
import com.bravetor.soar.optimizer.model.Symbol;
import com.fenreren.e.elfmodel.IntValue;
import com.fenreren.e.tree.Command;
import com.fenreren.e.tree.Container;
import com.fenreren.e.tree.ElfModule;
import com.fenreren.e.tree.Record;
import com.fenreren.e.tree.Relocation;
import com.fenreren.e.tree.Sized;
import com.fenreren.e.tree.StringTable;
import com.fenreren.e.tree.SymbolTable;

import LANVETO.base.core.factory.ValueFactory;
import ist.microjvm.VmRuntime;

class MethodCompilerTest {

	private final AbstractElfGenerator generator = new KernelOptimizer(new StreamRegistry(), 64);
	private final ClassName owner = new ClassName(new byte[][] { "p".getBytes(), "C".getBytes() });
	private final List<Command> symbols = new ArrayList<>();
	private final List<Relocation> relocations = new ArrayList<>();
	/**
	 * Owns the class symbol and the marker symbols, all at offset 0.
	 */
	private final Sized header = new Sized(name(".soar.header"), 1, 2, new IntValue(0), 4, 4, 0, new byte[4]);
	/**
	 * Every relocation that compile() adds targets this symbol, and the ClassInfo uses it as its
	 * Command.
	 */
	private final Command classRef = symbol("T-p/C", 0, header);
	private Sized code;
	private ElfModule module;
	private CodeEmitter emitter;

	MethodCompilerTest() {
		// Little-endian output is set before any compilation happens.
		generator.getOptions().littleEndian = true;
		symbol("_java_soarfile_header_start", 0, header);
		symbol(ImageBuilder.immutablesStart.toString(), 0, header);
		symbol(ImageBuilder.immutablesEnd.toString(), 0, header);
	}

	private byte[] name(String text) {
		return generator.toBytes(text);
	}

	/**
	 * Every symbol created here also goes into the symbol table that compile() builds.
	 */
	private Command symbol(String text, int offset, Record owner) {
		Command c = new Command(name(text), offset, 0, 0, 0, owner);
		symbols.add(c);
		return c;
	}

	private Symbol method(String text, int modifiers, TypeDescriptor returnType, TypeDescriptor... parameters) {
		MethodDescriptor d = new MethodDescriptor(owner, name(text), parameters, returnType);
		return new Symbol(d, modifiers, symbol("M-" + text, 0, header), Symbol.NoneKind.INSTANCE);
	}

	/** Puts the method entries one after the other in a code section, then compiles the class. */
	private String[] compile(Symbol[] methods, byte[][] entries, int[][] relocated) {
		// The code section is exactly the sum of the entry lengths.
		int size = 0;
		for (byte[] entry : entries) {
			size += entry.length;
		}
		byte[] payload = new byte[size];
		code = new Sized(name(".soar.code"), 1, 2, new IntValue(0), size, 4, 0, payload);
		int offset = 0;
		for (int i = 0; i < methods.length; i++) {
			Command ref = methods[i].getRef();
			ref.attach(code);
			ref.type = offset;
			// Before compilation, type holds the entry's offset and address its length. Afterwards
			// they hold the compiled method's start and end, which the disassembly below reads.
			ref.address = entries[i].length;
			System.arraycopy(entries[i], 0, payload, offset, entries[i].length);
			for (int at : relocated[i]) {
				// Relocation offsets are section-relative, so the entry-relative offset is shifted
				// by where the entry starts.
				relocations.add(new Relocation(offset + at, classRef, 1));
			}
			offset += entries[i].length;
		}
		SymbolTable table = new SymbolTable(name(".symtab"), 0, 0, new IntValue(0), 16, 0);
		table.entries = symbols.toArray(new Command[0]);
		Container rel = new Container(name(".rel.soar.code"), 9, 0, new IntValue(0), 0, 0);
		// The suffix is the section being relocated, and the prefix is the symbol table its
		// relocations refer to.
		rel.suffix = code;
		rel.prefix = table;
		rel.children = relocations.toArray(new Relocation[0]);
		module = new ElfModule(0, 0, 0, new IntValue(0), 0, 0, 0, 0, 0,
				new StringTable(name(".shstrtab"), 0, 0, new IntValue(0), 1, 0, new byte[1]));
		module.sections = new Record[] { module.shstrtab, header, code, table, rel };
		emitter = new SlotEmitter(generator, module);

		ClassInfo type = new ClassInfo(classRef, ClassInfo.Kind.CLASS, owner, 0, null, new ClassName[0],
				new DispatchSymbol[0], methods, new Slot[0], new ReferencedRelocation[0], false, false, null);
		MethodCompiler compiler = new MethodCompiler(generator, module, new ProgramModel(), emitter, null);
		for (Symbol m : methods) {
			compiler.prepareMethod(m);
		}
		compiler.recordClassHeader(type);
		for (Symbol m : methods) {
			compiler.compileMethod(m);
		}
		compiler.finishClassHeader(type);
		compiler.finishRecording();
		// The identity remap keeps every reference as it is.
		emitter.commitRemap(ref -> ref);

		String[] listings = new String[methods.length];
		for (int i = 0; i < methods.length; i++) {
			Command ref = methods[i].getRef();
			// After compilation the Command's owner is the section holding the compiled code.
			Sized node = (Sized) ref.owner;
			listings[i] = new VmRuntime().support.disassemble(ref.type, ValueFactory.newCode(node.payload), ref.address, null).toString();
			// Fails on the disassembler's error marker or on any error reported to the generator's
			// handler; this is the failure the last test expects.
			assertFalse(listings[i].contains("**error**") || generator.getErrorHandler().hasErrors(), listings[i]);
		}
		return listings;
	}

	private List<Relocation> relocationsOf(Symbol method) {
		// Returns the relocations of the container the emitter pairs with the method's section, or
		// an empty list when it has none.
		return emitter.findPair((Sized) method.getRef().owner).first.children == null ? List.of()
				: List.of(emitter.findPair((Sized) method.getRef().owner).first.children);
	}

	/**
	 * Returns the first listing line containing text, and fails with the whole listing otherwise.
	 */
	private static String line(String listing, String text) {
		for (String l : listing.split("\n")) {
			if (l.contains(text)) {
				return l;
			}
		}
		throw new AssertionError(text + " not in\n" + listing);
	}

	@Test
	void argumentsOfEachSlotKindAndABranch() {
		// this, Object, int, long, double, float: refs 2, base slots 1 + 2 + 2 + 1
		Symbol m = method("m", 0, null, owner, PrimitiveDescriptor.of(10), PrimitiveDescriptor.of(11),
				PrimitiveDescriptor.of(7), PrimitiveDescriptor.of(6));
		// locals 7 base / 3 refs, no stack, no handler; ifeq *5 +7; invokestatic with a relocated
		// word; return
		byte[] entry = { 7, 3, 0, 0, 0, 0x29, 5, 7, (byte) 0xCA, 1, 2, 0, 0, 0, 0, (byte) 0xD0 };
		// Offset 11 is the invokestatic's relocated word inside the entry.
		String text = compile(new Symbol[] { m }, new byte[][] { entry }, new int[][] { { 11 } })[0];
		assertTrue(text.contains("argsRefSize 2\n\tmaxLocalsBaseType 7\n\tmaxLocalsRef 3\n"), text);
		assertTrue(text.contains("isCompact true"), text);
		// Pulls out the hexadecimal address after "-> " on the ifeq line; the return line must
		// start with that address, so the branch resolved to the return.
		String target = line(text, "OPifeq").replaceAll(".*\\[-> ([0-9A-Fa-f]+)\\].*", "$1");
		assertTrue(line(text, "OPreturn_0").startsWith(target + ":"), text);
		// the code starts on a word boundary, and the call's word keeps its relocation
		int codeStart = m.getRef().type + 5;
		assertEquals(0, codeStart % 4);
		Relocation call = relocationsOf(m).get(1);
		// The second relocation sits 6 bytes into the code, and symbolIndex holds its offset.
		assertEquals(codeStart + 6, call.symbolIndex);
		assertEquals(classRef, call.target);
		// After compilation the Command's end matches the method info's end.
		assertEquals(m.getInfo().getEnd(), m.getRef().address);
		// the entry's section, left with no symbol, is dropped
		assertFalse(List.of(module.sections).contains(code));
	}

	@Test
	void nativeMethodCallsItsRoutineWithPackedArguments() {
		Symbol n = method("n", AccessFlags.NATIVE | AccessFlags.STATIC, PrimitiveDescriptor.of(10),
				PrimitiveDescriptor.of(10), PrimitiveDescriptor.of(11), owner);
		// A native method gets an empty entry; the compiler produces its whole body.
		String text = compile(new Symbol[] { n }, new byte[][] { {} }, new int[][] { {} })[0];
		assertTrue(text.contains("isCompact false"), text);
		// 4 parameter slots, no stack; frame size 3, int return kind 5, 3 arguments, static; then
		// the int in register 0, the long in registers 2-3, the reference in register 4
		assertTrue(line(text, "OPinvokenative_fni(196)").endsWith(" 0 4 0 3 5 3 true 0 false false false 2 false true false 4 false false true"), text);
		assertTrue(text.contains("OPreturn_m1(209)"), text);
		Relocation routine = relocationsOf(n).get(1);
		// The expected name lists owner p_C, method n, parameters I, J and Lp_C, and return I.
		assertEquals("ON_p_C_method_n_I_J_Lp_C_I", new String(routine.target.getNameBytes()));
	}

	@Test
	void synchronizedMethodEntersItsMonitorAndKeepsItsHandlers() {
		Symbol s = method("s", AccessFlags.SYNCHRONIZED, null);
		// one handler over [0, 1) going to 1, catching the class named by the relocated word
		byte[] entry = { 5, 1, 0, 1, 1, 0, 1, 1, 0, 0, 0, 0, (byte) 0xD0, (byte) 0xD0 };
		// Offset 8 is the handler's catch-type word.
		String text = compile(new Symbol[] { s }, new byte[][] { entry }, new int[][] { { 8 } })[0];
		assertTrue(text.contains("exceptionsNumber 1"), text);
		assertTrue(line(text, "OPinvokenative(194)").endsWith(" 0"), text);
		assertTrue(text.contains("Exception Table:"), text);
		List<Relocation> relocations = relocationsOf(s);
		assertEquals(classRef, relocations.get(3).target);
		// The fourth relocation targets the class and lies 16 bytes before the method's start.
		assertEquals(s.getRef().type - 16, relocations.get(3).symbolIndex);
	}

	@Test
	void codeEndingInsideAnInstructionIsReported() {
		Symbol t = method("t", AccessFlags.STATIC, null);
		// invokestatic cut after its first operand byte
		assertThrows(AssertionFailedError.class, () -> compile(new Symbol[] { t }, new byte[][] { { 5, 0, 0, 0, 0, (byte) 0xCA, 1 } }, new int[][] { {} }));
		assertTrue(generator.getErrorHandler().hasErrors());
	}
}
