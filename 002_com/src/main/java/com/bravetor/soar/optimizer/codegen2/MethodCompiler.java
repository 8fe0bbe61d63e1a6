package com.bravetor.soar.optimizer.codegen2;

import LANVETO.lang.annotation.Nullable;

import com.fenreren.e.tree.AddendRelocation;
import com.fenreren.e.tree.Command;
import com.fenreren.e.tree.Container;
import com.fenreren.e.tree.ElfModule;
import com.fenreren.e.tree.Record;
import com.fenreren.e.tree.Relocation;
import com.fenreren.e.tree.Sized;
import com.bravetor.soar.optimizer.AbstractElfGenerator;
import com.bravetor.soar.optimizer.DirectiveBuilder;
import com.bravetor.soar.optimizer.allocation.Linker;
import com.bravetor.soar.optimizer.codec.ByteReader;
import com.bravetor.soar.optimizer.codec.ByteWriter;
import com.bravetor.soar.optimizer.codegen.CodeEmitter;
import com.bravetor.soar.optimizer.codegen.ImageBuilder;
import com.bravetor.soar.optimizer.descriptor.MethodDescriptor;
import com.bravetor.soar.optimizer.descriptor.TypeDescriptor;
import com.bravetor.soar.optimizer.model.ClassInfo;
import com.bravetor.soar.optimizer.model.DispatchSymbol;
import com.bravetor.soar.optimizer.model.ProgramModel;
import com.bravetor.soar.optimizer.model.Symbol;

import ist.microjvm.opcodes.OpcodeTable;
import ist.microjvm.opcodes.OpcodeTable2;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;

/**
 * Compiles the methods of the program model into the emitter, class by class: a first pass
 * prepares every member, a second records each class header and compiles or records its members.
 * <p>
 * A method entry of the shared object is the byte range its symbol names in its section (from
 * {@code type}, {@code address} bytes long). It holds, as varints read by {@link #readLong}, the
 * base-type locals, the reference locals, the base-type stack and the reference stack (arguments
 * included in the locals), then the number of exception handlers, each given as start, end and
 * handler code offsets followed by a 4-byte catch word that a relocation points at the caught
 * class (none catches all). The rest is the code: target VM instructions, whose symbol operands
 * carry the section's relocations, switch tables aligned as if the code started on a 4-byte
 * boundary.
 * <p>
 * Each method is re-emitted as the VM reads it: its exception entries (16 bytes each, the three
 * code words relocated against the method symbol), then at the method symbol the word naming the
 * class, the frame header (the one-byte compact form when the sizes fit it, else the six-byte
 * one), the prologue (the monitor entry of a synchronized method) and the code, placed so that
 * the code starts on a 4-byte boundary. A native method with a binding gets a stub that calls
 * its routine with the packed arguments and returns.
 */
public class MethodCompiler implements com.fenreren.stub.emit.CodeEmitter, OpcodeTable {

	private static final int MONITOR_ENTER = 194;
	private static final int LOOKUP_SWITCH = 37;
	private static final int TABLE_SWITCH = 38;
	private static final int NATIVE_CALL = 196;
	private static final int EXCEPTION_ENTRY_SIZE = 16;

	protected final AbstractElfGenerator context;
	protected final ElfModule module;
	protected final ProgramModel model;
	protected final CodeEmitter emitter;
	protected final Linker linker;

	private final IdentityHashMap<Symbol, MethodEntry> entries;
	private final IdentityHashMap<Symbol, CompiledRoutine> routines;
	private final List<Sized> sources;
	private final IdentityHashMap<Command, Symbol> emitted;
	@Nullable
	private ClassInfo currentClass;
	private boolean classBlock;
	private boolean classBlockOpen;
	@Nullable
	private Symbol currentMethod;

