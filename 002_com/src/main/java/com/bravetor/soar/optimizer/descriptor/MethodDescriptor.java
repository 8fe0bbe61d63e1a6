/*
 * Identifies a method by owner, name bytes and a MethodSignature, and gets parameter and return
 * types from that signature. The readable name is the owner, a dot, the name, then the signature,
 * e.g. java.lang.String.length()int. A method named <init> shows the owner's simple name instead,
 * so a String constructor taking an int reads java.lang.String.String(int)void. The JVM descriptor
 * is the wrapped parameter types in parentheses, then the return type, like (I)V.
 */
package com.bravetor.soar.optimizer.descriptor;

import com.fenreren.util.ByteArrays;
import com.bravetor.soar.descriptor.Latin1Buffer;
import com.bravetor.symbol.ByteSymbolTable;

public class MethodDescriptor extends MemberDescriptor {
	private static final byte[]          INIT_NAME = new byte[] { '<', 'i', 'n', 'i', 't', '>'};
	private final MethodSignature signature;

	public MethodDescriptor(ClassName owner, byte[] name, MethodSignature signature) {
		super(owner, name);
		this.signature = signature;
	}

	public MethodDescriptor(ClassName owner, byte[] name, TypeDescriptor[] parameterTypes, @LANVETO.lang.annotation.Nullable TypeDescriptor returnType) {
		this(owner, name, new MethodSignature(parameterTypes, returnType));
	}

	/**
	 * Keeps the name and signature under a new owner; the same signature object is shared, not
	 * copied.
	 */
	public MethodDescriptor(ClassName newOwner, MethodDescriptor descriptor) {
		this(newOwner, descriptor.name, descriptor.getSignature());
	}

	@Override
	public boolean equals(@LANVETO.lang.annotation.Nullable Object o) {
		assert o != null;
		MethodDescriptor oad;
		try {
			oad = (MethodDescriptor) o;
		} catch (ClassCastException cce) {
			return false;
		}
		return this.owner.equals(oad.owner) && matchesSignature(oad);
	}

	public boolean matchesSignature(MethodDescriptor other) {
		// The owner is left out; the name is compared by reference and the signature with equals.
		return this.name == other.name && this.signature.equals(other.getSignature());
	}

	@Override
	public int hashCode() {
		return this.owner.hashCode() + ByteSymbolTable.hash(this.name) + this.signature.hashCode();
	}

	public TypeDescriptor[] getParameterTypes() {
		return this.signature.getParameterTypes();
	}

	@LANVETO.lang.annotation.Nullable
	public TypeDescriptor getReturnType() {
		return this.signature.getReturnType();
	}

	public MethodSignature getSignature() {
		return this.signature;
	}

	@Override
	public Latin1Buffer appendName(Latin1Buffer buffer) {
		super.appendName(buffer);
		this.signature.write(buffer);
		return buffer;
	}

	@Override
	protected Latin1Buffer appendBytes(Latin1Buffer buffer) {
		// Unlike equals, this test compares name content, so any byte array spelling <init> is
		// shown as the owner's simple name.
		if (ByteArrays.arrayEquals(this.name, INIT_NAME))
			 buffer.appendBytes(getOwner().getSimpleName());
		else super.appendBytes(buffer);
		return buffer;
	}

	@Override
	protected Latin1Buffer appendDescriptor(Latin1Buffer buffer, boolean wrapped) {
		// Only unwrapped output is allowed here, because the parentheses already delimit the
		// method descriptor.
		assert !wrapped;
		buffer.appendByte((byte) '(');
		for (TypeDescriptor parameterType : getParameterTypes())
			parameterType.appendDescriptor(buffer, true);
		buffer.appendByte((byte) ')');
		TypeDescriptor returnType = getReturnType();
		// A null return type stands for void and writes V.
		if (returnType == null)
			 buffer.appendByte((byte) 'V');
		else returnType.appendDescriptor(buffer, true);
		return buffer;
	}
}
