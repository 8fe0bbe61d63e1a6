/*
 * Describes a 68-byte record of seventeen 4-byte words, each holding the int address of another
 * record in the same MemoryBuffer. Each getRefN reads the word at offset N and wraps it in the
 * type stored there. Each setter writes value.getAddress() to that word and wraps putInt's result
 * the same way. Offset 0 holds a FrameBase, 4 a Descriptor, 8 an ObjectHeader, 12 and 16 Links and
 * 20 a Header. Two words each then hold ByteValue, ShortValue, WordValue and LongValue, and the
 * words at 56 to 64 hold FieldArrays.
 */
package com.fenreren.exec.frame;

import LANVETO.core.Address;
import LANVETO.core.MemoryBuffer;
import LANVETO.types.ByteValue;
import LANVETO.types.LongValue;
import LANVETO.types.ShortValue;
import LANVETO.types.WordValue;

import com.fenreren.memory.base.Link;

import ist.microjvm.heap.FieldArray;
import ist.microjvm.layout.ObjectHeader;

/**
 * Stack frame structure.
 */
public class Frame extends Address {
    public final static int REF0_OFFSET = 0;
    
    public final static int REF4_OFFSET = 4;
    
    public final static int REF8_OFFSET = 8;
    
    public final static int REF12_OFFSET = 12;
    
    public final static int REF16_OFFSET = 16;
    
    public final static int REF20_OFFSET = 20;
    
    public final static int REF24_OFFSET = 24;
    
    public final static int REF28_OFFSET = 28;
    
    public final static int REF32_OFFSET = 32;
    
    public final static int REF36_OFFSET = 36;
    
    public final static int REF40_OFFSET = 40;
    
    public final static int REF44_OFFSET = 44;
    
    public final static int REF48_OFFSET = 48;
    
    public final static int REF52_OFFSET = 52;
    
    public final static int REF56_OFFSET = 56;
    
    public final static int REF60_OFFSET = 60;
    
    public final static int REF64_OFFSET = 64;
    
    /**
     * The last word starts at 64 and spans 4 bytes, so 68 covers all seventeen words.
     */
    public final static int SIZE = 68;

    public Frame(char offset) {
        super(offset);
    }

    public Frame(int offset) {
        super(offset);
    }

    public Frame(MemoryBuffer buffer, char offset) {
        super(buffer, offset);
    }

    public Frame(MemoryBuffer buffer, int offset) {
        super(buffer, offset);
    }

    /**
     * Follows the word at REF20_OFFSET to the Header and returns its flags byte at offset 33. The
     * byte is sign-extended, so a stored 0xFF reads as -1.
     */
    public static int getSize(Frame frame) {
        return Header.getFlags(frame.getHeader());
    }

    /**
     * Gives the same result as frame.getRef0().
     */
    public static FrameBase getBase(Frame frame) {
        return frame.getRef0();
    }

    /**
     * Zero-extends the frame's own address, not a stored field, so an address of -1 gives
     * 4294967295.
     */
    public static long getLongSize(Frame frame) {
        return frame.getAddress() & 0xffffffffL;
    }

    /**
     * Every getter creates a new wrapper on each call, so two calls give distinct objects over the
     * same address. Compare addresses, not object references.
     */
    public FieldArray getRef64() {
        return new FieldArray((MemoryBuffer) this.memory, getInt(REF64_OFFSET));
    }

    /**
     * A null value throws NullPointerException from value.getAddress() before anything is written.
     */
    public FieldArray setRef64(FieldArray value) {
        return new FieldArray((MemoryBuffer) this.memory, putInt(REF64_OFFSET, value.getAddress()));
    }

    public FieldArray getRef60() {
        return new FieldArray((MemoryBuffer) this.memory, getInt(REF60_OFFSET));
    }

    public FieldArray setRef60(FieldArray value) {
        return new FieldArray((MemoryBuffer) this.memory, putInt(REF60_OFFSET, value.getAddress()));
    }

    public FieldArray getRef56() {
        return new FieldArray((MemoryBuffer) this.memory, getInt(REF56_OFFSET));
    }

    public FieldArray setRef56(FieldArray value) {
        return new FieldArray((MemoryBuffer) this.memory, putInt(REF56_OFFSET, value.getAddress()));
    }

    /**
     * The LongValue words at 48 and 52 hold addresses of values, not 8-byte values inline. Each is
     * a single 4-byte word.
     */
    public LongValue getRef52() {
        return new LongValue((MemoryBuffer) this.memory, getInt(REF52_OFFSET));
    }

