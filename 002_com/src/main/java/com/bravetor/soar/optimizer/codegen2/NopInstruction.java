/*
 * Holds a place in the instruction sequence; apply writes nothing, so it adds no bytes.
 */
package com.bravetor.soar.optimizer.codegen2;

import com.bravetor.soar.optimizer.model.Symbol;

public class NopInstruction extends AbstractInstruction {

	public NopInstruction(Symbol method, MethodCompiler.FrameInfo frame) {
		super(method, frame);
	}

	@Override
	public void apply(MethodCompiler compiler) {
	}

}
