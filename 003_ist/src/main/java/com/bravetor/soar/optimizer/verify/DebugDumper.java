/*
 * Writes a .dbg text output registered with the optimizer context. It first writes a section per
 * type showing its virtual, hierarchy and interface tables, then a disassembly of each method's
 * code, with relocation notes on the instructions that carry them. Layout comes from a shared
 * indent counter: writeHeading raises it, endBlock lowers it, and writeNewLine emits that many
 * tabs after each break. The table sections close their headings with endBlock, so lines that
 * follow line up with their enclosing block. write resets the indent before each dump.
 */
package com.bravetor.soar.optimizer.verify;

import LANVETO.lang.annotation.Nullable;
import LANVETO.tools.text.Disassembler;
import LANVETO.tools.text.TextBuffer;
import LANVETO.tools.text.TextChunk;
import LANVETO.tools.text.literal.Literals;

import com.fenreren.linker.object.CodeSection;
import com.fenreren.linker.object.ObjectFile;
import com.fenreren.linker.object.Relocation;
import com.fenreren.linker.object.RelocationSection;
import com.fenreren.linker.object.Symbol;
import com.bravetor.soar.util.TextBuilder;
import com.bravetor.soar.optimizer.OptimizerContext;
import com.bravetor.soar.optimizer.classfile.ClassType;
import com.bravetor.soar.optimizer.classfile.MethodDecl;
import com.bravetor.soar.optimizer.classfile.StaticField;
import com.bravetor.soar.optimizer.classfile.TypeRegistry;
import com.bravetor.soar.optimizer.classfile.refs.TypeRef;
import com.bravetor.soar.optimizer.codegen.CodeBuffer;
import com.bravetor.soar.optimizer.codegen.OutputFile;
import com.bravetor.soar.optimizer.tables.HierarchyTable;
import com.bravetor.soar.optimizer.tables.InterfaceTable;
import com.bravetor.soar.optimizer.tables.MethodSlot;
import com.bravetor.soar.optimizer.tables.TypeInfo;
import com.bravetor.soar.optimizer.tables.TypeTables;

import ist.microjvm.decoder.InstructionDecoder;
import ist.microjvm.header.MethodHeader;

import java.io.IOException;
import java.io.OutputStreamWriter;

public class DebugDumper implements DumpOutput, OutputFile {
	private final OptimizerContext context;
	private final TypeTables tables;
	private final String lineSeparator;
	/**
	 * Tab depth added after each line break. Only write resets it, so it carries across every
	 * section of one dump.
	 */
	private int indent;
	private final ObjectFile classFile;
	private final TypeRegistry types;
	/**
	 * True when the object file's address mode is 2; handed to CodeBuffer for every disassembly.
	 */
	private final boolean wideAddresses;
	
	public DebugDumper(OptimizerContext context, TypeTables tables, TypeRegistry types, ObjectFile classFile) {
		this.context = context;
		this.tables = tables;
		this.types = types;
		this.classFile = classFile;
		
		String lineSeparator = System.getProperty("line.separator");
		assert lineSeparator != null;
		this.lineSeparator = lineSeparator;
		this.wideAddresses = classFile.getAddressMode() == 2;
	}
	
	/**
	 * Adds this dumper to the context's outputs; nothing here calls write directly.
	 */
	public void register() {
		this.context.addOutput(this);
	}
	
	@Override
	public String getExtension() {
		return ".dbg";
	}
	
	@Override
	public void write(OutputStreamWriter out) throws IOException {
		// Reset so that a repeated write starts at column zero even if an earlier write stopped
		// inside a block.
		indent = 0;
		writeTypeTables(out);
		writeMethods(out);
	}
	
	// Debug Symbol Codegen
	
	private void writeMethods(OutputStreamWriter out) throws IOException {
		writeHeading(out, "Methods MEJ32 Assembly Instructions");
		
		// Static fields are written only when the context holds a symbol for them; every method is
		// written.
		for (ClassType type : types.getTypes()) {
			for (StaticField sfield : type.getStaticFields()) {
				if (context.hasSymbol(sfield)) {
					writeSymbol(out, sfield);
				}
			}
			
			for (MethodDecl method : type.getMethods()) {
				writeSymbol(out, method);
			}
		}
	}
	
