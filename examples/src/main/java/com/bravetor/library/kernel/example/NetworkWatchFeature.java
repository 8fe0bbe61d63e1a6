/*
 * Example feature entry point. start() prints network availability changes through the kernel's
 * ConnectivityManager service and spawns a worker thread that burns CPU in bursts.
 */
package com.bravetor.library.kernel.example;

import android.net.ConnectivityManager;
import android.net.Network;

import ej.kf.FeatureEntryPoint;
import ej.kf.Kernel;
import ej.service.ServiceFactory;

/**
 * Example feature: registers a default network callback with the kernel's ConnectivityManager and keeps a worker
 * thread busy a little every 100 ms until the feature is stopped.
 */
public class NetworkWatchFeature implements FeatureEntryPoint {

	@Override
	public void start() {
		// The owner's name is read once here and captured, so the callback and the worker thread
		// can print it later.
		final String name = Kernel.getContextOwner().getName();
		ConnectivityManager manager = ServiceFactory.getRequiredService(ConnectivityManager.class);
		manager.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
			@Override
			public void onAvailable(Network network) {
				System.out.println("[" + name + "] network available: " + network);
			}

			@Override
			public void onLost(Network network) {
				System.out.println("[" + name + "] network lost: " + network);
			}
		});
		// The loop leaves only through an InterruptedException from sleep, which then prints the
		// accumulated sum.
		Thread worker = new Thread(() -> {
			long sum = 0;
			try {
				while (true) {
					// Each pass adds 2,999,997: 142,857 full cycles of 0..6 (21 each), and the
					// last i, 999,999, is a multiple of 7.
					for (int i = 0; i < 1_000_000; i++) {
						sum += i % 7;
					}
					Thread.sleep(100);
				}
			} catch (InterruptedException e) {
				System.out.println("[" + name + "] worker ended (" + sum + ")");
			}
		}, name + " worker");
		worker.start();
		System.out.println("[" + name + "] started");
	}

	@Override
	public void stop() {
		System.out.println("[" + Kernel.getContextOwner().getName() + "] stopping");
	}
}
