/*
 * Tests the single ScheduleController returned by getScheduleController: the contexts it creates,
 * the threads added to them, their quantum counters and quotas, and its list of contexts. Every
 * test shares the controller, so the list checks compare only the newest entries or a snapshot
 * taken earlier.
 */
package com.fenreren.schedcontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.management.ManagementFactory;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import vmnatives.NativeStandIns;

class ScheduleControllerTest {

	@BeforeAll
	static void loadNatives() {
		NativeStandIns.load();
	}

	@Test
	void threadOfAContextIsCountedUntilReset() throws Exception {
		ScheduleController controller = ScheduleController.getScheduleController();
		// The argument is the quantum quota, which the last test reads back.
		ScheduleContext context = controller.newContext(20);
		CountDownLatch worked = new CountDownLatch(1);
		CountDownLatch release = new CountDownLatch(1);
		Thread t = new Thread(() -> {
			// The loop spins until this thread has used 50,000,000 ns, or 50 ms, of CPU time.
			while (ManagementFactory.getThreadMXBean().getCurrentThreadCpuTime() < 50_000_000) {
				// uses 50 ms of CPU time
			}
			worked.countDown();
			try {
				// The thread waits here so it is still alive while the counters are read and
				// reset.
				release.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		});
		context.addThread(t);
		context.startThread(t);
		worked.await();

		assertSame(context, controller.getContext(t));
		long counted = context.getQuantumCounter();
		// 50 ms of CPU time must count at least 50, which is at least one per millisecond.
		assertTrue(counted >= 50, "counted " + counted);
		// The controller's total includes this context's count, so it can be no smaller.
		assertTrue(controller.getQuantumCounter() >= counted);
		controller.resetAllQuantumCounters();
		assertEquals(0, context.getQuantumCounter());
		release.countDown();
		t.join();
	}

	@Test
	void allContextsListsNewestFirst() {
		ScheduleController controller = ScheduleController.getScheduleController();
		ScheduleContext older = controller.newContext(5);
		ScheduleContext newer = controller.newContext(6);
		// Contexts made in other tests may come after these two in the list, so only the first two
		// entries are compared.
		assertEquals(List.of(newer, older), controller.getAllContexts().subList(0, 2));
	}

	@Test
	void contextThatIsGoneIsSkipped() throws Exception {
		ScheduleController controller = ScheduleController.getScheduleController();
		List<ScheduleContext> before = controller.getAllContexts();
		// Only the weak reference holds the new context, so garbage collection can clear it. The
		// loop tries up to 100 times, 10 ms apart.
		WeakReference<ScheduleContext> gone = new WeakReference<>(controller.newContext(1));
		for (int i = 0; gone.get() != null && i < 100; i++) {
			System.gc();
			Thread.sleep(10);
		}
		assertNull(gone.get());
		// Once collected, the context no longer appears, and the list matches the one taken
		// before.
		assertEquals(before, controller.getAllContexts());
	}

	@Test
	void quotaMinusOneIsUnboundedAndBelowIsRejected() {
		ScheduleContext context = ScheduleController.getScheduleController().newContext(-1);
		assertEquals(-1, context.getQuantumQuota());
		IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> context.setQuantumQuota(-2));
		assertEquals("-2", e.getMessage());
		// The rejected value -2 leaves the quota at -1.
		assertEquals(-1, context.getQuantumQuota());
	}
}
