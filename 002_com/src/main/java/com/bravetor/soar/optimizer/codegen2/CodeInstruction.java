package com.bravetor.soar.optimizer.codegen2;

import com.fenreren.e.tree.Sized;
import com.bravetor.soar.optimizer.model.Symbol;

/**
 * The code of a method entry, copied instruction by instruction with the relocations inside it.
 */
public class CodeInstruction extends AbstractInstruction {

	private final Sized source;
	private final int start;
	private final int end;

	public CodeInstruction(Symbol method, MethodCompiler.FrameInfo frame, Sized source, int start, int end) {
		super(method, frame);
		this.source = source;
		this.start = start;
		this.end = end;
	}

	@Override
	public void apply(MethodCompiler compiler) {
		compiler.copyCode(this.source, this.start, this.end);
	}

}