	public MethodCompiler(AbstractElfGenerator context, ElfModule module, ProgramModel model, CodeEmitter emitter,
			Linker linker) {
		this.context = context;
		this.module = module;
		this.model = model;
		this.emitter = emitter;
		this.linker = linker;
		this.entries = new IdentityHashMap<Symbol, MethodEntry>();
		this.routines = new IdentityHashMap<Symbol, CompiledRoutine>();
		this.sources = new ArrayList<Sized>();
		this.emitted = new IdentityHashMap<Command, Symbol>();
	}

	/**
	 * Sizes of a method's frame. numberOfParameterSlots counts this and the arguments, a long or
	 * double taking two; stackSize is the operand stack, both kinds together.
	 */
	public static class FrameInfo {
		public final int numberOfParameterSlots;
		public final int stackSize;
		public final int argsRefSize;
		public final int maxLocalsBaseType;
		public final int maxLocalsRef;
		public final int maxStackBaseType;
		public final int maxStackRef;
		public final boolean returnsReference;

		public FrameInfo(int argsRefSize, int argsBaseSize, int maxLocalsBaseType, int maxLocalsRef,
				int maxStackBaseType, int maxStackRef, boolean returnsReference) {
			this.numberOfParameterSlots = argsRefSize + argsBaseSize;
			this.stackSize = maxStackBaseType + maxStackRef;
			this.argsRefSize = argsRefSize;
			this.maxLocalsBaseType = maxLocalsBaseType;
			this.maxLocalsRef = maxLocalsRef;
			this.maxStackBaseType = maxStackBaseType;
			this.maxStackRef = maxStackRef;
			this.returnsReference = returnsReference;
		}
	}

	/**
	 * What a call reaches: the method symbol itself, or for a native the routine implementing it.
	 */
	public static class CompiledRoutine {
		public final Command routine;
		public final boolean isStaticRoutine;

		public CompiledRoutine(Command routine, boolean isStaticRoutine) {
			this.routine = routine;
			this.isStaticRoutine = isStaticRoutine;
		}
	}

	/**
	 * A prepared method: its frame, and for a method with a body where its entry lies.
	 */
	static class MethodEntry {
		final FrameInfo frame;
		@Nullable
		final Sized source;
		final int codeStart;
		final int codeEnd;
		final int[] handlers;
		final int[] catchWords;

		MethodEntry(FrameInfo frame, @Nullable Sized source, int codeStart, int codeEnd, int[] handlers, int[] catchWords) {
			this.frame = frame;
			this.source = source;
			this.codeStart = codeStart;
			this.codeEnd = codeEnd;
			this.handlers = handlers;
			this.catchWords = catchWords;
		}
	}

	public void prepareDispatchMethod(DispatchSymbol method) {
		prepareMethod(method);
	}

	public void prepareMethod(Symbol method) {
		if (this.entries.containsKey(method)) {
			return;
		}
		this.routines.put(method, createRoutine(method));
		this.entries.put(method, readEntry(method));
	}

	public void recordClassHeader(ClassInfo classInfo) {
		this.currentClass = classInfo;
		// Grouped methods share one section per class, opened with its first method; otherwise each
		// method gets its own.
		this.classBlock = this.context.isCompact();
		this.classBlockOpen = false;
	}

