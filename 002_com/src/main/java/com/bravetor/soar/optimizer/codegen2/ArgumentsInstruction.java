/*
 * Emits a call sequence for a routine. apply takes the parameter-slot count and the negated stack
 * size from the frame, and the compiled routine from the compiler. emitMultiArray then builds one
 * byte per argument slot from the callee's parameter types and maps the return type's sort to a
 * signature kind. It writes opcode 196, the routine reference and the two counts, and passes the
 * bytes to CallArguments.emitCall.
 */
package com.bravetor.soar.optimizer.codegen2;

import com.fenreren.call.CallArguments;
import com.bravetor.soar.optimizer.codec.ByteWriter;
import com.bravetor.soar.optimizer.model.Symbol;
import com.bravetor.soar.optimizer.descriptor.PrimitiveDescriptor;
import com.bravetor.soar.optimizer.descriptor.TypeDescriptor;
import com.b.b.tags.Tags;

import ist.microjvm.opcodes.OpcodeTable;

public class ArgumentsInstruction extends AbstractInstruction implements OpcodeTable, Tags {

	public ArgumentsInstruction(Symbol method, MethodCompiler.FrameInfo frame) {
		super(method, frame);
	}

	@Override
	public void apply(MethodCompiler compiler) {

		int numberOfParameterSlots = this.frame.numberOfParameterSlots;
		// Negated before use, and later written as a single byte, so only its low eight bits
		// survive.
		int stackSize = -this.frame.stackSize;
		MethodCompiler.CompiledRoutine routineInfo = compiler.getRoutineInfo(this.method);
		assert routineInfo != null;
		emitMultiArray(compiler, this.method, 0, numberOfParameterSlots, stackSize, routineInfo);

	}

	public static void emitMultiArray(MethodCompiler compiler,
			Symbol callee, int rettype, int params, int stack, MethodCompiler.CompiledRoutine routineInfo) {

		final int numberOfIntegerParameters;
		final int numberOfLongParameters;
		final TypeDescriptor[] argumentTypes;
		final int numberOfArguments;
		final TypeDescriptor returnType;
		final int returnTypeId;
		final int returnSlot;

		final byte[] types;
		{
			numberOfIntegerParameters = countSlots(callee, true);
			numberOfLongParameters = countSlots(callee, false);
			argumentTypes = callee.getOwner().getParameterTypes();
			numberOfArguments = argumentTypes.length;
			returnType = callee.getOwner().getReturnType();
			if (returnType == null) {
				returnTypeId = 12;
			} else {
				returnTypeId = returnType.getSort();
			}
			// For example, one parameter of sort 5 with return sort 7 gives one 32-bit parameter
			// and no wide ones, so returnSlot is 1 and types becomes {5, 10}.
			returnSlot = (numberOfIntegerParameters == 1) && (numberOfLongParameters == 0) && ((returnTypeId == 11) || (returnTypeId == 7)) ? 1 : 0;
			types = new byte[numberOfArguments + numberOfLongParameters + (returnSlot != 0 ? 1 : 0)];
			int slot = 0;
			// Sorts 7 and 11 take two slots and leave the second byte 0; for example, sorts (5, 7)
			// with return sort 12 fill {5, 7, 0}, which matches the length 2 + 1 + 0.
			for (int i = 0; i < numberOfArguments; i++) {
				int sort = argumentTypes[i].getSort();
				types[slot] = (byte) sort;
				if ((sort == 11) || (sort == 7)) {
					slot += 2;
				} else {
					slot++;
				}
			}
			if (returnSlot != 0) {
				types[slot] = 10;
				slot++;
			}
			assert slot == types.length;
		}

		// Signature kind of the call, chosen from the return type sort.
		int signatureKind;
		switch (returnTypeId) {
		case 3:
			signatureKind = 9;
			break;
		case 4:
			signatureKind = 1;
			break;
		case 5:
			signatureKind = 4;
			break;
		case 6:
			signatureKind = 7;
			break;
		case 7:
			signatureKind = 8;
			break;
		case 8:
			signatureKind = 2;
			break;
		case 9:
			signatureKind = 3;
			break;
		case 10:
			signatureKind = 5;
			break;
		case 11:
			signatureKind = 6;
			break;
		case 12:
			signatureKind = 0;
			break;
		default:
			// Thrown for any unmapped sort, whether or not assertions are enabled.
			throw new AssertionError();
		}

		ByteWriter out = compiler.getCodeBuffer();
		compiler.emitOpcode(out, 196);
		compiler.emitRoutineRef(out, routineInfo.routine);
		out.writeByte((byte) params);
		out.writeByte((byte) stack);

		CallArguments.emitCall(compiler, 0, signatureKind, types, routineInfo.isStaticRoutine);

	}

	/**
	 * When counting32 is false it counts primitive parameters of sort 7 or 11, and when true the
	 * other primitive sorts; non-primitive parameters are counted by neither.
	 */
	private static int countSlots(Symbol symbol, boolean counting32) {
		int count = 0;
		for (TypeDescriptor descriptor : symbol.getOwner().getParameterTypes()) {
			if (descriptor.isPrimitive()) {
				int sort = ((PrimitiveDescriptor) descriptor).getSort();
				if (((sort == 11) || (sort == 7)) == (!counting32)) {
					count++;
				}
			}
		}
		return count;
	}

}