	/**
	 * Prints the symbol's full name, then its disassembly. On a disassembly failure it flushes
	 * what was already written and rethrows the cause wrapped in an AssertionError.
	 */
	private void writeSymbol(OutputStreamWriter out, MethodDecl method) throws IOException {
		out.write("Symbol: ");
		Symbol symbol = method.getSymbol();
		out.write(TextBuilder.toText(symbol.getFullName()));
		writeNewLine(out);
		
		final String instructions;
		
		try {
			instructions = disassemble(symbol);
		} catch (Throwable t) {
			out.flush();
			throw new AssertionError(t);
		}
		
		out.write(instructions);
		writeNewLine(out);
	}
	
	// Type Tables Dump
	
	private void writeTypeTables(OutputStreamWriter out) throws IOException {
		writeHeading(out, "Runtime Type Tables");
		
		for (ClassType type : types.getTypes()) {
			writeTypeTable(out, type);
		}
		
		// Closes the Runtime Type Tables block opened by the heading above.
		endBlock((out));
	}
	
	/**
	 * Decodes from the symbol's address: header and descriptor first, then instructions from just
	 * past the header up to address plus size. Each instruction is followed by its relocation
	 * notes and a newline. The symbol must lie in a CodeSection. The relocation section may be
	 * null, and findRelocation handles that.
	 */
	private String disassemble(Symbol symbol) {
		CodeSection codeattr = (CodeSection)symbol.section;
		assert codeattr != null;
		Disassembler dis = new Disassembler(new CodeBuffer(codeattr.data, wideAddresses));
		
		InstructionDecoder soar = context.getRuntime()
				.decoder;
		
		RelocationSection relocations = tables.getRelocations(codeattr);
		
		// Disassemble
		int fromStart = symbol.address;
		TextBuffer text = new TextBuffer();
		soar.decodeHeader(fromStart, text, dis);
		soar.decodeDescriptor(fromStart, text, dis);
		
		// The first instruction follows the method header (5 or 10 bytes)
		int firstInstr = fromStart + (MethodHeader.hasCompactHeader(dis, fromStart) ? 5 : 10);
		int lastInstr = fromStart + symbol.size;
		int indent = 0;
		
		for (int indexi = firstInstr; indexi < lastInstr; ) {
			int address = indexi;
			// decodeInstruction returns the next instruction's address, which drives the loop;
			// address keeps the start of the one just decoded for the relocation lookup.
			indexi = soar.decodeInstruction(text, indexi, firstInstr, fromStart, true, dis);
			
			emitInstruction(text, relocations, address, dis);
			
			text.appendChar('\n');
		}
		
		return text.appendChar('\n')
				.build().toString();
	}
	
	/**
	 * Reads the opcode byte at the instruction's start and, for the listed opcodes, appends the
	 * relocation found at the given operand position. Other opcodes add nothing.
	 */
	private void emitInstruction(TextBuffer builder, @Nullable RelocationSection relocations, int address, Disassembler dis) {
		final int opcode = dis.byteAt(address) & 0xff;
		
		// Opcodes with a relocated operand, grouped by operand position
		switch (opcode) {
		// This is the one case that passes true, so findRelocation returns null here instead of
		// throwing when no entry exists.
		case 0x0f:
			addRelocationAt(builder, relocations, 3, address, true);
			break;
		
		case 0x73:
		case 0x74:
		case 0x75:
		case 0x76:
		case 0x77:
		case 0x7d:
		case 0x7e:
		case 0x7f:
		case 0x80:
		case 0xbe:
		case 0xc5:
			addRelocation(builder, relocations, 3, address);
			break;
		
		case 0x78:
		case 0x79:
		case 0x7a:
		case 0x7b:
		case 0x7c:
		case 0x81:
		case 0x82:
		case 0x83:
		case 0x84:
		case 0xbf:
		case 0xc6:
			addRelocation(builder, relocations, 3, address);
			break;
		
		case 0x85:
		case 0x92:
			addRelocation(builder, relocations, 3, address);
			break;
		
		case 0x86:
		case 0xd6:
		case 0xd8:
		case 0xdb:
			addRelocation(builder, relocations, 2, address);
			break;
		
		case 0x88:
		case 0x89:
		case 0x8a:
		case 0x8b:
		case 0x93:
		case 0xd5:
		case 0xd7:
			addRelocation(builder, relocations, 4, address);
			break;
		
		case 0x8c:
			addRelocation(builder, relocations, 5, address);
			break;
		
		default:
			break;
		}
	}
	