	public void compileMethod(Symbol method) {
		ClassInfo owner = this.currentClass;
		assert owner != null;
		prepareMethod(method);
		MethodEntry entry = this.entries.get(method);
		FrameInfo frame = entry.frame;
		this.currentMethod = method;

		List<AbstractInstruction> prologue = new ArrayList<AbstractInstruction>();
		if (method.isSynchronized()) {
			prologue.add(new MonitorEnterInstruction(method, frame));
		}
		List<AbstractInstruction> body = new ArrayList<AbstractInstruction>();
		Sized source = entry.source;
		if (source == null) {
			// A native bound in the shared object: its stub calls the routine and returns.
			body.add(new ArgumentsInstruction(method, frame));
			body.add(new ReturnInstruction(method, frame));
		} else {
			body.add(new CodeInstruction(method, frame, source, entry.codeStart, entry.codeEnd));
		}

		if (!this.classBlockOpen) {
			this.emitter.beginRawBlock(ImageBuilder.textSuffix, 4, null);
			this.classBlockOpen = this.classBlock;
		}
		ByteWriter out = getCodeBuffer();
		boolean compact = isCompact(frame, entry.handlers.length / 3);
		int headerSize = referenceSize() + (compact ? 1 : 6);
		int prologueSize = prologue.isEmpty() ? 0 : getOpcodes().getStackSize(MONITOR_ENTER);
		if (source != null) {
			// Keeps the code on a 4-byte boundary, so its switch tables stay aligned.
			int codeStart = out.position() + entry.handlers.length / 3 * EXCEPTION_ENTRY_SIZE + headerSize + prologueSize;
			out.reserveBytes((4 - (codeStart & 3)) & 3);
		}
		Command ref = method.getRef();
		int codeOffset = headerSize + prologueSize;
		emitExceptionTable(ref, entry, codeOffset);

		this.emitter.setCurrentOffset(ref);
		this.emitter.addPendingRef(ref);
		this.emitted.put(ref, method);
		this.emitter.emitMethod(owner);
		emitFrameHeader(frame, compact, entry.handlers.length / 3);
		for (AbstractInstruction instruction : prologue) {
			instruction.apply(this);
		}
		for (AbstractInstruction instruction : body) {
			instruction.apply(this);
		}
		int size = this.emitter.getCurrentOffset() - ref.type;
		this.emitter.setRefOffset(ref, size);
		// The size is in 16-byte units: the exception entries before the symbol (MapWriter).
		method.setInfo(new Symbol.Bounds(ref.type, size, entry.handlers.length / 3));
		if (!this.classBlock) {
			this.emitter.endBlock(null);
		}
		this.currentMethod = null;
	}

	public void recordSymbolOnly(Symbol method) {
		prepareMethod(method);
		method.setInfo(new Symbol.Bounds(0, 0, 0));
	}

	public void finishClassHeader(ClassInfo classInfo) {
		assert this.currentClass == classInfo;
		if (this.classBlockOpen) {
			this.emitter.endBlock(null);
		}
		this.classBlock = false;
		this.classBlockOpen = false;
		this.currentClass = null;
	}

	/**
	 * Drops the sections whose method entries were all re-emitted: no symbol is left in them but
	 * the methods' own, which still name them while the block they were emitted into is open (a
	 * feature's code section).
	 */
	public void finishRecording() {
		Command[] symbols = this.emitter.getTable().entries;
		assert symbols != null;
		for (Sized source : this.sources) {
			boolean used = false;
			for (Command symbol : symbols) {
				if (symbol != null && symbol.owner == source && !this.emitted.containsKey(symbol)) {
					used = true;
					break;
				}
			}
			if (used) {
				continue;
			}
			ImageBuilder.EntryPair pair = this.emitter.findPair(source);
			this.emitter.discardNode(source);
			if (pair.first != null) {
				this.emitter.discardEntry(pair.first);
			}
			if (pair.second != null) {
				this.emitter.discardEntry(pair.second);
			}
		}
	}

	/**
	 * A routine prepared for the symbol, or made now for a callee outside the compiled classes.
	 */
	public CompiledRoutine getRoutineInfo(Symbol method) {
		CompiledRoutine routine = this.routines.get(method);
		if (routine == null) {
			routine = createRoutine(method);
			this.routines.put(method, routine);
		}
		return routine;
	}

	public ByteWriter getCodeBuffer() {
		return this.emitter.getCodeBuffer();
	}

	public void emitOpcode(ByteWriter out, int opcode) {
		assert opcode >= 0 && opcode < 255 : opcode;
		out.writeByte((byte) opcode);
	}

	/**
	 * A 4-byte operand, written as two 16-bit halves, low first, the way the VM reads it.
	 */
	public void emitOperand(ByteWriter out, int value) {
		out.writeIntAsChars(value);
	}

