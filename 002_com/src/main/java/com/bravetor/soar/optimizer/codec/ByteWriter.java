package com.bravetor.soar.optimizer.codec;

import com.fenreren.util.ByteUtils;

public class ByteWriter {
    private byte[] buffer;
    private final boolean bigEndian;
    private int position;

    public ByteWriter(int initialSize_arg, boolean bigEndian_arg) {
        buffer=new byte[initialSize_arg];
        bigEndian=bigEndian_arg;
        position=0;
    }

    public ByteWriter(byte[] data, boolean bigEndian_arg) {
        buffer=data;
        bigEndian=bigEndian_arg;
        position=data.length;
    }

    public void setPosition(int position_arg) {
        position=position_arg;
    }

    public int position() {
        return position;
    }

    public void writeByte(byte value) {
        putByte(position++,value);
    }

    public void writeShort(short value) {
        putShort(position,value);
        position+=2;
    }

    public void writeChar(char value) {
        putChar(position,value);
        position+=2;
    }

    public void writeInt(int value) {
        putInt(position,value);
        position+=4;
    }

    public void writeIntAsChars(int value) {
        putChar(position,(char) (value & 0xFFFF));
        putChar(position + 2,(char) (value >>> 16));
        position+=4;
    }

    public void writeLong(long value) {
        putLong(position,value);
        position+=8;
    }

    public void writeZeros(int count) {
        assert count >= 0;
        position+=count;
        putByte(position,(byte) 0);
    }

    // the put methods grow the buffer and retry when the index is out of range
    public void putByte(int index, byte value) {
        try {
            buffer[index]=value;
        } catch (IndexOutOfBoundsException e) {
            grow();
            putByte(index,value);
        }
    }

    public void putChar(int index_arg, char value) {
        int index=index_arg;
        byte[] buffer_copy=buffer;
        try {
            if (bigEndian) {
                buffer_copy[index++]=(byte) ((value >> 8) & 0xFF);
                buffer_copy[index]=(byte) (value & 0xFF);
            } else {
                buffer_copy[index++]=(byte) (value & 0xFF);
                buffer_copy[index]=(byte) ((value >> 8) & 0xFF);
            }
        } catch (IndexOutOfBoundsException e) {
            grow();
            putChar(index_arg,value);
        }
    }

    public void putShort(int index_arg, short value) {
        int index=index_arg;
        byte[] buffer_copy=buffer;
        try {
            if (bigEndian) {
                buffer_copy[index++]=(byte) ((value >> 8) & 0xFF);
                buffer_copy[index]=(byte) (value & 0xFF);
            } else {
                buffer_copy[index++]=(byte) (value & 0xFF);
                buffer_copy[index]=(byte) ((value >> 8) & 0xFF);
            }
        } catch (IndexOutOfBoundsException e) {
            grow();
            putShort(index_arg,value);
        }
    }

    public void putInt(int index_arg, int value) {
        int index=index_arg;
        byte[] buffer_copy=buffer;
        try {
            if (bigEndian) {
                buffer_copy[index++]=(byte) ((value >> 24) & 255);
                buffer_copy[index++]=(byte) ((value >> 16) & 255);
                buffer_copy[index++]=(byte) ((value >> 8) & 255);
                buffer_copy[index]=(byte) (value & 255);
            } else {
                buffer_copy[index++]=(byte) (value & 255);
                buffer_copy[index++]=(byte) ((value >> 8) & 255);
                buffer_copy[index++]=(byte) ((value >> 16) & 255);
                buffer_copy[index]=(byte) ((value >> 24) & 255);
            }
        } catch (IndexOutOfBoundsException e) {
            grow();
            putInt(index_arg,value);
        }
    }