	/**
	 * Linear search for the entry whose offset equals address. With no match or no section, it
	 * returns null when expectsSucces is true and throws AssertionError when it is false.
	 */
	private @Nullable Relocation findRelocation(@Nullable RelocationSection relocations, int address, boolean expectsSucces) {
		if (relocations != null) {
			for (Relocation rtable : (Relocation[]) relocations.getEntries()) {
				if (rtable.offset == address) {
					return rtable;
				}
			}
		}
		
		if (!expectsSucces) {
			throw new AssertionError();
		}
		
		return null;
	}
	
	private void addRelocation(TextBuffer out, @Nullable RelocationSection relocs, int argIndex, int address) {
		addRelocationAt(out, relocs, argIndex, address, false);
	}
	
	private void addRelocationAt(TextBuffer out, @Nullable RelocationSection relocs, int argIndex, int address, boolean expectsSucces) {
		// argIndex counts bytes from the opcode as position 1: argIndex 3 at address 200 looks for
		// a relocation at offset 202.
		Relocation reloc = findRelocation(relocs, (argIndex - 1) + address, expectsSucces);
		if (reloc == null) {
			return;
		}
		
		Symbol symbol = reloc.symbol;
		assert symbol != null;
		
		// Appends " relocation <type> in: <argIndex> with:<symbol name>" to the current
		// instruction line, before its newline.
		out.appendLiteral(Literals.of(" relocation "))
				.appendInt(reloc.type)
				.appendLiteral(Literals.of(" in: "))
				.appendInt(argIndex)
				.appendLiteral(Literals.of(" with:"))
				.appendChunk(new TextChunk(TextBuilder.toText(symbol.name)));
	}
	
	// Type Table Dump
	
	private void writeTypeTable(OutputStreamWriter out, ClassType type) throws IOException {
		ClassType.Kind kind = type.getKind();
		
		writeHeading(out, kind + " " + typeName(type.getTypeRef()));
		
		// Tables are written only for classes. For an interface, buildInterfaceTable is called and
		// only the heading and its closing break are written.
		if (type.isClass()) {
			TypeInfo ti = tables.getTypeInfo(type);
			
			// Virtual Method Table
			if (!type.hasNoVTable()) {
				writeVTable(out, type, ti);
			}
			
			// Hierarchy Table
			writeHierarchyTable(out, type, ti);
			
			// ITable
			InterfaceTable it = ti.getITable();
			if (it != null) {
				writeITable(out, type, it);
			}
		} else {
			assert type.isInterface();
			tables.buildInterfaceTable(type);
		}
		
		endBlock(out);
	}
	
	private String typeName(TypeRef type) {
		return type.getName();
	}
	
	/**
	 * Names the owning type when the VTable is shared with another type, then lists the virtual
	 * methods with two-digit indexes such as 03: name.
	 */
	private void writeVTable(OutputStreamWriter out, ClassType type, TypeInfo ti) throws IOException {
		writeHeading(out, "VTable");
		
		ClassType mrt = ti.getVTable().getOwner();
		if (type != mrt) {
			out.write("=> Merged to VTable of ");
			out.write(typeName(mrt.getTypeRef()));
			writeNewLine(out);
		}
		
		MethodDecl[] methods = ti.getVirtualMethods();
		for (int i = 0, max = methods.length; i < max; i++) {
			if (i > 0) {
				writeNewLine(out);
			}
			
			MethodDecl m = methods[i];
			
			writeIndex(out, i);
			out.write(':');
			out.write(' ');
			
			writeMethodRef(out, m);
		}
		
		endBlock(out);
	}
	
