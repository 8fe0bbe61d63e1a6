// Stand-in for the simulator's monitor: a reentrant lock with one wait condition.
package icetea.os;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Backs enter/exit with a ReentrantLock, and wait/notifyAll with its Condition.
 */
public class Monitor {

	private final ReentrantLock lock = new ReentrantLock();
	private final Condition condition = lock.newCondition();

	public void enter() {
		lock.lock();
	}

	public void exit() {
		lock.unlock();
	}

	public void i2j_notifyAll() {
		condition.signalAll();
	}

	public void i2j_wait(long millis) {
		try {
			condition.await(millis, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			java.lang.Thread.currentThread().interrupt();
		}
	}
}
