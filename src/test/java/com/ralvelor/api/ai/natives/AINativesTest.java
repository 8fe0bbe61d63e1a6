/*
 * Tests AINatives' set-up and output reads through its static fields: the input and output size
 * lists, the three stored output arrays and the single read index. Every call shares these fields,
 * so reset clears them before each test.
 */
package com.ralvelor.api.ai.natives;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class AINativesTest {

	@BeforeEach
	void reset() {
		AINatives.inSize_.clear();
		AINatives.outSize_.clear();
		AINatives.int8OutputValues_ = null;
		AINatives.uint8OutputValues_ = null;
		AINatives.floatOutputValues_ = null;
		AINatives.index = 0;
	}

	@Test
	void setUpGivesTensorFactsWithLatestAtIndexZero() {
		// Two set-ups are made. The latest is at index 0 and the first is at index 1.
		AINatives.TfLiteMicroSetUpSimu(new int[] { 1, 28, 28, 1 }, 9, new int[] { 1, 10 }, 1, null, null, null);
		AINatives.TfLiteMicroSetUpSimu(new int[] { 1, 8 }, 3, new int[] { 1, 4 }, 9, null, null, null);
		// A dims array is sized from GetInputTensorSize and then filled in by GetInputTensorDims.
		int[] dims = new int[AINatives.GetInputTensorSize(0, 1)];
		AINatives.GetInputTensorDims(0, 1, dims);
		assertArrayEquals(new int[] { 1, 28, 28, 1 }, dims);
		assertEquals(9, AINatives.GetInputTensorType(0, 1));
		dims = new int[AINatives.GetOutputTensorSize(0, 0)];
		AINatives.GetOutputTensorDims(0, 0, dims);
		assertArrayEquals(new int[] { 1, 4 }, dims);
		assertEquals(9, AINatives.GetOutputTensorType(0, 0));
		// RunInference returns 0 here.
		assertEquals(0, AINatives.RunInference(0));
	}

	@Test
	void storedOutputsAreReadTenApartWithOneSharedWrappingIndex() {
		byte[] int8 = new byte[20];
		float[] floats = new float[20];
		for (int i = 0; i < 20; i++) {
			int8[i] = (byte) i;
			floats[i] = i / 2f;
		}
		// The output shape {2} gives 2 values per output, and 20 stored values make two outputs.
		AINatives.TfLiteMicroSetUpSimu(new int[] { 1 }, 9, new int[] { 2 }, 9, int8, null, floats);
		byte[] bytes = new byte[2];
		float[] values = new float[2];
		AINatives.GetOutputData_Int8(0, 0, bytes, 2);
		assertArrayEquals(new byte[] { 0, 1 }, bytes);
		// The index is shared by both kinds of read. After the int8 read it is 1, so the float
		// read starts at 1×10, giving floats[10]=5 and floats[11]=5.5.
		AINatives.GetOutputData_Float32(0, 0, values, 2);
		assertArrayEquals(new float[] { 5f, 5.5f }, values);
		// two outputs of length 2: the index wraps back to 0
		AINatives.GetOutputData_Int8(0, 0, bytes, 2);
		assertArrayEquals(new byte[] { 0, 1 }, bytes);
	}

	@Test
	void tenValueOutputsWrapAfterTheLastStoredOne() {
		byte[] int8 = new byte[30];
		for (int i = 0; i < 30; i++) {
			int8[i] = (byte) i;
		}
		// 30 stored values read 10 at a time make three outputs.
		AINatives.TfLiteMicroSetUpSimu(new int[] { 1 }, 9, new int[] { 10 }, 9, int8, null, null);
		byte[] bytes = new byte[10];
		// The reads start at 0, 10 and 20, then wrap back to 0 once the stored values run out.
		for (int first : new int[] { 0, 10, 20, 0 }) {
			AINatives.GetOutputData_Int8(0, 0, bytes, 10);
			assertEquals(first, bytes[0]);
		}
	}

	@Test
	void outputsAreRandomWhereNoneWasEverStored() {
		AINatives.TfLiteMicroSetUpSimu(new int[] { 1 }, 9, new int[] { 8 }, 1, new byte[] { 7, 7, 7 }, null, null);
		// a later set-up without values keeps the stored ones
		AINatives.TfLiteMicroSetUpSimu(new int[] { 1 }, 9, new int[] { 8 }, 1, null, null, null);
		float[] values = new float[64];
		// No float values were ever stored, so each value comes back in [0,1) and the shared index
		// does not move.
		AINatives.GetOutputData_Float32(0, 0, values, values.length);
		for (float value : values) {
			assertTrue(value >= 0f && value < 1f);
		}
		assertEquals(0, AINatives.index);
		byte[] bytes = new byte[3];
		// The int8 values from the first set-up are still returned, and this read advances the
		// index to 1.
		AINatives.GetOutputData_Int8(0, 0, bytes, 3);
		assertArrayEquals(new byte[] { 7, 7, 7 }, bytes);
		assertEquals(1, AINatives.index);
	}
}