	private void writeMethodRef(OutputStreamWriter out, MethodDecl method) throws IOException {
		out.write(method.getRef().getName());
	}
	
	private void writeHierarchyTable(OutputStreamWriter out, ClassType type, TypeInfo ti) throws IOException {
		writeHeading(out, "Hierarchy Table");
		
		HierarchyTable it = ti.getHierarchyTable();
		
		ClassType mrt = it.getOwner();
		if (type != mrt) {
			out.write("=> Merged to HierarchyTable of ");
			out.write(typeName(mrt.getTypeRef()));
			writeNewLine(out);
		}

		ClassType[] types = it.getHierarchy();
		for (int i = 0, max = types.length; i < max; i++) {
			if (i > 0) {
				writeNewLine(out);
			}
			
			ClassType subtype = types[i];
			out.write(typeName(subtype.getTypeRef()));
		}
		
		endBlock(out);
	}
	
	private void writeITable(OutputStreamWriter out, ClassType type, InterfaceTable it) throws IOException {
		writeHeading(out, "Interface Table");
		
		ClassType mrt = it.getOwner();
		if (type != mrt) {
			out.write("=> Merged to ITable of ");
			out.write(typeName(mrt.getTypeRef()));
			writeNewLine(out);
		}
		
		// Ids are listed inclusively from first to last, with empty slots shown as [none]. Each
		// filled slot names its interface and lists its methods one tab deeper.
		int min = it.getFirstId();
		int max = it.getLastId();
		for (int i = min; i <= max; i ++) {
			if (i > min) {
				writeNewLine(out);
			}
			
			// Three-digit form: 7 becomes 007, 42 becomes 042, and 150 stays 150.
			writePaddedIndex(out, i);
			out.write(':');
			out.write(' ');
			
			MethodSlot ms = it.getSlot(i);
			if (ms == null) {
				out.write("[none]");
			} else {
				TypeRef mt = ms.interfaceType.getTypeRef();
				out.write(typeName(mt));
				
				// Raising indent before the break puts the method list one tab in. Lowering it
				// afterwards keeps the next slot's break at the table's depth.
				indent++;
				writeNewLine(out);
				writeIMethods(out, type, ms);
				indent--;
			}
		}
		
		endBlock(out);
	}
	
	private void writeIMethods(OutputStreamWriter out, ClassType type, MethodSlot ms) throws IOException {
		MethodDecl[] methods = ms.methods;
		
		final int methodCount = methods.length;
		for (int i = 0; i < methodCount; i++) {
			MethodDecl m = methods[i];
			
			
			if (i > 0) {
				writeNewLine(out);
			}
			
			writeIndex(out, i);
			out.write(':');
			out.write(' ');
			
			writeMethodRef(out, m);
		}
	}

	/**
	 * Pads to at least two digits: 7 becomes 07, 12 stays 12.
	 */
	private void writeIndex(OutputStreamWriter out, int i) throws IOException {
		if (i < 10) {
			out.write('0');
		}
		out.write(Integer.toString(i));
	}
	
	private void writePaddedIndex(OutputStreamWriter out, int i) throws IOException {
		if (i < 100) {
			out.write('0');
		}
		
		writeIndex(out, i);
	}
	
	/**
	 * Each new line starts with indent tabs; a zero or negative indent writes none.
	 */
	private void writeNewLine(OutputStreamWriter out) throws IOException {
		out.write(lineSeparator);
		for (int i = indent; --i >= 0; ) {
			out.write('\t');
		}
	}
	
	/**
	 * Underlines the title with one = per character, then opens a block by raising indent, which
	 * endBlock later lowers.
	 */
	private void writeHeading(OutputStreamWriter out, String title) throws IOException {
		out.write(title);
		writeNewLine(out);
		
		for (int i = title.length(); --i >= 0;) {
			out.write('=');
		}
		
		indent++;
		writeNewLine(out);
	}
	
	private void endBlock(OutputStreamWriter out) throws IOException {
		indent--;
		writeNewLine(out);
	}

}
