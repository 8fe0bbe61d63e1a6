/*
 * Wraps a ByteWriter and forwards each typed read or write at an absolute byte offset to it. The
 * writer owns the bytes, and this class keeps no state of its own. Pointer casts its memory field
 * to this type and calls these methods with its base offset already added.
 */
package LANVETO.core;

import com.bravetor.soar.optimizer.codec.ByteWriter;

public class MemoryBuffer extends ClassLinker {
	private final ByteWriter memory;

	public MemoryBuffer(ByteWriter memory) {
		this.memory = memory;
	}

	public void writeInt(int pos, int i) {
		memory.putInt(pos, i);
	}

	public void writeByte(int offset, byte data) {
		memory.putByte(offset, data);
	}

	/**
	 * A boolean takes one byte, 1 or 0; Pointer.getBoolean reads back any nonzero byte as true.
	 */
	public void writeBoolean(int offset, boolean data) {
		memory.putByte(offset, (byte) (data ? 1 : 0));
	}

	public void writeChar(int offset, char data) {
		memory.putChar(offset, data);
	}

	public void writeShort(int offset, short data) {
		memory.putShort(offset, data);
	}

	public byte readByte(int offset) {
		return memory.getByte(offset);
	}

	public int readInt(int offset) {
		return memory.getInt(offset);
	}

	public char readChar(int offset) {
		return memory.getChar(offset);
	}

	public short readShort(int offset) {
		return memory.getShort(offset);
	}

	/**
	 * Reports the writer's current position, not a fixed capacity.
	 */
	public int size() {
		return memory.position();
	}

}
