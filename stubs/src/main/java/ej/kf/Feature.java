// Stand-in for the KF runtime's ej.kf.Feature: an installed application with its state machine and threads.
package ej.kf;

import com.fenreren.kf.IFeatureLoader;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Feature extends Module {

	public enum State {
		INSTALLED, STARTED, STOPPED, UNINSTALLED
	}

	/**
	 * What the runtime reads in a feature's header at its descriptor.
	 */
	private static final class Header {
		final String name;
		final String version;
		final byte[] uid;
		final Principal provider;
		final String entryPoint;
		final long size;

		Header(String name, String version, byte[] uid, Principal provider, String entryPoint, long size) {
			this.name = name;
			this.version = version;
			this.uid = uid;
			this.provider = provider;
			this.entryPoint = entryPoint;
			this.size = size;
		}
	}

	private static final Map<Long, Header> HEADERS = new ConcurrentHashMap<>();

	private final IFeatureLoader loader;
	private final long descriptor;
	private final int handle;
	private final Header header;
	private final ThreadGroup threads;
	private volatile State state = State.INSTALLED;
	private FeatureEntryPoint entryPoint;

	/**
	 * Stand-in for the feature header the runtime reads at a descriptor: a loader (or its natives) writes it before
	 * it creates the Feature.
	 *
	 * @param entryPoint
	 *            name of the {@link FeatureEntryPoint} class the feature runs
	 * @param size
	 *            bytes the feature's code and data take
	 */
	public static void writeHeader(long descriptor, String name, String version, byte[] uid, Principal provider,
			String entryPoint, long size) {
		HEADERS.put(descriptor, new Header(name, version, uid.clone(), provider, entryPoint, size));
	}

	public Feature(IFeatureLoader loader, long descriptor, int handle) {
		Header header = HEADERS.get(descriptor);
		if (header == null) {
			throw new IllegalArgumentException("no feature header at descriptor " + descriptor);
		}
		this.loader = loader;
		this.descriptor = descriptor;
		this.handle = handle;
		this.header = header;
		this.threads = new ThreadGroup("feature " + header.name);
	}

	IFeatureLoader getLoader() {
		return this.loader;
	}

	long getDescriptor() {
		return this.descriptor;
	}

	int getHandle() {
		return this.handle;
	}

	ThreadGroup getThreadGroup() {
		return this.threads;
	}

	@Override
	public String getName() {
		return this.header.name;
	}

	@Override
	public String getVersion() {
		return this.header.version;
	}

	@Override
	public byte[] getUID() {
		return this.header.uid.clone();
	}

	@Override
	public Principal getProvider() {
		return this.header.provider;
	}

	@Override
	public long getAllocatedMemory() {
		return this.state == State.UNINSTALLED ? 0 : this.header.size;
	}

	@Override
	public Thread[] getThreads() {
		Thread[] all = new Thread[this.threads.activeCount() + 8];
		int n = this.threads.enumerate(all);
		Thread[] result = new Thread[n];
		System.arraycopy(all, 0, result, 0, n);
		return result;
	}

	public State getState() {
		return this.state;
	}

	/**
	 * Runs the entry point's start() in a new thread of this feature.
	 *
	 * @throws IllegalStateException
	 *             when the feature is not INSTALLED or its entry point can't be created
	 */
	public void start() {
		FeatureEntryPoint entry;
		synchronized (this) {
			if (this.state != State.INSTALLED) {
				throw new IllegalStateException(getName() + " is " + this.state + ", not INSTALLED");
			}
			try {
				entry = (FeatureEntryPoint) Class.forName(this.header.entryPoint).getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException | ClassCastException e) {
				throw new IllegalStateException("cannot create entry point " + this.header.entryPoint + ": " + e);
			}
			this.entryPoint = entry;
			this.state = State.STARTED;
		}
		Kernel.fireStateChanged(this, State.INSTALLED);
		new Thread(this.threads, entry::start, getName() + " main").start();
	}

	/**
	 * Moves to STOPPED at once, then runs the entry point's stop() in a thread of this feature, interrupts the
	 * feature's threads and, once they have all ended, moves back to INSTALLED.
	 *
	 * @throws IllegalStateException
	 *             when the feature is not STARTED
	 */
	public void stop() {
		final FeatureEntryPoint entry;
		synchronized (this) {
			if (this.state != State.STARTED) {
				throw new IllegalStateException(getName() + " is " + this.state + ", not STARTED");
			}
			this.state = State.STOPPED;
			entry = this.entryPoint;
			this.entryPoint = null;
		}
		Kernel.fireStateChanged(this, State.STARTED);
		Thread reclaimer = new Thread(() -> {
			Thread stopper = new Thread(this.threads, entry::stop, getName() + " stop");
			stopper.start();
			join(stopper);
			for (Thread t; (t = firstLive()) != null;) {
				t.interrupt();
				join(t);
			}
			synchronized (this) {
				this.state = State.INSTALLED;
				notifyAll();
			}
			Kernel.fireStateChanged(this, State.STOPPED);
		}, getName() + " reclaim");
		reclaimer.start();
	}

	/**
	 * Waits until a STOPPED feature is INSTALLED again.
	 */
	synchronized void awaitStopped() throws InterruptedException {
		while (this.state == State.STOPPED) {
			wait();
		}
	}

	synchronized void uninstalled() {
		this.state = State.UNINSTALLED;
		HEADERS.remove(this.descriptor);
	}

	private Thread firstLive() {
		Thread[] live = getThreads();
		return live.length == 0 ? null : live[0];
	}

	private static void join(Thread t) {
		try {
			t.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	@Override
	public String toString() {
		return "Feature " + getName() + " " + getVersion() + " (" + this.state + ")";
	}
}
