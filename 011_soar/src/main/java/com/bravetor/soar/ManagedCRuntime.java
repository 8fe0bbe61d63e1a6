package com.bravetor.soar;

import ej.bon.ByteArray;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Helpers for a byte-array memory: loading data segments from resources, and wait/notify on 32-bit
 * cells keyed by their byte offset.
 */
public class ManagedCRuntime {

	private static final long ONE_MILLIS_IN_NANO = 1000000L;

	/**
	 * Return codes of wait32: 0 means woken by notify, 1 means the value differed, 2 means the
	 * timeout elapsed.
	 */
	private static final int WAIT_OK = 0;
	private static final int WAIT_NOT_EQUAL = 1;

	private static final int WAIT_TIMED_OUT = 2;

	private static final int INFINITE_TIMEOUT = -1;

	/**
	 * Copies active data segments into memory.
	 *
	 * @param activeDataSegmentsResource The name of the resource containing active data segments.
	 * @param mem                        Managed memory.
	 */
	public static void copyActiveDataSegments(String activeDataSegmentsResource, byte[] mem) throws IOException {
		try (InputStream is = ManagedCRuntime.class.getResourceAsStream(activeDataSegmentsResource)) {
			// A missing resource leaves mem unchanged.
			if (is == null) {
				return;
			}
			try (DataInputStream dis = new DataInputStream(is)) {
				// Resource layout: a segment count, then for each segment its memory offset, its
				// length and that many bytes, with integers read big-endian.
				int count = dis.readInt();
				for (int i = 0; i < count; ++i) {
					int off = dis.readInt();
					int len = dis.readInt();
					dis.readFully(mem, off, len);
				}
			}
		}
	}

	/**
	 * Retrieves the binary content of a passive data segment from a resource.
	 *
	 * @param passiveDataSegmentResource The name of the resource containing binary data.
	 * @param dataSegmentOfs             Offset of the binary content in the resource.
	 * @param off                        Offset in memory where the data is copied.
	 * @param len                        Length of the data.
	 */
	public static void copyPassiveDataSegment(String passiveDataSegmentResource, int dataSegmentOfs, byte[] mem,
			int off, int len) throws IOException {
		try (InputStream is = ManagedCRuntime.class.getResourceAsStream(passiveDataSegmentResource)) {
			if (is == null) {
				throw new IOException();
			}
			// Checks the target range before reading anything.
			if (off + len > mem.length) {
				throw new IOException();
			}
			if (dataSegmentOfs < 0) {
				throw new IOException();
			}
			is.skipNBytes(dataSegmentOfs);
			// Returns only after the skip, so a bad resource offset is still reported for an empty
			// segment.
			if (len == 0) {
				return;
			}
			if (is.readNBytes(mem, off, len) != len) {
				throw new IOException();
			}
		}
	}

	/**
	 * Used to manage threads waiting through wait32 wait function
	 */
	static class Waiter {

		boolean wake;
		Waiter previous;
		Waiter next;

		/**
		 * Pauses the Waiter
		 */
		public int pause() throws InterruptedException {
			synchronized (this) {
				// Loops so that a wakeup without wake set goes back to waiting.
				while (!this.wake) {
					this.wait();
				}
				return WAIT_OK;
			}
		}

		/**
		 * Pauses the Waiter for a finite time
		 *
		 * @param timeoutInNanoseconds the maximum number of nanoseconds to pause
		 */
		public int pause(long timeoutInNanoseconds) throws InterruptedException {
			synchronized (this) {
				// A zero timeout reports a timeout at once without looking at wake.
				if (timeoutInNanoseconds == 0) {
					return WAIT_TIMED_OUT;
				}
				while (true) {
					if (this.wake) {
						return WAIT_OK;
					}
					// Splits the budget for Object.wait, e.g. 2500000 ns gives 2 ms and 500000 ns.
					long milliseconds = timeoutInNanoseconds / ONE_MILLIS_IN_NANO;
					int nanos = (int) (timeoutInNanoseconds % ONE_MILLIS_IN_NANO);

					long from = System.nanoTime();
					this.wait(milliseconds, nanos);
					long to = System.nanoTime();

					// Subtracts the time actually spent, so an early wakeup waits only for what is
					// left.
					timeoutInNanoseconds -= (to - from);
					if (timeoutInNanoseconds <= 0) {
						return WAIT_TIMED_OUT;
					}
				}
			}
		}

