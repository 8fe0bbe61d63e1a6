package com.bravetor.soar.descriptor;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

/**
 * Byte buffer that holds text as ISO-8859-1, one byte per char. Chars above 255 fall outside its
 * contract and are caught only by assertions.
 */
public class Latin1Buffer extends ByteArrayOutputStream {

    /**
     * Construct an empty <code>Latin1Buffer</code>
     */
    public Latin1Buffer() {
        super();
    }

    /**
     * Construct a <code>Latin1Buffer</code> from a String.
     * @param string the provided string.
     */
    public Latin1Buffer(String string) {
        this();
        appendString(string);
    }


    /**
     * Append a <code>String</code> into the <code>ByteArrayOutputStream</code>.
     * @param string the provided string.
     * @return the builder instance
     */
    public Latin1Buffer appendString(String string) {
        return appendBytes(toLatin1Bytes(string));
    }

    /**
     * Append a <code>byte[]</code> into the <code>ByteArrayOutputStream</code>.
     * @param bytes the provided byte array
     * @return the builder instance
     */
    public Latin1Buffer appendBytes(byte[] bytes) {
        return appendRange(bytes, 0, bytes.length);
    }


    /**
     * Append a <code>byte[]</code> into the <code>ByteArrayOutputStream</code> from a sub-array
     * indicated by an offset and a length.
     * @param bytes the instance byte array in which the bytes belong to.
     * @param offset the inclusive lower bound index which indicates the first byte to write into the instance array.
     * @param length the number of bytes to write.
     * @return the builder instance
     */
    public Latin1Buffer appendRange(byte[] bytes, int offset, int length) {
        write(bytes, offset, length);
        return this;
    }


    /**
     * Append a <code>byte</code> into the <code>ByteArrayOutputStream</code>.
     * @param b the provided byte.
     * @return the builder instance
     */
    public Latin1Buffer appendByte(byte b) {
        write(b);
        return this;
    }

    /**
     * Append a <code>char</code> into the <code>ByteArrayOutputStream</code>.
     * @precondition isLatin1Char(ch)
     * @param ch the provided character
     * @return the builder instance
     */
    public Latin1Buffer appendChar(char ch) {
        assert isLatin1Char(ch);
        // The cast keeps the low 8 bits, which equal the Latin-1 code when the precondition holds.
        // For example, 0xE9 becomes byte 0xE9.
        write((byte) ch);
        return this;
    }


    /**
     * Append an <code>int</code> into the <code>ByteArrayOutputStream</code>.
     * @param i the provided integer.
     * @return the builder instance
     */
    public Latin1Buffer appendInt(int i) {
        // Writes decimal text, not binary. appendInt(-12) appends the three bytes '-', '1', '2'.
        appendString(Integer.toString(i));
        return this;
    }

    /**
     * Preconditions:
     * - s is Latin1
     * Postconditions:
     * - result is the Latin1 binary representation
     */
    public static byte[] toLatin1Bytes(String s) {
        assert isLatin(s);
        try {
            return s.getBytes(ClassFileConstants.CHARSET_NAME);
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support ISO-8859-1, so this branch is not expected to run.
            throw new AssertionError(e);
        }
    }

    /**
     * Preconditions:
     * - data is Latin1 encoded
     * Postconditions:
     * - result == data decoded as {@link String}
     */
    public static String toLatin1String(byte[] data) {
        // Each byte decodes to the char with the same value, so toLatin1Bytes and this method
        // invert each other.
        return new Latin1Buffer().appendBytes(data).toString();
    }

    @Override
    public String toString() {
        String result;
        try {
            result = new String(toByteArray(), ClassFileConstants.CHARSET_NAME);
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
        return result;
    }

    public int byteCount() {
        // count is the number of bytes written so far. Reading it copies no buffer, unlike
        // size-by-toByteArray.
        return count;
    }

    public static boolean isLatin(String s) {
        int nb = s.length();
        for (int i = 0; i < nb; i++) {
            if (isLatin1Char(s.charAt(i)) == false) {
                return false;
            }
        }
        return true;
    }

    public static boolean isLatin1Char(int bits) {
        // True only for 0 to 255. Any higher bit, or a negative value, makes the masked value
        // differ. For example, 0x100 & 255 is 0.
        return (bits & 255) == bits;
    }
}
