/*
 * Writes opcode 194 followed by a zero operand into the compiler's code buffer each time apply
 * runs, whatever method or frame it holds.
 */
package com.bravetor.soar.optimizer.codegen2;

import com.bravetor.soar.optimizer.codec.ByteWriter;
import com.bravetor.soar.optimizer.model.Symbol;

public class MonitorEnterInstruction extends AbstractInstruction {

	public MonitorEnterInstruction(Symbol method, MethodCompiler.FrameInfo frame) {
		super(method, frame);
	}

	@Override
	public void apply(MethodCompiler compiler) {
		ByteWriter out = compiler.getCodeBuffer();
		compiler.emitOpcode(out, 194);
		compiler.emitOperand(out, 0);
	}

}
