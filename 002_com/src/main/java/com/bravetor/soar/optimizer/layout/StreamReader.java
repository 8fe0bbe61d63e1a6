/*
 * Decodes primitive values, byte arrays and interned char arrays from an InputStream as a
 * DataSource, in big-endian order unless setFlag changes it. readInto stores the stream and hands
 * this reader to a ClassFile, which pulls values through the read methods. The stream is closed
 * when that returns, and any I/O failure is wrapped in a DebugException. Every multi-byte read
 * goes through readFully, which fails with an IOException at end of stream.
 */
package com.bravetor.soar.optimizer.layout;

import LANVETO.lang.annotation.Nullable;
import com.fenreren.debug.api.DataSource;
import com.fenreren.debug.api.DebugException;
import com.fenreren.debug.jdwp.TypeFlags;
import com.fenreren.d.model.ClassDescriptor;
import com.fenreren.d.model.ClassFile;
import com.fenreren.d.model.LinkContext;
import com.fenreren.util.ByteUtils;
import com.fenreren.util.Utf8SymbolTable;

import java.io.IOException;
import java.io.InputStream;

public abstract class StreamReader implements TypeFlags, DataSource {

    protected String name;

    protected Utf8SymbolTable decoder;

    protected boolean bigEndian;

    public StreamReader() {
        this(new Utf8SymbolTable());
    }

    public StreamReader(Utf8SymbolTable decoder) {
        this(true, decoder);
    }

    public StreamReader(boolean bigEndian, Utf8SymbolTable decoder) {
        this.bigEndian = bigEndian;
        this.decoder = decoder;
        this.name = "unknown";
    }

    /**
     * Builds a fresh ClassFile through createVisitor, which subclasses may override, and fills it
     * from the stream.
     */
    protected LinkContext parseSection(InputStream in) throws DebugException {
        ClassFile clz = createVisitor();
        readInto(clz, in);
        return clz;
    }

    /**
     * ldv must be a ClassFile, or the cast fails.
     */
    public void readInto(LinkContext ldv, InputStream in) throws DebugException {
        try {
            this.input = in;
            try (InputStream input = in) {
                ((ClassFile)ldv).read(this);
            }
        } catch (IOException e) {
            throw new DebugException("error in reading debug section", e);
        }
    }

    // Shared buffer for decoding fixed-size primitive values
    private static byte[] scratch = new byte[8];
    @Nullable
    private InputStream input;

    @Override
    public int readInt() throws IOException {
        readFully(scratch, 0, 4);
        return ByteUtils.readInt(scratch, 0, bigEndian);
    }

    @Override
    public char readChar() throws IOException {
        readFully(scratch, 0, 2);
        return ByteUtils.readChar(scratch, 0, bigEndian);
    }

    @Override
    public byte readByte() throws IOException {
        InputStream in = this.input;
        assert in != null;
        int i = in.read();
        if (i == -1) {
            throw new IOException();
        }
        return (byte)i;
    }

    @Override
    public long readLong() throws IOException {
        readFully(scratch, 0, 8);
        return ByteUtils.readLong(scratch, 0, bigEndian);
    }

    @Override
    public void readFully(byte[] buf, int start, int len) throws IOException {
        int end = start + len;
        InputStream in = this.input;
        assert in != null;
        int i = start;
        // Loops because read may return fewer bytes than asked for; a len of 0 reads nothing.
        while (i < end) {
            int nread = in.read(buf, i, end - i);
            if (nread == -1) {
                throw new IOException();
            }
            i += nread;
        }
    }

    @Override
    public char[] readChars() throws IOException {
        // A 4-byte count of 2-byte chars follows, and a negative count fails at array creation.
        // The result is whatever decoder.intern returns.
        int len = readInt();
        char[] chars = new char[len];
        for (int i = 0; i < len; i++) {
            chars[i] = readChar();
        }
        return decoder.intern(chars);
    }

    @Override
    public byte[] readBytes() throws IOException {
        int len = readInt();
        byte[] bytes = new byte[len];
        readFully(bytes, 0, len);
        return bytes;
    }

    @Nullable
    @Override
    public Object readObject(ClassDescriptor cd) throws IOException {
        // Skips the length-prefixed object payload
        int skip = readInt();
        // A zero or negative length consumes nothing; the payload is never decoded, and null is
        // always returned.
        while (--skip >= 0) {
            readByte();
        }
        return null;
    }

    public ClassFile createVisitor() {
        return new ClassFile();
    }

    @Override
    public void setFlag(boolean b) {
        bigEndian = b;
    }

    @Override
    public void setFlagLegacy(boolean b) {
        setFlag(b);
    }

    @Override
    public String readString() {
        // Returns the name field, not stream data; it stays "unknown" until setName changes it.
        return name;
    }

    protected void setName(String name) {
        this.name = name;
    }

}
