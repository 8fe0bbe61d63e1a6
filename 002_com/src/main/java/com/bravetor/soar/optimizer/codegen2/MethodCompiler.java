package com.bravetor.soar.optimizer.codegen2;

import com.fenreren.e.tree.ElfModule;
import com.bravetor.soar.optimizer.AbstractElfGenerator;
import com.bravetor.soar.optimizer.allocation.Linker;
import com.bravetor.soar.optimizer.codec.ByteReader;
import com.bravetor.soar.optimizer.codegen.CodeEmitter;
import com.bravetor.soar.optimizer.model.ClassInfo;
import com.bravetor.soar.optimizer.model.DispatchSymbol;
import com.bravetor.soar.optimizer.model.ProgramModel;
import com.bravetor.soar.optimizer.model.Symbol;

/**
 * Compiles the methods of the program model into the emitter, class by class: a first pass
 * prepares every member, a second records each class header and compiles or records its members.
 * The passes are written by the issue that brings in the method compiler; until then they emit
 * nothing.
 */
public class MethodCompiler {

	protected final AbstractElfGenerator context;
	protected final ElfModule module;
	protected final ProgramModel model;
	protected final CodeEmitter emitter;
	protected final Linker linker;

	public MethodCompiler(AbstractElfGenerator context, ElfModule module, ProgramModel model, CodeEmitter emitter,
			Linker linker) {
		this.context = context;
		this.module = module;
		this.model = model;
		this.emitter = emitter;
		this.linker = linker;
	}

	public void prepareDispatchMethod(DispatchSymbol method) {
	}

	public void prepareMethod(Symbol method) {
	}

	public void recordClassHeader(ClassInfo classInfo) {
	}

	public void compileMethod(Symbol method) {
	}

	public void recordSymbolOnly(Symbol method) {
	}

	public void finishClassHeader(ClassInfo classInfo) {
	}

	public void finishRecording() {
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
}
