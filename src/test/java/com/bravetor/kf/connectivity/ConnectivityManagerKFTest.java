/*
 * Runs features inside the shared test kernel and records what their code observes in EVENTS, a
 * list that both feature threads and the test thread write to. Each test installs and starts a
 * feature, then polls EVENTS every 10 ms, up to 500 times, until the feature's start has recorded
 * its last entry. It then makes networks available through NetworkEvents and checks which
 * callbacks fired, and finally stops and uninstalls the feature. EVENTS is never cleared, so the
 * checks look for specific entries and not for sizes.
 */
package com.bravetor.kf.connectivity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bravetor.kf.util.KernelSupport;
import com.bravetor.library.kernel.TestKernel;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkEvents;
import android.net.NetworkRequest;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

import ej.kf.Feature;
import ej.kf.FeatureEntryPoint;
import ej.kf.Kernel;
import ej.service.ServiceFactory;

class ConnectivityManagerKFTest {

	/**
	 * A copy-on-write list lets feature threads add entries while the test thread streams over the
	 * list without a ConcurrentModificationException.
	 */
	static final List<String> EVENTS = new CopyOnWriteArrayList<>();

	/** Feature registering a callback for internet networks with the kernel's manager. */
	public static class Listening implements FeatureEntryPoint {
		@Override
		public void start() {
			// Only networks with the internet capability match this request; "registered" is added
			// after the register call returns, and the test waits for that entry.
			NetworkRequest request = new NetworkRequest.Builder()
					.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build();
			ServiceFactory.getRequiredService(ConnectivityManager.class).registerNetworkCallback(request,
					new ConnectivityManager.NetworkCallback() {
						@Override
						public void onAvailable(Network network) {
							EVENTS.add(network.toString());
						}
					});
			EVENTS.add("registered");
		}

		@Override
		public void stop() {
		}
	}

	/** Feature whose null callback makes the manager throw on register and on unregister. */
	public static class NullCallback implements FeatureEntryPoint {
		@Override
		public void start() {
			ConnectivityManager manager = ServiceFactory.getRequiredService(ConnectivityManager.class);
			try {
				manager.registerDefaultNetworkCallback(null);
			} catch (NullPointerException e) {
				// Records whether the context owner is still a Feature after the manager threw;
				// the test expects true both times.
				EVENTS.add("register failed, feature context: " + (Kernel.getContextOwner() instanceof Feature));
			}
			try {
				manager.unregisterNetworkCallback(new ConnectivityManager.NetworkCallback());
			} catch (NullPointerException e) {
				EVENTS.add("unregister failed, feature context: " + (Kernel.getContextOwner() instanceof Feature));
			}
		}

		@Override
		public void stop() {
		}
	}

	@Test
	void leavesKernelModeWhenTheManagerThrows() throws Exception {
		NetworkEvents.available(TestKernel.KERNEL.network, "test2");
		Feature feature = Kernel.install(TestKernel.feature("nullcallback", NullCallback.class.getName()));
		feature.start();
		// The unregister entry is the last one this feature adds, so the loop waits about 5 s at
		// most for the whole start to finish.
		for (int i = 0; i < 500 && EVENTS.stream().noneMatch(e -> e.startsWith("unregister")); i++) {
			Thread.sleep(10);
		}
		assertTrue(EVENTS.contains("register failed, feature context: true"), EVENTS.toString());
		assertTrue(EVENTS.contains("unregister failed, feature context: true"), EVENTS.toString());
		assertTrue(KernelSupport.stopFeature(feature, 5000));
		Kernel.uninstall(feature);
	}

	@Test
	void dropsAFeaturesCallbacksWhenItStops() throws Exception {
		ConnectivityManager network = TestKernel.KERNEL.network;
		Feature feature = Kernel.install(TestKernel.feature("listening", Listening.class.getName()));
		feature.start();
		for (int i = 0; i < 500 && !EVENTS.contains("registered"); i++) {
			Thread.sleep(10);
		}
		NetworkEvents.available(network, "test0");
		// This is asserted right away, with no polling, so the callback has to have run by the
		// time available returns.
		assertTrue(EVENTS.contains("test0"));
		assertTrue(KernelSupport.stopFeature(feature, 5000));
		NetworkEvents.available(network, "test1");
		// After the stop, a network made available must not reach the stopped feature's callback.
		assertEquals(List.of(), EVENTS.stream().filter(e -> e.equals("test1")).toList());
		Kernel.uninstall(feature);
	}
}
