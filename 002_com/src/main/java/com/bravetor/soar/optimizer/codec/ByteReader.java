/*
 * Reads primitive values in order from a byte array, starting at a given offset and moving one
 * cursor forward by each value's width. The bigEndian flag chosen at construction sets the byte
 * order for every multi-byte read. readChar, readUnsignedInt and readLong build on readShort and
 * readInt, so they use the same order. The cursor can be read and moved with position and
 * setPosition, and the static formatters print values as zero-padded upper-case hex for dump.
 */
package com.bravetor.soar.optimizer.codec;

import com.fenreren.util.Utf8SymbolTable;

public class ByteReader {
    private final boolean bigEndian;
    private final byte[] data;
    private int position;

    public ByteReader(byte[] data_arg, int p, boolean bigEndian_arg) {
        data=data_arg;
        position=p;
        bigEndian=bigEndian_arg;
    }

    public boolean isBigEndian() {
        return bigEndian;
    }

    /**
     * Masking with 255 drops the sign, so byte 0xFF gives 255 rather than -1.
     */
    public int readUnsignedByte() {
        return (data[position++] & 255);
    }

    public short readShort() {
        byte b1=data[position++];
        byte b0=data[position++];
        // Without the swap the first byte is the high byte. Bytes 0x12,0x34 give 0x1234 when
        // bigEndian is true and 0x3412 when it is false.
        if (!bigEndian) {
            byte tmp=b1;
            b1=b0;
            b0=tmp;
        }
        // Only the low byte is masked; the high byte's sign carries through into the short.
        return (short) (b1 << 8 | (b0 & 255));
    }

    public char readChar() {
        return (char) readShort();
    }

    /**
     * Masking the sign-extended int back to 32 bits gives a non-negative long, so bytes FF FF FF
     * FF give 4294967295.
     */
    public long readUnsignedInt() {
        return readInt() & 4294967295l;
    }

    public int readInt() {
        int b0=data[position++] & 255;
        int b1=data[position++] & 255;
        int b2=data[position++] & 255;
        int b3=data[position++] & 255;
        if (!bigEndian) {
            int tmp=b0;
            b0=b3;
            b3=tmp;
            tmp=b1;
            b1=b2;
            b2=tmp;
        }
        return b0 << 24 | b1 << 16 | b2 << 8 | b3;
    }

    /**
     * readInt already decodes each half in the reader's order, and in little-endian order the
     * first half is the low one, so bytes 01 00 00 00 02 00 00 00 give 0x0000000200000001.
     */
    public long readLong() {
        long result_high=readInt();
        long result_low=readInt();
        if (!bigEndian) {
            long h=result_high;
            result_high=result_low;
            result_low=h;
        }
        // The low half is masked because readInt's sign extension would otherwise set the top 32
        // bits.
        return (result_high << 32) | (result_low & 4294967295l);
    }

    public int position() {
        return position;
    }

    public void setPosition(int newPosition) {
        position=newPosition;
    }

    /**
     * Decodes byteLength bytes from the cursor (the table gets start and end offsets), then moves
     * the cursor past them.
     */
    public char[] readChars(Utf8SymbolTable symbolTable, int byteLength) {
        char[] result=symbolTable.decodeBytes(data,position,position + byteLength);
        position+=byteLength;
        assert result!=null;
        return result;
    }

    public byte[] getData() {
        return data;
    }

    public void readBytes(byte[] bytes) {
        readBytes(bytes,0,bytes.length);
    }

    public void readBytes(byte[] bytes, int offset, int length) {
        int count=length - offset;
        int from=position;
        System.arraycopy(data,from,bytes,offset,count);
        position=from + count;
    }

    /**
     * Prints the bytes around the current position, marking the current one.
     */
    public void dump(int span) {
        // Prints indices from position - span up to but not including position + span, clamped to
        // the array; with position 5 and span 3 that is indices 2 to 7.
        int current=position;
        int start=position - span;
        if (start < 0) {
            start=0;
        }
        int end=position + span;
        if (end > data.length) {
            end=data.length;
        }
        for (int i=start; i < end; i++) {
            System.out.println(formatLong(i) + ": " + formatByte(data[i] & 255) + (i==current ? " <-- " : ""));
        }
    }

    /**
     * The cast keeps only the low 32 bits of the value.
     */
    public static String formatLong(long value) {
        return toHex((int) value,8);
    }

    /**
     * Keeps only the low 16 bits, so 0x12345 prints as 0x2345.
     */
    public static String formatInt(int value) {
        return toHex(value & 0xFFFF,4);
    }

    public static String formatByte(int value) {
        return toHex(value & 255,2);
    }

    /**
     * Left-pads with zeros to the given digit count but never truncates, so toHex(10,4) gives
     * 0x000A.
     */
    private static String toHex(int value, int digits) {
        String result=Integer.toHexString(value).toUpperCase();
        int count=digits - result.length();
        while (--count >= 0) {
            result='0' + result;
        }
        return "0x" + result;
    }
}