    public void putLong(int index_arg, long value) {
        int index=index_arg;
        byte[] buffer_copy=buffer;
        try {
            if (bigEndian) {
                buffer_copy[index++]=(byte) ((value >> 56) & 0xFF);
                buffer_copy[index++]=(byte) ((value >> 48) & 0xFF);
                buffer_copy[index++]=(byte) ((value >> 40) & 0xFF);
                buffer_copy[index++]=(byte) ((value >> 32) & 0xFF);
                buffer_copy[index++]=(byte) ((value >> 24) & 0xFF);
                buffer_copy[index++]=(byte) ((value >> 16) & 0xFF);
                buffer_copy[index++]=(byte) ((value >> 8) & 0xFF);
                buffer_copy[index]=(byte) (value & 0xFF);
            } else {
                buffer_copy[index++]=(byte) (value & 0xFF);
                buffer_copy[index++]=(byte) ((value >> 8) & 255);
                buffer_copy[index++]=(byte) ((value >> 16) & 255);
                buffer_copy[index++]=(byte) ((value >> 24) & 255);
                buffer_copy[index++]=(byte) ((value >> 32) & 255);
                buffer_copy[index++]=(byte) ((value >> 40) & 255);
                buffer_copy[index++]=(byte) ((value >> 48) & 255);
                buffer_copy[index]=(byte) ((value >> 56) & 255);
            }
        } catch (IndexOutOfBoundsException e) {
            grow();
            putLong(index_arg,value);
        }
    }

    public void writeBytes(byte[] bytes) {
        writeBytes(bytes,0,bytes.length);
    }

    public void writeBytes(byte[] bytes, int offset, int length) {
        assert offset >= 0;
        assert length >= 0;
        assert length + offset <= bytes.length;
        int start=position;
        int last=start + length;
        putByte(last,(byte) 0);
        System.arraycopy(bytes,offset,buffer,start,length);
        position=last;
    }

    public void writeString(String text) {
        writeBytes(text.getBytes());
    }

    public byte[] toByteArray() {
        byte[] from=buffer;
        int len=position;
        byte[] result=new byte[len];
        System.arraycopy(from,0,result,0,len);
        return result;
    }

    public byte getByte(int index) {
        try {
            return buffer[index];
        } catch (IndexOutOfBoundsException e) {
            assert index >= 0;
            return 0;
        }
    }

    public char getChar(int index) {
        try {
            return (char) ByteUtils.readUnsignedShort(buffer,index,!bigEndian);
        } catch (IndexOutOfBoundsException e) {
            assert index >= 0;
            return 0;
        }
    }

    public short getShort(int index) {
        try {
            return (short) ByteUtils.readUnsignedShort(buffer,index,!bigEndian);
        } catch (IndexOutOfBoundsException e) {
            assert index >= 0;
            return (short) 0;
        }
    }

    public int getInt(int index) {
        try {
            return ByteUtils.readIntSwapped(buffer,index,!bigEndian);
        } catch (IndexOutOfBoundsException e) {
            assert index >= 0;
            return 0;
        }
    }

    public int reserveInt() {
        int result=position;
        writeInt(0);
        return result;
    }

    public int reserveByte() {
        int result=position;
        writeByte((byte) 0);
        return result;
    }

    public int reserveChar() {
        int result=position;
        writeChar('\u0000');
        return result;
    }

    public int reserveBytes(int size_in_bytes) {
        int result=position;
        for (int i=0; i < size_in_bytes; i++) {
            putByte(position++,(byte) 0);
        }
        return result;
    }

    public void clearRange(int start, int length) {
        byte[] dest=buffer;
        int i=start + length;
        while (--i >= start) {
            dest[i]=0;
        }
        assert isZeroRange(0,dest.length);
    }

    private boolean isZeroRange(int from, int end) {
        byte[] data=buffer;
        for (int i=from; i < end; i++) {
            if (data[i]!=0) {
                return false;
            }
        }
        return true;
    }

    public void reset() {
        position=0;
    }

    private void grow() {
        int oldLength=buffer.length;
        byte[] oldBuffer=buffer;
        int newLength=(oldLength + 1) * 2;
        buffer=new byte[newLength];
        System.arraycopy(oldBuffer,0,buffer,0,oldLength);
    }
}
