/*
 * Wraps a feature's network callback so the wrapped manager is given a separate object, and
 * forwards each availability, capability-change and loss event unchanged to the feature's
 * callback.
 */
package com.bravetor.kf.connectivity;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

public class KernelNetworkCallback extends ConnectivityManager.NetworkCallback {
	
	/**
	 * Kept so ConnectivityManagerKF can find this wrapper from the feature's original callback
	 * when that callback is unregistered.
	 */
	private final ConnectivityManager.NetworkCallback featureCallback;
	
	public KernelNetworkCallback(ConnectivityManager.NetworkCallback callback) {
		featureCallback = callback;
	}
	
	@Override
	public void onAvailable(Network network) {
		featureCallback.onAvailable(network);
	}
	
	@Override
	public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
		featureCallback.onCapabilitiesChanged(network, networkCapabilities);
	}
	
	@Override
	public void onLost(Network network) {
		featureCallback.onLost(network);
	}
	
	/**
	 * Get the Feature NetworkCallback
	 *
	 * @return The feature's network callback
	 */
	public ConnectivityManager.NetworkCallback getFeatureCallback() {
		return featureCallback;
	}
}