	/**
	 * The routine's address, written by the emitter with its relocation.
	 */
	public void emitRoutineRef(ByteWriter out, Command routine) {
		assert out == this.emitter.getCodeBuffer();
		this.emitter.emitRef2(routine);
	}

	/**
	 * An argument of a native call that cannot be packed.
	 */
	@Override
	public void emitEnd() {
		Symbol method = this.currentMethod;
		assert method != null;
		this.context.getErrorHandler().add(new DirectiveBuilder().add(method.getOwner()));
	}

	/**
	 * The kind of the value returned in the high half, the frame size in the low half; a size
	 * that does not fit is reported.
	 */
	@Override
	public void emitPair(int byteCount, int byteOffset) {
		if ((byteCount & 15) != byteCount || (byteOffset & 15) != byteOffset) {
			emitEnd();
		}
		getCodeBuffer().writeByte((byte) ((byteCount << 4) | (byteOffset & 15)));
	}

	/**
	 * The argument count in the low 7 bits, the flag in the top bit; a count that does not fit is
	 * reported.
	 */
	@Override
	public void emitFlagged(boolean ref, int byteCount) {
		if ((byteCount & 127) != byteCount) {
			emitEnd();
		}
		getCodeBuffer().writeByte((byte) ((byteCount & 127) | (ref ? 128 : 0)));
	}

	@Override
	public void emitChar(char c) {
		getCodeBuffer().writeChar(c);
	}

	@Override
	public void emitInt(int n) {
		getCodeBuffer().writeInt(n);
	}

	@Override
	public void emitByte(byte byteCode) {
		getCodeBuffer().writeByte(byteCode);
	}

	/**
	 * Reads a varint the way VarIntCodec writes it: 7 bits a byte, low bits first, the high bit set
	 * on every byte but the last. The bytes 172, 2 give 300.
	 */
	public static long readLong(ByteReader reader) {
		long value = 0;
		int shift = 0;
		int current;
		do {
			current = reader.readUnsignedByte();
			value |= (long) (current & 127) << shift;
			shift += 7;
		} while ((current & 128) != 0);
		return value;
	}

	OpcodeTable2 getOpcodes() {
		return this.context.getVmRuntime().opcodes;
	}

	/**
	 * Copies the code of an entry, instruction by instruction, with the relocations inside it. An
	 * opcode of no known length, or one running past the end, is reported and ends the copy.
	 */
	void copyCode(Sized source, int start, int end) {
		ByteWriter out = getCodeBuffer();
		byte[] code = source.payload;
		int pc = start;
		while (pc < end) {
			int size = instructionSize(code, start, pc, end);
			if (size <= 0 || pc + size > end) {
				this.context.getErrorHandler().add(new DirectiveBuilder().add("code", pc - start, end - start));
				break;
			}
			pc += size;
		}
		copyRelocations(source, start, pc);
		out.writeBytes(code, start, pc - start);
	}

	/**
	 * Length of the instruction at pc, switch tables and packed native arguments included; 0 when
	 * it cannot be known.
	 */
	private int instructionSize(byte[] code, int start, int pc, int end) {
		int opcode = code[pc] & 255;
		if (opcode == 255) {
			return 0;
		}
		int size = getOpcodes().getStackSize(opcode);
		if (size > 0) {
			return size;
		}
		int aligned = start + ((pc + 2 - start + 3) & ~3);
		if (opcode == LOOKUP_SWITCH && aligned + 4 <= end) {
			return aligned + 4 + readChar(code, aligned) * 6 - pc;
		}
		if (opcode == TABLE_SWITCH && aligned + 8 <= end) {
			return aligned + 8 + 2 + (readInt(code, aligned + 4) - readInt(code, aligned) + 1) * 2 - pc;
		}
		if (opcode == NATIVE_CALL && pc + 9 <= end) {
			return 9 + (code[pc + 8] & 127);
		}
		return 0;
	}

