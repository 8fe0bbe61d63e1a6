/*
 * Demonstrates ManagedCRuntime's wait/notify on a memory cell. The data segments are copied into a
 * byte array, a thread blocks in wait32 on cell 0 with the value just read, and main changes the
 * cell and notifies one waiter.
 */
package com.bravetor.soar.example;

import com.bravetor.soar.ManagedCRuntime;

import ej.bon.ByteArray;

import java.nio.charset.StandardCharsets;

/**
 * Loads the active data segments of examples/soar/soar-example.seg into a 64-byte memory, then wakes
 * a thread waiting on the 32-bit cell at offset 0.
 */
public class ManagedCRuntimeExample {

	public static void main(String[] args) throws Exception {
		String resource = args.length > 0 ? args[0] : "/soar-example.seg";
		byte[] mem = new byte[64];
		ManagedCRuntime.copyActiveDataSegments(resource, mem);
		int expected = ByteArray.readInt(mem, 0);
		System.out.println("cell 0 = " + expected + ", bytes 8..12 = \"" + new String(mem, 8, 5, StandardCharsets.US_ASCII) + "\"");

		// A one-element array lets the lambda hand its result back; the join further down makes
		// the write visible to main.
		int[] result = new int[1];
		Thread waiter = new Thread(() -> {
			try {
				result[0] = ManagedCRuntime.wait32(mem, 0, expected, -1);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		});
		waiter.start();
		// Polling until the waiter is in WAITING makes sure notify comes after the wait has begun.
		while (waiter.getState() != Thread.State.WAITING) {
			Thread.sleep(1);
		}
		System.out.println("waiter is waiting on cell 0 for value " + expected);

		// Bumping a byte of cell 0 makes its value differ from expected before the waiter is
		// notified.
		mem[3]++;
		int woken = ManagedCRuntime.notify(mem, 0, 1);
		waiter.join();
		System.out.println("notify woke " + woken + " waiter(s); wait32 returned " + result[0] + " (0 = woken), cell 0 = "
				+ ByteArray.readInt(mem, 0));
	}
}
