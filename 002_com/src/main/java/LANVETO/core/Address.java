/*
 * Subclass of Pointer with the same four constructors, each passing its arguments straight to the
 * matching Pointer constructor.
 */
package LANVETO.core;

public class Address extends Pointer{

	public Address(char p) {
		super(p);
	}

	public Address(MemoryBuffer memory, char p) {
		super(memory, p);
	}

	public Address(int byteOffset) {
		super(byteOffset);
	}

	public Address(MemoryBuffer memory, int streamOffset) {
		super(memory, streamOffset);
	}

}
