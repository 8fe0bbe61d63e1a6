/*
 * Holds a method's parameter types and a return type, where null stands for void. It renders them
 * readably, e.g. (int,java.lang.String)void for an int and a String parameter with no return
 * value. Equality compares the parameters element by element and treats a null return type as a
 * value of its own. MethodDescriptor builds its equality, hashing and both text forms on this
 * class.
 */
package com.bravetor.soar.optimizer.descriptor;

import com.bravetor.soar.descriptor.Latin1Buffer;

import java.util.Arrays;

public class MethodSignature {
	private final TypeDescriptor[] parameterTypes;
	@LANVETO.lang.annotation.Nullable
	private final TypeDescriptor   returnType;

	/**
	 * Create a method signature. The array of parameter types will not be copied!
	 *
	 * @param parameterTypes
	 *            - type of all parameters in the method signature. Should not
	 *            be subsequently modified!
	 * @param returnType
	 *            - return type or <code>null</code> for void.
	 */
	public MethodSignature(TypeDescriptor[] parameterTypes, @LANVETO.lang.annotation.Nullable TypeDescriptor returnType) {
		this.parameterTypes = parameterTypes;
		this.returnType = returnType;
	}

	@Override
	public boolean equals(@LANVETO.lang.annotation.Nullable Object o) {
		assert o != null;
		MethodSignature os;
		try {
			os = (MethodSignature) o;
		} catch (ClassCastException cce) {
			return false;
		}
		// Arrays.equals requires equal lengths and calls each element's equals pairwise.
		if (!Arrays.equals(this.parameterTypes, os.parameterTypes))
			return false;
		TypeDescriptor orr = os.returnType, tRR = this.returnType;
		// Two void signatures match, and a void return never matches a non-void one.
		if (tRR == null) return orr == null;
		 else if (orr == null) return false;
		return tRR.equals(orr);
	}

	@Override
	public int hashCode() {
		// Void adds 0, so a void signature hashes to its parameter array hash alone.
		return Arrays.hashCode(this.parameterTypes) + (this.returnType == null ? 0 : this.returnType.hashCode());
	}

	public TypeDescriptor[] getParameterTypes() {
		return this.parameterTypes;
	}

	@LANVETO.lang.annotation.Nullable
	public TypeDescriptor getReturnType() {
		return this.returnType;
	}

	public Latin1Buffer write(Latin1Buffer appendable) {
		appendable.appendChar('(');
		boolean first = true;
		for (TypeDescriptor pt : this.parameterTypes) {
			// Commas go only between parameters, so an empty parameter array prints as ().
			if (!first) {
				appendable.appendChar(',');
			} else {
				first = false;
			}
			pt.appendName(appendable);
		}
		appendable.appendChar(')');
		if (this.returnType == null) {
			appendable.appendString("void");
		} else {
			this.returnType.appendName(appendable);
		}
		return appendable;
	}

	@Override
	public String toString() {
		return write(new Latin1Buffer()).toString();
	}
}
