/*
 * Checks CallArguments: emitCall writes a call header and one byte per argument through a
 * CodeEmitter, and describeCall prints a descriptor held in code bytes.
 */
package com.fenreren.call;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;

import com.fenreren.stub.emit.CodeEmitter;

import LANVETO.base.core.factory.ValueFactory;
import LANVETO.core.TextBuilder;

class CallArgumentsTest {

	@Test
	void argumentsGoToRegistersThenStackThenSpillSlots() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		StringBuilder header = new StringBuilder();
		// Records emitPair and emitFlagged as header text and emitByte in the byte stream;
		// emitChar and emitInt drop their input.
		CodeEmitter e = new CodeEmitter() {
			public void emitEnd() { header.append(" end"); }
			public void emitPair(int a, int b) { header.append(a).append(',').append(b); }
			public void emitFlagged(boolean f, int n) { header.append(',').append(f).append(',').append(n); }
			public void emitChar(char c) { }
			public void emitInt(int n) { }
			public void emitByte(byte b) { bytes.write(b); }
		};
		// word, long, word, int, int, quad
		CallArguments.emitCall(e, 0, 7, new byte[] { 4, 11, 4, 6, 6, 7 }, true);
		// "7,3" comes from emitPair and ",true,6" from emitFlagged. The absence of " end" shows
		// emitEnd was not called. The six argument bytes follow in argument order.
		assertEquals("7,3,true,6", header.toString());
		// register 0; long in registers 2-3; stack word 4; two ints in one spill slot; next spill slot
		assertArrayEquals(new byte[] { 0, 2 << 3 | 2, 4 << 3, 0 << 3 | 4, 1 << 3 | 4, 1 << 3 | 6 }, bytes.toByteArray());
	}

	@Test
	void describesAPackedDescriptor() {
		byte[] d = { 0, 0, 0, 0, 0, 0, 0x21, (byte) 0x82, 18, 12 };
		TextBuilder t = new TextBuilder();
		// The result equals the descriptor's length of ten bytes.
		assertEquals(10, CallArguments.describeCall(0, t, ValueFactory.newCode(d)));
		assertEquals(" 1 2 2 true 2 false true false 1 true false false", t.toString());
	}
}