	private int readChar(byte[] code, int index) {
		int b0 = code[index] & 255;
		int b1 = code[index + 1] & 255;
		return this.context.isDebugStripped() ? (b0 << 8) | b1 : (b1 << 8) | b0;
	}

	private int readInt(byte[] code, int index) {
		int low = readChar(code, index);
		int high = readChar(code, index + 2);
		return this.context.isDebugStripped() ? (low << 16) | high : (high << 16) | low;
	}

	/**
	 * Carries the section's relocations lying in [start, end) over to the bytes about to be
	 * written from start.
	 */
	private void copyRelocations(Sized source, int start, int end) {
		ImageBuilder.EntryPair pair = this.emitter.findPair(source);
		copyRelocations(pair.first, start, end);
		copyRelocations(pair.second, start, end);
	}

	private void copyRelocations(@Nullable Container relocations, int start, int end) {
		if (relocations == null) {
			return;
		}
		for (Relocation relocation : relocations.children) {
			if (relocation.symbolIndex < start || relocation.symbolIndex >= end) {
				continue;
			}
			Relocation copy;
			if (relocation instanceof AddendRelocation) {
				AddendRelocation addend = (AddendRelocation) relocation;
				Command target = addend.target;
				assert target != null;
				copy = new AddendRelocation(addend.symbolIndex, target, addend.type, addend.addend);
			} else {
				copy = new Relocation(relocation);
			}
			this.emitter.relocateFixup(copy, start);
		}
	}

	private void emitExceptionTable(Command ref, MethodEntry entry, int codeOffset) {
		ByteWriter out = getCodeBuffer();
		int[] handlers = entry.handlers;
		Sized source = entry.source;
		for (int i = 0; i < handlers.length / 3; i++) {
			// The three code words are addresses in the method, relative to its symbol.
			this.emitter.emitWordAt4(ref);
			this.emitter.emitWordAt8(ref);
			this.emitter.emitWordAt12(ref);
			int catchWord = entry.catchWords[i];
			assert source != null;
			copyRelocations(source, catchWord, catchWord + 4);
			out.writeBytes(source.payload, catchWord, 4);
			out.writeInt(codeOffset + handlers[3 * i]);
			out.writeInt(codeOffset + handlers[3 * i + 1]);
			out.writeInt(codeOffset + handlers[3 * i + 2]);
		}
	}

	private static boolean isCompact(FrameInfo frame, int handlerCount) {
		int extraRefs = frame.maxLocalsRef - frame.argsRefSize;
		return handlerCount == 0 && frame.maxStackBaseType == 0 && frame.maxStackRef == 0 && frame.argsRefSize <= 3
				&& (extraRefs == 0 || extraRefs == 1) && frame.maxLocalsBaseType >= 5 && frame.maxLocalsBaseType <= 12;
	}

	/**
	 * The compact form packs the sizes in one byte (sign bit set); the full form keeps one byte
	 * for the handler count and flags, then args refs, refs, base types, stack refs, stack base
	 * types.
	 */
	private void emitFrameHeader(FrameInfo frame, boolean compact, int handlerCount) {
		ByteWriter out = getCodeBuffer();
		int returnsReference = frame.returnsReference ? 64 : 0;
		if (compact) {
			out.writeByte((byte) (128 | returnsReference | (frame.argsRefSize & 3) | ((frame.maxLocalsBaseType - 5) << 2)
					| ((frame.maxLocalsRef - frame.argsRefSize) << 5)));
			return;
		}
		checkRange("exceptionsNumber", handlerCount, 63);
		checkRange("argsRefSize", frame.argsRefSize, 127);
		checkRange("maxLocalsRef", frame.maxLocalsRef, 255);
		checkRange("maxLocalsBaseType", frame.maxLocalsBaseType, 255);
		checkRange("maxStackRef", frame.maxStackRef, 255);
		checkRange("maxStackBaseType", frame.maxStackBaseType, 255);
		out.writeByte((byte) (handlerCount | returnsReference));
		out.writeByte((byte) frame.argsRefSize);
		out.writeByte((byte) frame.maxLocalsRef);
		out.writeByte((byte) frame.maxLocalsBaseType);
		out.writeByte((byte) frame.maxStackRef);
		out.writeByte((byte) frame.maxStackBaseType);
	}

