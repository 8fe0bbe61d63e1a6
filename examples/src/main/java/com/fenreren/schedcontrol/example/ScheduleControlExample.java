/*
 * Shows how threads are placed in schedule contexts and how CPU time is counted. Two contexts, A
 * and B, are created with the given quotas. Two busy threads are added to each context and started
 * through it. Main waits until all four have spun, prints every thread's context and the
 * per-context and total counters, resets all counters and prints them again, then releases and
 * joins the workers.
 */
package com.fenreren.schedcontrol.example;

import com.fenreren.schedcontrol.ScheduleContext;
import com.fenreren.schedcontrol.ScheduleController;

import vmnatives.NativeStandIns;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * Creates two contexts with quotas, starts two busy threads in each, prints each thread's context and the
 * CPU time counted per context and in total, then resets the counters and prints them again.
 */
public class ScheduleControlExample {

	public static void main(String[] args) throws Exception {
		// Quotas default to 10 ms for A and 30 ms for B; non-numeric arguments throw
		// NumberFormatException.
		int quotaA = args.length > 0 ? Integer.parseInt(args[0]) : 10;
		int quotaB = args.length > 1 ? Integer.parseInt(args[1]) : 30;
		NativeStandIns.load();

		ScheduleController controller = ScheduleController.getScheduleController();
		// Contexts are keyed by identity, so the label lookups work whatever equals() the context
		// type has.
		Map<ScheduleContext, String> names = new IdentityHashMap<>();
		names.put(controller.getContext(Thread.currentThread()), "root");
		ScheduleContext a = controller.newContext(quotaA);
		names.put(a, "A");
		ScheduleContext b = controller.newContext(quotaB);
		names.put(b, "B");

		// worked waits for all four busy phases to end. release keeps the threads alive
		// afterwards, so their contexts can still be looked up when printing.
		CountDownLatch worked = new CountDownLatch(4);
		CountDownLatch release = new CountDownLatch(1);
		List<Thread> threads = new ArrayList<>();
		for (int i = 0; i < 4; i++) {
			// For i = 0 and 1 the thread goes to A and spins 100 ms; for i = 2 and 3 it goes to B
			// and spins 300 ms. The names come out as A-1, A-2, B-1, B-2.
			ScheduleContext context = i < 2 ? a : b;
			long busyMs = i < 2 ? 100 : 300;
			Thread t = new Thread(() -> {
				long end = System.nanoTime() + busyMs * 1_000_000;
				while (System.nanoTime() < end) {
					// busy: uses CPU time
				}
				worked.countDown();
				try {
					release.await();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}, names.get(context) + "-" + (i % 2 + 1) + " (busy " + busyMs + " ms)");
			// The thread is added to its context before it is started through that context.
			context.addThread(t);
			context.startThread(t);
			threads.add(t);
		}
		// Printing waits until every thread has finished spinning, so the counters include that
		// work.
		worked.await();

		// Main is put first so the listing starts with the root context. The join loop skips it
		// through subList(1, ...) because a thread cannot join itself.
		threads.add(0, Thread.currentThread());
		for (Thread t : threads) {
			System.out.println("thread " + t.getName() + " is in context " + names.get(controller.getContext(t)));
		}
		printCounters(controller, names);
		controller.resetAllQuantumCounters();
		System.out.println("after resetAllQuantumCounters:");
		printCounters(controller, names);

		release.countDown();
		for (Thread t : threads.subList(1, threads.size())) {
			t.join();
		}
	}

	private static void printCounters(ScheduleController controller, Map<ScheduleContext, String> names) {
		// A context not created here has no label and prints as null.
		for (ScheduleContext c : controller.getAllContexts()) {
			System.out.println("  context " + names.get(c) + ": quota " + c.getQuantumQuota() + " ms, counter " + c.getQuantumCounter() + " ms");
		}
		System.out.println("  total counter " + controller.getQuantumCounter() + " ms");
	}
}
