/*
 * Base for code-generation steps that keep a method symbol and frame from construction and write
 * their bytes through a MethodCompiler when apply runs.
 */
package com.bravetor.soar.optimizer.codegen2;

import com.bravetor.soar.optimizer.model.Symbol;

import ist.microjvm.opcodes.OpcodeTable;

public abstract class AbstractInstruction implements OpcodeTable {

	protected Symbol method;
	protected final MethodCompiler.FrameInfo frame;

	public AbstractInstruction(Symbol method, MethodCompiler.FrameInfo frame) {
		super();
		this.method = method;
		this.frame = frame;
	}

	abstract void apply(MethodCompiler compiler);

}
