/*
 * Reads a hand-built image through ClassFile and maps code addresses back to their class and
 * method. image writes the fields big-endian through DataOutputStream, and Source reads them back
 * with DataInputStream. The lookup is built over a ReferenceIndex whose resources are indexed
 * first. A second test shows that a wrong magic value is rejected.
 */
package com.fenreren.d.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.jupiter.api.Test;

import com.fenreren.d.e.offset.CompositeLookup;
import com.fenreren.d.e.offset.Offset;
import com.fenreren.d.e.offset.ReferenceIndex;
import com.fenreren.d.e.offset.TypeLocation;
import com.fenreren.debug.api.DataSource;
import com.fenreren.debug.api.DebugException;

class DebugModelTest {

	/** A big-endian stream; values are plain int addresses. */
	static class Source implements DataSource {
		final DataInputStream in;

		Source(byte[] bytes) {
			in = new DataInputStream(new ByteArrayInputStream(bytes));
		}

		/**
		 * Only the plain read methods touch the stream; the lookup and legacy methods do nothing,
		 * readObject gives null and readString always returns "A".
		 */
		public LinkContext lookupClass(String c) { return null; }
		public void setFlag(boolean flag) { }
		public void copyRange(LinkContext l, long o, long v) { }
		public int readInt() throws IOException { return in.readInt(); }
		public char readChar() throws IOException { return in.readChar(); }
		public byte readByte() throws IOException { return in.readByte(); }
		public void readIntsLegacy(int[] b, int c) { }
		public void readFully(byte[] b, int o, int l) throws IOException { in.readFully(b, o, l); }
		public byte[] bytesOf(String v) { return v.getBytes(); }
		public long readLong() throws IOException { return in.readLong(); }
		/**
		 * A length-prefixed array: an int count, then that many chars.
		 */
		public char[] readChars() throws IOException {
			char[] c = new char[in.readInt()];
			for (int i = 0; i < c.length; i++)
				c[i] = in.readChar();
			return c;
		}
		/**
		 * Bytes use the same layout; readFully throws EOFException if the stream ends early.
		 */
		public byte[] readBytes() throws IOException {
			byte[] b = new byte[in.readInt()];
			in.readFully(b);
			return b;
		}
		/**
		 * Addresses are stored as plain ints and wrapped in Offset.
		 */
		public Position readValue() throws IOException { return new Offset(in.readInt()); }
		public void setFlagLegacy(boolean value) { }
		public Object readObject(ClassDescriptor m) { return null; }
		public String readString() { return "A"; }
	}

	/**
	 * The writes follow one fixed sequence, so one byte too many or too few shifts every later
	 * field.
	 */
	static byte[] image(int magic) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(bytes);
		o.writeLong(1); o.writeInt(1); o.writeInt(0); o.writeByte(0); // checksum, version, flags
		o.writeByte(1); o.writeInt(magic); o.writeInt(0); o.writeByte(0); // endianness, no extra, no resources
		o.writeInt(0); // properties
		o.writeInt(1); o.writeInt(1); o.writeChar('s'); o.writeByte(1); o.writeInt(-1); // one system loader
		o.writeInt(0); // system loader index
		o.writeInt(1); // one class A at 0x100
		// Class A's name is written as length 1, then the single byte 'A'.
		o.writeInt(0x100); o.writeByte(1); o.writeInt(0); o.writeInt(0); o.writeInt(1); o.writeByte('A');
		o.writeInt(0); o.writeInt(0); o.writeByte(0); o.writeInt(0); // no interfaces, names, source
		o.writeInt(0); o.writeInt(0); o.writeInt(0); // modifiers, instance size, loader 0
		o.writeInt(0); o.writeInt(0); o.writeInt(0); o.writeInt(0); o.writeByte(0); o.writeByte(0);
		for (int i = 0; i < 6; i++)
			o.writeInt(0); // no method defs, no fields
		o.writeInt(1); // one method body m()V at 0x200, code 0x300..0x320
		// The name "m" and the signature "()V" are each written as an int length followed by their
		// bytes.
		o.writeInt(0x200); o.writeInt(1); o.writeByte('m'); o.writeInt(3); o.writeBytes("()V");
		o.writeInt(0); o.writeByte(0); o.writeInt(0x300); o.writeInt(0); o.writeInt(0x320); o.writeByte(0);
		for (int i = 0; i < 6; i++)
			o.writeInt(0);
		o.writeByte(0); o.writeInt(0); o.writeInt(0); // no extras, throws, locals
		return bytes.toByteArray();
	}

	@Test
	void readsAnImageAndMapsAddressesToClassAndMethod() throws Exception {
		ClassFile cf = new ClassFile();
		// The magic comes from ClassFile itself, so this image is accepted.
		cf.read(new Source(image(ClassFile.MAGIC)));
		ClassModel a = cf.getLinkedClasses()[0];
		assertEquals("LA;", new String(a.bytes));
		assertSame(cf.systemLoader, cf.getLoader(0));

		// The index is filled with indexResources before CompositeLookup is built over it.
		ReferenceIndex index = new ReferenceIndex(cf);
		index.indexResources();
		CompositeLookup lookup = new CompositeLookup(index);
		// 0x310 lies inside method m's code, which spans 0x300 to 0x320, so the lookup gives class
		// A as owner and m as member.
		TypeLocation at = (TypeLocation) lookup.locate(0x310);
		assertSame(a, at.owner);
		assertEquals("m", at.field.getNameString());
		// memberAt takes the method's own address 0x200, and classAt takes the class address
		// 0x100.
		assertSame(at.field, lookup.memberAt(0x200));
		assertSame(a, lookup.classAt(0x100));
		// 0x321 lies past the code end, so no location is found.
		assertNull(lookup.locate(0x321));
	}

	@Test
	void rejectsAnImageWithTheWrongMagic() {
		// Only the magic differs from the accepted image.
		assertThrows(DebugException.class, () -> new ClassFile().read(new Source(image(0x11223344))));
	}
}
