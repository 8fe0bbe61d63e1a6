/*
 * Keeps one shared instance per primitive sort from 4 to 11, created in the static block and
 * handed out by of, so each primitive has a single descriptor. The sort drives everything: nameOf
 * gives the Java keyword, getDescriptorChar gives the JVM letter, and equals and hashCode use the
 * sort alone. For example, of(10) renders as int and its descriptor is I.
 */
package com.bravetor.soar.optimizer.descriptor;

import com.bravetor.soar.descriptor.Latin1Buffer;

public class PrimitiveDescriptor extends TypeDescriptor {
	// indexed by sort, from 4 (boolean) to 11 (long)
	private static final PrimitiveDescriptor[] PRIMITIVES = new PrimitiveDescriptor[12];

	static {
		register(PRIMITIVES, 4);
		register(PRIMITIVES, 5);
		register(PRIMITIVES, 6);
		register(PRIMITIVES, 7);
		register(PRIMITIVES, 8);
		register(PRIMITIVES, 9);
		register(PRIMITIVES, 10);
		register(PRIMITIVES, 11);
	}

	private static void register(PrimitiveDescriptor[] primitives, int sort) {
		primitives[sort] = new PrimitiveDescriptor(sort);
	}

	private final int sort;

	/**
	 * Private, so the static block's register calls are the only place instances are created.
	 */
	private PrimitiveDescriptor(int sort) {
		this.sort = sort;
	}

	@Override
	public int getSort() {
		return this.sort;
	}

	@Override
	public boolean equals(@LANVETO.lang.annotation.Nullable Object o) {
		assert o != null;
		PrimitiveDescriptor pad;
		try {
			pad = (PrimitiveDescriptor) o;
		} catch (ClassCastException cce) {
			return false;
		}
		return this.sort == pad.sort;
	}

	@Override
	public int hashCode() {
		return this.sort;
	}

	/**
	 * The bounds are checked only by assertion; with assertions off, a sort from 0 to 3 returns
	 * null, and one outside 0 to 11 throws ArrayIndexOutOfBoundsException.
	 */
	public static PrimitiveDescriptor of(int sort) {
		assert sort >= 4 && sort <= 11;
		return PRIMITIVES[sort];
	}

	public static String nameOf(int elementType) {
		switch (elementType) {
			case 4:
				return "boolean";
			case 5:
				return "char";
			case 6:
				return "float";
			case 7:
				return "double";
			case 8:
				return "byte";
			case 9:
				return "short";
			case 10:
				return "int";
			case 11:
				return "long";
		}
		// Any value outside 4 to 11 is rejected with AssertionError; getDescriptorChar does the
		// same.
		throw new AssertionError();
	}

	@Override
	protected Latin1Buffer appendName(Latin1Buffer buffer) {
		return buffer.appendString(nameOf(this.sort));
	}

	@Override
	protected Latin1Buffer appendDescriptor(Latin1Buffer buffer, boolean wrapped) {
		// The wrapped flag is ignored, because a primitive descriptor is always its single letter.
		return buffer.appendChar(getDescriptorChar());
	}

	public char getDescriptorChar() {
		switch (this.sort) {
			case 4:
				return 'Z';
			case 5:
				return 'C';
			case 6:
				return 'F';
			case 7:
				return 'D';
			case 8:
				return 'B';
			case 9:
				return 'S';
			case 10:
				return 'I';
			case 11:
				return 'J';
		}
		throw new AssertionError();
	}

	@Override
	public boolean isPrimitive() {
		return true;
	}
}