		/**
		 * Wakes up the waiter
		 */
		public void wake() {
			synchronized (this) {
				this.wake = true;
				this.notify();
			}
		}
	}

	/**
	 * Map telling which address is waited by which Waiter
	 * Address is represented as an Integer cause it's an index in managed memory or extern memory
	 * An address can be waited by several threads, in that case we use a linked list of waiters
	 */
	private static Map<Integer, Waiter> WAITERS = new HashMap<>();

	/**
	 * Standard wait 32 function
	 *
	 * @param mem           [in] array of byte containing the variable at offset
	 * @param offset        [in] offset in mem, should be 32 bits aligned
	 * @param expectedValue [in] 32 bits value expected at address offset
	 * @param timeout       [in] timeout in nanoseconds, -1 for infinite timeout
	 */
	public static int wait32(byte[] mem, int offset, int expectedValue, long timeout) throws InterruptedException {
		if (offset % 4 != 0) {
			throw new IllegalArgumentException();
		}

		Waiter waiter;
		Integer addr = offset;

		// The value check and the registration share one lock, so notify cannot run between them.
		synchronized (WAITERS) {
			//wait not equal
			int value = ByteArray.readInt(mem, offset);
			if (expectedValue != value) {
				return WAIT_NOT_EQUAL;
			}
			//wait
			waiter = new Waiter();
			// New waiters go at the head, so the map holds the newest waiter and next leads to
			// older ones.
			Waiter last = WAITERS.get(addr);
			if (last != null) {
				waiter.next = last;
				last.previous = waiter;
			}
			WAITERS.put(addr, waiter);
		}

		//start waiting, we don't want to start waiting when we own the monitor
		int ret = WAIT_TIMED_OUT;
		InterruptedException interrupted = null;
		try {
			if (timeout == INFINITE_TIMEOUT) {
				ret = waiter.pause();
			} else {
				ret = waiter.pause(timeout);
			}
		} catch (InterruptedException e) {
			interrupted = e;
		}

		//if we timed out or were interrupted, remove ourself from the list
		if (ret == WAIT_TIMED_OUT || interrupted != null) {
			synchronized (WAITERS) {
				Waiter next = waiter.next;
				Waiter previous = waiter.previous;
				if (previous != null) {
					previous.next = next;
				}

				if (next != null) {
					next.previous = previous;
				}

				//Check if first of the list
				if (WAITERS.get(addr) == waiter) {
					if (next == null) {
						WAITERS.remove(addr);
					} else {
						WAITERS.put(addr, next);
					}
				}
			}
		}

		if (interrupted != null) {
			throw interrupted;
		}
		return ret;
	}

	/**
	 * Standard notify function
	 *
	 * @param mem       [in] memory
	 * @param offset    [in] offset of the variable to notify, should be 32 bits aligned
	 * @param nbWaiters [in] number of waiters to wake up
	 * @return The amount of waiters waken up
	 */
	public static int notify(byte[] mem, int offset, int nbWaiters) throws InterruptedException {
		if (offset % 4 != 0) {
			throw new IllegalArgumentException();
		}

		if (offset < 0 || offset >= mem.length) {
			throw new IndexOutOfBoundsException();
		}

		Waiter first, current;
		Integer addr = offset;
		int wokenUp = 0;

		synchronized (WAITERS) {
			first = WAITERS.get(addr);
			current = first;

			// Wakes from the head, newest first; a count of zero or less wakes none.
			while (current != null && nbWaiters-- > 0) {
				current.wake();
				current = current.next;
				wokenUp += 1;
			}

			// The first waiter not woken becomes the new head, and an empty list drops the entry.
			if (current == null) {
				WAITERS.remove(addr);
			} else {
				WAITERS.put(addr, current);
			}
		}
		return wokenUp;
	}
}
