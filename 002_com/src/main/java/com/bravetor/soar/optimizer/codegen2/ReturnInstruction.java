package com.bravetor.soar.optimizer.codegen2;

import com.bravetor.soar.optimizer.descriptor.TypeDescriptor;
import com.bravetor.soar.optimizer.model.Symbol;

/**
 * Returns from the method: opcode 208 with no value, 209 with a one-slot value, 210 with a long or
 * double (sort 11 or 7).
 */
public class ReturnInstruction extends AbstractInstruction {

	public ReturnInstruction(Symbol method, MethodCompiler.FrameInfo frame) {
		super(method, frame);
	}

	@Override
	public void apply(MethodCompiler compiler) {
		TypeDescriptor returnType = this.method.getOwner().getReturnType();
		int opcode;
		if (returnType == null) {
			opcode = 208;
		} else if (returnType.getSort() == 11 || returnType.getSort() == 7) {
			opcode = 210;
		} else {
			opcode = 209;
		}
		compiler.emitOpcode(compiler.getCodeBuffer(), opcode);
	}

}