    public LongValue setRef52(LongValue value) {
        return new LongValue((MemoryBuffer) this.memory, putInt(REF52_OFFSET, value.getAddress()));
    }

    public LongValue getRef48() {
        return new LongValue((MemoryBuffer) this.memory, getInt(REF48_OFFSET));
    }

    public LongValue setRef48(LongValue value) {
        return new LongValue((MemoryBuffer) this.memory, putInt(REF48_OFFSET, value.getAddress()));
    }

    public WordValue getRef44() {
        return new WordValue((MemoryBuffer) this.memory, getInt(REF44_OFFSET));
    }

    public WordValue setRef44(WordValue value) {
        return new WordValue((MemoryBuffer) this.memory, putInt(REF44_OFFSET, value.getAddress()));
    }

    public WordValue getRef40() {
        return new WordValue((MemoryBuffer) this.memory, getInt(REF40_OFFSET));
    }

    public WordValue setRef40(WordValue value) {
        return new WordValue((MemoryBuffer) this.memory, putInt(REF40_OFFSET, value.getAddress()));
    }

    public ShortValue getRef36() {
        return new ShortValue((MemoryBuffer) this.memory, getInt(REF36_OFFSET));
    }

    public ShortValue setRef36(ShortValue value) {
        return new ShortValue((MemoryBuffer) this.memory, putInt(REF36_OFFSET, value.getAddress()));
    }

    public ShortValue getRef32() {
        return new ShortValue((MemoryBuffer) this.memory, getInt(REF32_OFFSET));
    }

    public ShortValue setRef32(ShortValue value) {
        return new ShortValue((MemoryBuffer) this.memory, putInt(REF32_OFFSET, value.getAddress()));
    }

    public ByteValue getRef28() {
        return new ByteValue((MemoryBuffer) this.memory, getInt(REF28_OFFSET));
    }

    public ByteValue setRef28(ByteValue value) {
        return new ByteValue((MemoryBuffer) this.memory, putInt(REF28_OFFSET, value.getAddress()));
    }

    public ByteValue getRef24() {
        return new ByteValue((MemoryBuffer) this.memory, getInt(REF24_OFFSET));
    }

    public ByteValue setRef24(ByteValue value) {
        return new ByteValue((MemoryBuffer) this.memory, putInt(REF24_OFFSET, value.getAddress()));
    }

    /**
     * The Header address is the word at REF20_OFFSET; getSize reaches the flags through this
     * getter.
     */
    public Header getHeader() {
        return new Header((MemoryBuffer) this.memory, getInt(REF20_OFFSET));
    }

    public Header setHeader(Header value) {
        return new Header((MemoryBuffer) this.memory, putInt(REF20_OFFSET, value.getAddress()));
    }

    public Link getRef16() {
        return new Link((MemoryBuffer) this.memory, getInt(REF16_OFFSET));
    }

    public Link setRef16(Link value) {
        return new Link((MemoryBuffer) this.memory, putInt(REF16_OFFSET, value.getAddress()));
    }

    public Link getRef12() {
        return new Link((MemoryBuffer) this.memory, getInt(REF12_OFFSET));
    }

    public Link setRef12(Link value) {
        return new Link((MemoryBuffer) this.memory, putInt(REF12_OFFSET, value.getAddress()));
    }

    public ObjectHeader getRef8() {
        return new ObjectHeader((MemoryBuffer) this.memory, getInt(REF8_OFFSET));
    }

    public ObjectHeader setRef8(ObjectHeader value) {
        return new ObjectHeader((MemoryBuffer) this.memory, putInt(REF8_OFFSET, value.getAddress()));
    }

    public Descriptor getRef4() {
        return new Descriptor((MemoryBuffer) this.memory, getInt(REF4_OFFSET));
    }

    public Descriptor setRef4(Descriptor value) {
        return new Descriptor((MemoryBuffer) this.memory, putInt(REF4_OFFSET, value.getAddress()));
    }

    /**
     * The word is wrapped as it is, even when it is zero or stale. Nothing checks that the address
     * really points to a FrameBase.
     */
    public FrameBase getRef0() {
        return new FrameBase((MemoryBuffer) this.memory, getInt(REF0_OFFSET));
    }

    public FrameBase setRef0(FrameBase value) {
        return new FrameBase((MemoryBuffer) this.memory, putInt(REF0_OFFSET, value.getAddress()));
    }
}
