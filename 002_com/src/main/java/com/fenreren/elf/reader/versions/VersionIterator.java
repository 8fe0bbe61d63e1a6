/*
 * Walks the entries of a segment in the segment's byte order and turns each into a VersionEntry.
 * The constructor reads a four-word header whose second word gives the byte length of the entry
 * area. It then skips four more words and a further 32 bytes, and the string area starts right
 * after the entries. For example, with a length of 64, end and stringBase become 96 and reading
 * starts at offset 64. hasNext then holds once, because 64 + 32 <= 96, and after one next the
 * offset is 96. Each entry is eight words, and two of them are offsets into the string area.
 */
package com.fenreren.elf.reader.versions;

import com.fenreren.elf.ByteContainer;
import com.fenreren.e.elfmodel.ValueHelper;
import com.fenreren.util.ByteUtils;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class VersionIterator implements Iterator<VersionEntry>{
    /** Word size. */
    private static final int WORD_SIZE = 4;

    public static final int ARRAY_LENGTH = 11;

    /** Set to <code>true</code> if the data is little endian. */
    private final boolean littleEndian;

    /** Segment content. */
    private final byte[] data;

    /** Offset of the string table. */
    private final int stringBase;

    /** End offset of the entries. */
    private final int end;


    /** Currently accessed offset */
    private int offset;



    public VersionIterator(ByteContainer segment) {
        this.littleEndian = segment.isLittleEndian();
        this.data = segment.getData();
        this.offset = 0;
        // skips the first header word.
        readInt();
        // This word is added to the offset as a byte count, not multiplied by an entry size.
        int entryCount = readInt();
        readInt();
        readInt();
        // readIntArray leaves this.offset alone, so the next line advances past the four words it
        // read, from 16 to 32.
        final int[] entries = readIntArray(data, offset);
        this.offset += entries.length * WORD_SIZE;
        this.end = this.offset + entryCount;
        // Only the end of the entry area is checked against the data length. String offsets read
        // from the entries are not checked here.
        if (end> data.length) {
            throw new IllegalArgumentException();
        }
        stringBase = end;
        //        skip header
        this.offset+=32;
    }



    @Override
    public boolean hasNext() {
        // True only while a whole 32-byte entry still fits before end.
        if ( (offset + 32) <= this.end) {
            return true;
        }
        return false;
    }

    @Override
    public VersionEntry next() {
        if (offset >= end) {
            throw new NoSuchElementException();
        }
        // If any word of the entry lies outside the data, the offset is restored before the
        // exception is rethrown, so a failed call consumes nothing.
        final int previous = offset;
        final int ts;
        final int pathOffset;
        final int id;
        try {
            // reads current entry properties.
            ts = readInt();
            pathOffset = readInt();
            readInt();
            readInt();
            readInt();
            readInt();
            readInt();
            id = readInt();
        } catch (IndexOutOfBoundsException e) {
            this.offset = previous;
            throw e;
        }

        // Strings are located relative to stringBase. The last byte of each copied C string is
        // dropped, an empty copy gives an empty string, and the bytes are decoded with the
        // platform default charset.
        final byte[] symNameBytes = ValueHelper.copyCString(data,stringBase+pathOffset);

        final String path = symNameBytes.length == 0 ? "" : new String(symNameBytes, 0, symNameBytes.length - 1);

        final byte[] nameBytes = ValueHelper.copyCString(data,stringBase+id);
        final String name = nameBytes.length == 0 ? "" : new String(nameBytes, 0, nameBytes.length - 1);
        // The first word is an int, and it widens with its sign into the long index.
        return new VersionEntry(name, path, ts);
    }

    private int readInt() {
        final int result = ByteUtils.readIntSwapped(data, offset, littleEndian);
        // shifts the offset at entry density.
        this.offset = offset + WORD_SIZE;
        return result;
    }

    /**
     * Always reads exactly four words starting at the given offset, whatever the data holds there.
     */
    private int[] readIntArray(byte[] bytes, int offset) {
        int[] array = new int[4];
        int base = offset;
        for (int index = 0; index < array.length; index++) {
            array[index] = ByteUtils.readIntSwapped(bytes, base, littleEndian);
            base += WORD_SIZE;
        }
        return array;
    }

}
