package com.bravetor.kf.util;

import ej.kf.Feature;

/**
 * Helpers for kernel code managing features.
 */
public class KernelSupport {

	private static final long POLL_MS = 10;

	private KernelSupport() {
		// hidden constructor
	}

	/**
	 * Stops a feature and waits until it is fully stopped (back in INSTALLED, so it can be uninstalled).
	 *
	 * @param feature
	 *            the feature to stop; one already stopping is only waited for.
	 * @param timeoutMs
	 *            the longest wait in milliseconds.
	 * @return whether the feature is INSTALLED within the timeout.
	 */
	public static boolean stopFeature(Feature feature, long timeoutMs) {
		if (feature.getState() == Feature.State.STARTED) {
			try {
				feature.stop();
			} catch (IllegalStateException e) {
				// stopped meanwhile: wait for it below
			}
		}
		long end = System.currentTimeMillis() + timeoutMs;
		while (feature.getState() == Feature.State.STOPPED) {
			if (System.currentTimeMillis() >= end) {
				return false;
			}
			try {
				Thread.sleep(POLL_MS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
		}
		return feature.getState() == Feature.State.INSTALLED;
	}
}
