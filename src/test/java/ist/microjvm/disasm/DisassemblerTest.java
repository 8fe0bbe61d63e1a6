/*
 * Disassembles a small compact-method image into text and round-trips integers through
 * VarIntCodec, checking encoded sizes and one encoded byte.
 */
package ist.microjvm.disasm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import LANVETO.base.core.factory.ValueFactory;
import LANVETO.core.MemoryBuffer;
import LANVETO.types.ByteValue;
import LANVETO.types.WordValue;
import ist.microjvm.VmRuntime;

class DisassemblerTest {

	@Test
	void disassemblesACompactMethod() {
		// word 0: no class, byte 4: compact header flags, code from byte 5
		byte[] image = { 0, 0, 0, 0, (byte) 0x81, 0x01, 0x3F, 0x02, 5, 6 };
		MemoryBuffer m = ValueFactory.newCode(image);
		// The range starts at offset 0 and covers the whole image; the text is passed to each
		// assertTrue so it is shown if a check fails.
		String text = new VmRuntime().support.disassemble(0, m, image.length, null).toString();
		assertTrue(text.contains("isCompact true"), text);
		assertTrue(text.contains("00000005: OPassign(1) 3 <- -1"), text);
		assertTrue(text.contains("00000007: OPassign_wide(2) 5 <- 6"), text);
	}

	@Test
	void varIntsUseSevenBitsPerByte() {
		MemoryBuffer m = ValueFactory.newCode(new byte[16]);
		// 0x90000000: a kernel address past 2 GB, as KernelLinker writes resolved targets
		int[] values = { 0, 127, 128, 300, Integer.MAX_VALUE, 0x90000000 };
		// At seven bits per byte, 0 through 127 take one byte and 128 through 300 take two.
		// Integer.MAX_VALUE needs 31 bits and 0x90000000 (a negative int) needs 32, so both take
		// five bytes.
		int[] sizes = { 1, 1, 2, 2, 5, 5 };
		for (int i = 0; i < values.length; i++) {
			// The returned value points just past the last byte written, so subtracting the start
			// offset 3 gives the encoded length.
			assertEquals(sizes[i], VarIntCodec.writeVarInt(new ByteValue(m, 3), values[i]).offset - 3);
			WordValue result = new WordValue(m, 12);
			assertEquals(3 + sizes[i], VarIntCodec.readVarInt(new ByteValue(m, 3), result).offset);
			assertEquals(values[i], result.readInt(0));
		}
		VarIntCodec.writeVarInt(new ByteValue(m, 3), 300);
		// 300 has low seven bits 0x2C; with the continuation bit 0x80 added, the first byte is
		// 0xAC, which is 172.
		assertEquals((byte) 172, m.readByte(3));
	}
}
