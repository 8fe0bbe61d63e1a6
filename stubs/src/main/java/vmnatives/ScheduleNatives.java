// Stand-in for the embedded VM's scheduling natives of com.fenreren.schedcontrol (reached through stubs/src/main/c/schedcontrol.c).
package vmnatives;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.WeakHashMap;

import com.fenreren.schedcontrol.ScheduleContext;
import com.fenreren.schedcontrol.ScheduleContextWeakRef;
import com.fenreren.schedcontrol.ScheduleController;

/**
 * Keeps which thread belongs to which context and each context's quota, and counts the CPU time
 * (ThreadMXBean) the threads of a context used since the last reset, in milliseconds. A JVM cannot hold a
 * thread back, so a quota is kept but not enforced; a thread that has ended counts the CPU time last seen.
 */
public final class ScheduleNatives {

	private static final ThreadMXBean CPU = ManagementFactory.getThreadMXBean();

	/** A thread in a context: CPU time when it joined or at the last reset, and the last time seen. */
	private static final class Member {
		ScheduleContext context;
		long baseNs;
		long lastNs;
	}

	/** A context's quota and the CPU time of threads that left it since the last reset. */
	private static final class Account {
		int quota;
		long carriedNs;
	}

	private static final Map<Thread, Member> threads = new WeakHashMap<>();
	private static final Map<ScheduleContext, Account> contexts = new WeakHashMap<>();
	private static int cleanupDisabled;

	private ScheduleNatives() {
	}

	public static synchronized void initialize(ScheduleContext context) {
		contexts.put(context, new Account());
	}

	public static synchronized long getQuantumCounter(ScheduleContext context) {
		long ns = contexts.get(context).carriedNs;
		for (Map.Entry<Thread, Member> e : threads.entrySet()) {
			Member m = e.getValue();
			if (m.context == context) {
				ns += cpuNs(e.getKey(), m) - m.baseNs;
			}
		}
		return ns / 1_000_000;
	}

	public static synchronized void setQuantumQuota(ScheduleContext context, int quota) {
		contexts.get(context).quota = quota;
		try {
			field(ScheduleContext.class, "quota").setInt(context, quota);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Puts the thread in the context; returns the context it was in before, or null. */
	public static synchronized ScheduleContext addThread(ScheduleContext context, Thread thread) {
		Member m = threads.get(thread);
		ScheduleContext previous = null;
		long now = cpuNs(thread, m);
		if (m == null) {
			m = new Member();
			m.lastNs = now;
			threads.put(thread, m);
		} else {
			previous = m.context;
			contexts.get(previous).carriedNs += now - m.baseNs;
		}
		m.context = context;
		m.baseNs = now;
		return previous;
	}

	/** The context the thread was added to, or null for a thread never added. */
	public static synchronized ScheduleContext getContext(Thread thread) {
		Member m = threads.get(thread);
		return m == null ? null : m.context;
	}

	/** While disabled (by any caller) the list of contexts is left alone; once enabled again, nodes whose context is gone are unlinked. */
	public static synchronized void setEnabledContextsCleanup(ScheduleController controller, boolean enabled) {
		if (!enabled) {
			cleanupDisabled++;
			return;
		}
		if (cleanupDisabled > 0) {
			cleanupDisabled--;
		}
		if (cleanupDisabled == 0) {
			sweep(controller);
		}
	}

	public static synchronized void resetQuanta() {
		for (Map.Entry<Thread, Member> e : threads.entrySet()) {
			e.getValue().baseNs = cpuNs(e.getKey(), e.getValue());
		}
		for (Account a : contexts.values()) {
			a.carriedNs = 0;
		}
	}

	public static synchronized long getQuantumOfAllContexts() {
		long sum = 0;
		for (ScheduleContext c : contexts.keySet().toArray(new ScheduleContext[0])) {
			sum += getQuantumCounter(c);
		}
		return sum;
	}

	private static long cpuNs(Thread thread, Member m) {
		long ns = thread.isAlive() ? CPU.getThreadCpuTime(thread.getId()) : -1;
		if (ns < 0) {
			return m == null ? 0 : m.lastNs;
		}
		if (m != null) {
			m.lastNs = ns;
		}
		return ns;
	}

	private static void sweep(ScheduleController controller) {
		try {
			Field head = field(ScheduleController.class, "contexts");
			Field next = field(ScheduleContextWeakRef.class, "nextScheduleContextWeakRef");
			ScheduleContextWeakRef node = (ScheduleContextWeakRef) head.get(controller);
			while (node != null && node.get() == null) {
				node = (ScheduleContextWeakRef) next.get(node);
			}
			head.set(controller, node);
			while (node != null) {
				ScheduleContextWeakRef following = (ScheduleContextWeakRef) next.get(node);
				while (following != null && following.get() == null) {
					following = (ScheduleContextWeakRef) next.get(following);
				}
				next.set(node, following);
				node = following;
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Field field(Class<?> type, String name) {
		try {
			Field f = type.getDeclaredField(name);
			f.setAccessible(true);
			return f;
		} catch (NoSuchFieldException e) {
			throw new IllegalStateException(e);
		}
	}
}
