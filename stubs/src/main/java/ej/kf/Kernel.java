// Stand-in for the KF runtime's ej.kf.Kernel: installs features through registered loaders and keeps them in memory.
package ej.kf;

import com.fenreren.kf.IFeatureLoader;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Tells the state listeners of every change; the kernel's name, version and UID come from system properties.
 */
public final class Kernel extends Module {

	private static final Kernel INSTANCE = new Kernel();
	private static final List<IFeatureLoader> LOADERS = new CopyOnWriteArrayList<>();
	private static final List<Feature> FEATURES = new CopyOnWriteArrayList<>();
	private static final List<FeatureStateListener> LISTENERS = new CopyOnWriteArrayList<>();
	/** How deep the current thread has entered kernel mode. */
	private static final ThreadLocal<int[]> ENTERED = ThreadLocal.withInitial(() -> new int[1]);

	private Kernel() {
	}

	public static Kernel getInstance() {
		return INSTANCE;
	}

	@Override
	public String getName() {
		return System.getProperty("ej.kf.kernel.name", "kernel");
	}

	@Override
	public String getVersion() {
		return System.getProperty("ej.kf.kernel.version", "1.0.0");
	}

	/**
	 * @return the hex string of the system property ej.kf.kernel.uid (default 00000001) as bytes
	 */
	@Override
	public byte[] getUID() {
		String hex = System.getProperty("ej.kf.kernel.uid", "00000001");
		byte[] uid = new byte[hex.length() / 2];
		for (int i = 0; i < uid.length; i++) {
			uid[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return uid;
	}

	@Override
	public Principal getProvider() {
		return new Principal(System.getProperty("ej.kf.kernel.provider", "CN=" + getName()));
	}

	/**
	 * @return the heap in use, less what the loaded features hold
	 */
	@Override
	public long getAllocatedMemory() {
		Runtime runtime = Runtime.getRuntime();
		long used = runtime.totalMemory() - runtime.freeMemory();
		for (Feature f : FEATURES) {
			used -= f.getAllocatedMemory();
		}
		return Math.max(used, 0);
	}

	/**
	 * @return the live threads no feature owns
	 */
	@Override
	public Thread[] getThreads() {
		List<Thread> threads = new ArrayList<>();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (ownerOf(t) == INSTANCE) {
				threads.add(t);
			}
		}
		return threads.toArray(new Thread[threads.size()]);
	}

	/**
	 * Stand-in for the runtime registering a feature loader at boot: the loader then relinks the features it
	 * installed before.
	 */
	public static void addFeatureLoader(IFeatureLoader loader)
			throws InvalidFormatException, IncompatibleFeatureException, AlreadyLoadedFeatureException {
		LOADERS.add(loader);
		loader.loadInstalledFeatures();
	}

	/**
	 * @return the kernel while the current thread is in kernel mode or owned by no feature, else the feature that
	 *         owns it
	 */
	public static Module getContextOwner() {
		return ENTERED.get()[0] > 0 ? INSTANCE : ownerOf(Thread.currentThread());
	}

	private static Module ownerOf(Thread thread) {
		for (ThreadGroup g = thread.getThreadGroup(); g != null; g = g.getParent()) {
			for (Feature f : FEATURES) {
				if (f.getThreadGroup() == g) {
					return f;
				}
			}
		}
		return INSTANCE;
	}

	/**
	 * Puts the current thread in kernel mode until the matching {@link #exit()} (without one, the thread stays in
	 * kernel mode: the runtime would end it when the calling method returns).
	 */
	public static void enter() {
		ENTERED.get()[0]++;
	}

	public static void exit() {
		int[] depth = ENTERED.get();
		if (depth[0] > 0) {
			depth[0]--;
		}
	}

	public static void addFeatureStateListener(FeatureStateListener listener) {
		LISTENERS.add(listener);
	}

	/**
	 * @return the features installed and not yet uninstalled, in install order
	 */
	public static Feature[] getAllLoadedFeatures() {
		return FEATURES.toArray(new Feature[0]);
	}

	/**
	 * Reads the 4-byte signature, hands the rest of the stream to the first loader that accepts it, and tells the
	 * listeners of the new feature (previous state null).
	 *
	 * @throws AlreadyLoadedFeatureException
	 *             when a loaded feature has the same UID (the new one is unloaded)
	 */
	public static Feature install(InputStream is)
			throws IOException, AlreadyLoadedFeatureException, IncompatibleFeatureException, InvalidFormatException {
		byte[] signature = is.readNBytes(4);
		for (IFeatureLoader loader : LOADERS) {
			if (signature.length == 4 && loader.canLoad(signature)) {
				Feature feature = loader.load(signature, is);
				for (Feature other : FEATURES) {
					if (java.util.Arrays.equals(other.getUID(), feature.getUID())) {
						loader.unload(feature);
						feature.uninstalled();
						throw new AlreadyLoadedFeatureException(other);
					}
				}
				addInstalledFeature(feature);
				return feature;
			}
		}
		throw new InvalidFormatException(1, "no feature loader for this signature");
	}

	/**
	 * Registers a feature a loader has linked and tells the listeners (previous state null).
	 */
	public static void addInstalledFeature(Feature feature) {
		FEATURES.add(feature);
		fireStateChanged(feature, null);
	}

	/**
	 * @return the loaded feature created from this descriptor, or null
	 */
	public static Feature getFeatureByDescriptor(long descriptor) {
		for (Feature f : FEATURES) {
			if (f.getDescriptor() == descriptor) {
				return f;
			}
		}
		return null;
	}

	/**
	 * Uninstalls an INSTALLED feature; a STOPPED one is first waited for until it is INSTALLED again.
	 *
	 * @throws IllegalStateException
	 *             when the feature is STARTED or already uninstalled
	 * @throws UnsupportedOperationException
	 *             when its loader can't unload
	 */
	public static void uninstall(Feature feature) {
		try {
			feature.awaitStopped();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IllegalStateException("interrupted while " + feature.getName() + " stops");
		}
		synchronized (feature) {
			if (feature.getState() != Feature.State.INSTALLED) {
				throw new IllegalStateException(feature.getName() + " is " + feature.getState() + ", not INSTALLED");
			}
			IFeatureLoader loader = feature.getLoader();
			if (!loader.canUnload() || !loader.unload(feature)) {
				throw new UnsupportedOperationException("the loader of " + feature.getName() + " can't unload it");
			}
			FEATURES.remove(feature);
			feature.uninstalled();
		}
		fireStateChanged(feature, Feature.State.INSTALLED);
	}

	static void fireStateChanged(Feature feature, Feature.State previousState) {
		for (FeatureStateListener listener : LISTENERS) {
			try {
				listener.stateChanged(feature, previousState);
			} catch (RuntimeException e) {
				Logger.getLogger(Kernel.class.getName()).log(Level.WARNING, "state listener failed", e);
			}
		}
	}
}