	private void checkRange(String name, int value, int max) {
		if (value < 0 || value > max) {
			this.context.getErrorHandler().add(new DirectiveBuilder().add(name, value, max));
		}
	}

	/**
	 * The emitter writes a reference as a word, or as a char in its frame variant.
	 */
	private int referenceSize() {
		return this.context.getVmRuntime().getEmitterKind() == 0 ? 4 : 2;
	}

	/**
	 * Frame from the descriptor and, for a method with a body, the sizes its entry gives.
	 */
	private MethodEntry readEntry(Symbol method) {
		MethodDescriptor descriptor = method.getOwner();
		int argsRefSize = method.isStatic() ? 0 : 1;
		int argsBaseSize = 0;
		for (TypeDescriptor type : descriptor.getParameterTypes()) {
			int sort = type.getSort();
			if (!type.isPrimitive()) {
				argsRefSize++;
			} else if (sort == 7 || sort == 11) {
				argsBaseSize += 2;
			} else {
				argsBaseSize++;
			}
		}
		TypeDescriptor returnType = descriptor.getReturnType();
		boolean returnsReference = returnType != null && !returnType.isPrimitive();
		Command ref = method.getRef();
		Record owner = ref.owner;
		if (method.isNative() || !(owner instanceof Sized)) {
			FrameInfo frame = new FrameInfo(argsRefSize, argsBaseSize, argsBaseSize, argsRefSize, 0, 0, returnsReference);
			return new MethodEntry(frame, null, 0, 0, new int[0], new int[0]);
		}
		Sized source = (Sized) owner;
		if (!this.sources.contains(source)) {
			this.sources.add(source);
		}
		ByteReader reader = new ByteReader(source.payload, ref.type, this.context.isDebugStripped());
		int maxLocalsBaseType = (int) readLong(reader);
		int maxLocalsRef = (int) readLong(reader);
		int maxStackBaseType = (int) readLong(reader);
		int maxStackRef = (int) readLong(reader);
		int handlerCount = (int) readLong(reader);
		int[] handlers = new int[3 * handlerCount];
		int[] catchWords = new int[handlerCount];
		for (int i = 0; i < handlerCount; i++) {
			handlers[3 * i] = (int) readLong(reader);
			handlers[3 * i + 1] = (int) readLong(reader);
			handlers[3 * i + 2] = (int) readLong(reader);
			catchWords[i] = reader.position();
			reader.setPosition(reader.position() + 4);
		}
		FrameInfo frame = new FrameInfo(argsRefSize, argsBaseSize, maxLocalsBaseType, maxLocalsRef, maxStackBaseType,
				maxStackRef, returnsReference);
		return new MethodEntry(frame, source, reader.position(), ref.type + ref.address, handlers, catchWords);
	}

	/**
	 * A native is reached through its ON_ routine (the method name as the optimizer mangles it),
	 * taken from the symbol table or else made external; any other method through its symbol.
	 */
	private CompiledRoutine createRoutine(Symbol method) {
		if (!method.isNative()) {
			return new CompiledRoutine(method.getRef(), method.isStatic());
		}
		String mangled = new String(this.emitter.encodeMethod(method.getOwner()));
		String name = "ON_" + mangled.substring(mangled.indexOf('L') + 1);
		byte[] key = this.context.toBytes(name);
		Command routine = null;
		Command[] symbols = this.emitter.getTable().entries;
		assert symbols != null;
		for (Command symbol : symbols) {
			if (symbol != null && symbol.getNameBytes() == key) {
				routine = symbol;
				break;
			}
		}
		if (routine == null) {
			routine = this.emitter.createExternalRef(name);
		}
		return new CompiledRoutine(routine, method.isStatic());
	}
}
