package com.fenreren.elf.reader.symbols;

import com.fenreren.elf.ByteContainer;
import com.fenreren.e.elfmodel.ValueHelper;
import com.fenreren.util.ByteUtils;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Reads a segment laid out as a count word, a magic word, count entries of three words each, then
 * the NUL-terminated names in entry order.
 */
public class SymbolIterator implements Iterator<Symbol>{
    private static final int ENTRY_WORD_COUNT = 4;

    /** Word size. */
    private static final int WORD_SIZE = 4;

    /** Magic ID of the symbol section header. */
    public static final int MAGIC_NUMBER = 0x46494C45;

    /** Set to <code>true</code> if the data is little endian. */
    private final boolean littleEndian;

    /** Segment content. */
    private final byte[] data;


    /** Number of symbols left to read. */
    private int remaining;

    /** Offset of the next string in the string table. */
    private int stringOffset;

    /** Currently accessed offset */
    private int offset;


    /**
     * Creates a symbol iterator over the specified byte container.
     *
     * @param segment
     *            the byte container.
     */
    public SymbolIterator(ByteContainer segment) {
        this.littleEndian = segment.isLittleEndian();
        this.data = segment.getData();
        // An empty array fails the trailing-zero check with an index exception rather than
        // IllegalArgumentException.
        this.offset = 0;
        // requires the segment content to end with a 0.
        if (data[data.length - 1] != 0) {
            // A trailing zero keeps the last name terminated inside the array.
            throw new IllegalArgumentException();
        }

        // reads the entry count.
        this.remaining = readInt();
        // skips the magic ID
        readInt();
        // the string table follows the entries, 3 words each.
        this.stringOffset = this.offset + (this.remaining * 3 * WORD_SIZE);
        // checks that the string section starts within the data array.
        if (stringOffset > data.length) {
            // Rejected when the entries would push the names past the end. For example, 5 entries
            // start the names at 8 + 5*12 = 68.
            throw new IllegalArgumentException();
        }
    }

    @Override
    public boolean hasNext() {
        if (remaining > 0) {
            return true;
        }
        return false;
    }

    @Override
    public Symbol next() {
        // Entries past the declared count would overlap the name strings, so reading stops there.
        if (remaining <= 0) {
            throw new NoSuchElementException();
        }
        // reads current symbol entry properties.
        final long value = readInt() & 0xFFFFFFFFL;
        // skips string index
        readInt();
        // Size stays a signed int, unlike the value just read, which is masked to an unsigned
        // 32-bit quantity.
        final int size = readInt();

        // retrieves the symbol name
        final byte[] symNameBytes = ValueHelper.copyCString(data, stringOffset);

        // shifts the entry string index to next string.
        this.stringOffset = this.stringOffset + symNameBytes.length;
        // builds the String from the C style String bytes.
        final String symName = symNameBytes.length == 0 ? "" : new String(symNameBytes, 0, symNameBytes.length - 1);
        // Names are consumed in sequence, so entry k gets the k-th string. The string index word
        // is never consulted.
        remaining = remaining - 1;
        return new Symbol(symName, value, size);
    }

    private int readInt() {
        // Each read advances one 4-byte word in the segment's byte order.
        final int result = ByteUtils.readIntSwapped(data, offset, littleEndian);
        // shifts the offset at entry density.
        this.offset = offset + WORD_SIZE;
        return result;
    }

}
