/*
 * Tests ManagedCRuntime's memory helpers on plain byte arrays. One part copies data segments from
 * a classpath resource into memory; the other is wait32 and notify, which park and wake threads on
 * a 32-bit cell at a byte offset. The assertions expect wait32 to return 0 when woken, 1 when the
 * cell does not hold the expected value, and 2 when the timeout runs out, and expect notify to
 * return the number of waiters it woke. Waiting threads are created through waitOn, which returns
 * only once the thread is parked, so a later notify cannot run ahead of the wait.
 */
package com.bravetor.soar;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import ej.bon.ByteArray;

class ManagedCRuntimeTest {

	/** examples/soar/soar-example.seg: cell 0 = 42, "ready" at 8; the text sits at byte 24 of the resource. */
	private static final String SEGMENTS = "/soar-example.seg";

	/**
	 * The one-element array carries the result out of the thread, and an interrupt is recorded as
	 * -1. A timeout of -1 leaves the wait unbounded, which is why the thread reaches WAITING
	 * rather than TIMED_WAITING.
	 */
	private static Thread waitOn(byte[] mem, int offset, int expected, int[] result) throws InterruptedException {
		Thread t = new Thread(() -> {
			try {
				result[0] = ManagedCRuntime.wait32(mem, offset, expected, -1);
			} catch (InterruptedException e) {
				result[0] = -1;
			}
		});
		t.start();
		while (t.getState() != Thread.State.WAITING) {
			Thread.sleep(1);
		}
		return t;
	}

	@Test
	void loadsSegmentsAndWakesAWaiterOnACell() throws Exception {
		byte[] mem = new byte[64];
		ManagedCRuntime.copyActiveDataSegments(SEGMENTS, mem);
		assertEquals(42, ByteArray.readInt(mem, 0));
		assertEquals("ready", new String(mem, 8, 5, StandardCharsets.US_ASCII));

		int[] result = new int[1];
		Thread t = waitOn(mem, 0, 42, result);
		// Changes a byte of the cell before notifying; the woken waiter still returns 0, because
		// it was woken rather than re-checking the value.
		mem[3] = 43;
		assertEquals(1, ManagedCRuntime.notify(mem, 0, 1));
		t.join(5000);
		assertEquals(0, result[0]);
	}

	@Test
	void wait32ReturnsNotEqualOrTimedOut() throws Exception {
		byte[] mem = new byte[8];
		mem[7] = 5;
		// Bytes 4 to 7 form the cell and it does not hold 6, so the call returns 1 without
		// blocking.
		assertEquals(1, ManagedCRuntime.wait32(mem, 4, 6, -1));
		// With a matching value, both a positive timeout and a zero timeout end in 2.
		assertEquals(2, ManagedCRuntime.wait32(mem, 4, 5, 2000000L));
		assertEquals(2, ManagedCRuntime.wait32(mem, 4, 5, 0));
		// timed-out waiters leave the cell, so nothing is left to wake
		assertEquals(0, ManagedCRuntime.notify(mem, 4, 1));
	}

	@Test
	void notifyWakesAtMostTheCountGiven() throws Exception {
		byte[] mem = new byte[4];
		int[] first = new int[1];
		int[] second = new int[1];
		Thread t1 = waitOn(mem, 0, 0, first);
		Thread t2 = waitOn(mem, 0, 0, second);
		// The join on t2 and the check on t1 expect the second waiter to be the one woken by a
		// count of 1.
		assertEquals(1, ManagedCRuntime.notify(mem, 0, 1));
		t2.join(5000);
		assertEquals(Thread.State.WAITING, t1.getState());
		// A count of 5 still wakes only the one waiter left.
		assertEquals(1, ManagedCRuntime.notify(mem, 0, 5));
		t1.join(5000);
		assertEquals(0, first[0]);
		assertEquals(0, second[0]);
	}

	@Test
	void anInterruptedWaiterLeavesTheCell() throws Exception {
		byte[] mem = new byte[4];
		int[] result = new int[1];
		Thread t = waitOn(mem, 0, 0, result);
		t.interrupt();
		t.join(5000);
		assertEquals(-1, result[0]);
		// The interrupted waiter is no longer registered, so there is nothing to wake.
		assertEquals(0, ManagedCRuntime.notify(mem, 0, 1));
	}

	@Test
	void copyPassiveDataSegmentCopiesFromTheResourceOffsetOrFails() throws Exception {
		byte[] mem = new byte[8];
		// Copies 5 bytes from resource offset 24 into mem starting at 2.
		ManagedCRuntime.copyPassiveDataSegment(SEGMENTS, 24, mem, 2, 5);
		assertEquals("ready", new String(mem, 2, 5, StandardCharsets.US_ASCII));

		byte[] before = mem.clone();
		assertThrows(IOException.class, () -> ManagedCRuntime.copyPassiveDataSegment("/no-such.seg", 0, mem, 0, 1));
		// The range 4 + 5 = 9 runs past the 8-byte array; this fails with IOException, and neither
		// failure changes mem.
		assertThrows(IOException.class, () -> ManagedCRuntime.copyPassiveDataSegment(SEGMENTS, 24, mem, 4, 5));
		assertArrayEquals(before, mem);
	}
}
