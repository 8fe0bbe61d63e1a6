/*
 * Walks a byte container's data as a sequence of entries and turns each one into an Item. hasNext
 * measures the next entry from a local copy of the position and never moves it. next parses the
 * entry and advances past it, so calling hasNext and then next keeps the two in step. Byte order
 * follows the container.
 */
package com.fenreren.e.tree;

import com.fenreren.elf.ByteContainer;
import com.fenreren.format.Source;
import com.fenreren.util.ByteUtils;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Each entry holds a text length, a data length and a code, followed by the
 * text and the data, each padded to 4 bytes.
 */
public class ItemIterator implements Iterator<Source> {

	private final byte[] data;

	private int position;

	private final boolean bigEndian;

	public ItemIterator(ByteContainer directory) {
		this.data = directory.getData();
		this.position = 0;
		// The container reports whether it is little-endian, so this flag is the negation.
		this.bigEndian = !directory.isLittleEndian();
	}

        @Override
	public boolean hasNext() {

		int position = this.position;

		int textLength, dataLength;
		// A header that runs past the array makes the read throw, and that is taken to mean there
		// is no further entry.
		try {
			textLength = ByteUtils.readInt(this.data, position, this.bigEndian);
			assert textLength != 0;
			position += Integer.BYTES;

			dataLength = ByteUtils.readInt(this.data, position, this.bigEndian);
			position += Integer.BYTES;

			// Skips the code field, which hasNext does not need.
			position += Integer.BYTES;
		} catch (IndexOutOfBoundsException e) {
			return false;
		}

		position += textLength;

		// Padding after the text is counted only when data follows, so an entry without data may
		// end unpadded and still fit.
		if (dataLength > 0) {
			position = position + 3 & ~3;

			position += dataLength;
		}

		// The whole entry must end within the array.
		if (position <= this.data.length) {
			return true;
		}

		return false;
	}

        @Override
	public Source next() {
		int position = this.position;

		// Only an exhausted position is rejected here; a truncated entry shows up as an exception
		// from readInt or arraycopy.
		if (position >= this.data.length) {
			throw new NoSuchElementException();
		}

		int textLength, dataLength;

		textLength = ByteUtils.readInt(this.data, position, this.bigEndian);
		assert textLength != 0;
		position += Integer.BYTES;

		dataLength = ByteUtils.readInt(this.data, position, this.bigEndian);
		position += Integer.BYTES;

		int tag = ByteUtils.readInt(this.data, position, this.bigEndian);
		position += Integer.BYTES;

		// textLength counts one trailing byte that is not copied: with textLength 5 at position 0,
		// bytes 12 to 15 become the text.
		byte[] text = new byte[textLength - 1];
		System.arraycopy(this.data, position, text, 0, text.length);

		position += textLength;

		/*
		 * alignment to 4 bytes
		 */
		position = position + 3 & ~3;

		// Decodes with the platform default charset.
		String kind = new String(text);

		byte[] data = new byte[dataLength];
		if (dataLength > 0) {
			System.arraycopy(this.data, position, data, 0, data.length);

			position += dataLength;

			/*
			 * alignment to 4 bytes
			 */
			position = position + 3 & ~3;
		}

		// The shared position moves only now. For example, with textLength 5 and no data it goes
		// from 0 to 20. With 6 data bytes it goes to 28: the text ends at 17, padding brings it to
		// 20, the data ends at 26 and padding brings it to 28.
		this.position = position;
		
		return new Item(kind, tag, data, this.bigEndian);
	}
	
}
