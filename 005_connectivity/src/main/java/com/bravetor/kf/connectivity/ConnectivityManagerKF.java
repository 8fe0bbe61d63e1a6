package com.bravetor.kf.connectivity;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;

import ej.bon.Timer;
import ej.kf.Feature;
import ej.kf.FeatureStateListener;
import ej.kf.Kernel;
import ej.kf.Module;
import ej.net.PollerConnectivityManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Kernel Feature version of the {@link android.net.ConnectivityManager ConnectivityManager} class. By default it uses a
 * {@code PollerConnectivityManager} instance to poll the device's active network status.
 */

public final class ConnectivityManagerKF extends ConnectivityManager implements FeatureStateListener {
	private final ConnectivityManager manager;
	
	/**
	 * Keep track of all the callbacks associated to each Feature
	 */
	private static final Map<Module, List<KernelNetworkCallback>> Callbacks = new HashMap<>();
	
	/**
	 * Constructs a Kernel Feature ConnectivityManager instance using a new Timer.
	 */
	public ConnectivityManagerKF() {
		this(new Timer());
	}
	
	/**
	 * Constructs a Kernel Feature ConnectivityManager instance backed by a PollerConnectivityManager.
	 *
	 * @param timer
	 * 		Timer used by the PollerConnectivityManager.
	 */
	public ConnectivityManagerKF(Timer timer) {
		this(new PollerConnectivityManager(timer));
	}
	
	/**
	 * Constructs a Kernel Feature ConnectivityManager instance delegating to the given manager.
	 *
	 * @param manager
	 * 		the wrapped ConnectivityManager instance
	 */
	public ConnectivityManagerKF(ConnectivityManager manager) {
		Kernel.addFeatureStateListener(this);
		this.manager = manager;
	}
	
	/**
	 * Redirect calls to the wrapped manager's getActiveNetworkInfo()
	 */
	@Override
	public NetworkInfo getActiveNetworkInfo() {
		return this.manager.getActiveNetworkInfo();
	}
	
	/**
	 * Redirect calls to the wrapped manager's getActiveNetwork()
	 */
	@Override
	public Network getActiveNetwork() {
		return this.manager.getActiveNetwork();
	}
	
	/**
	 * Redirect calls to the wrapped manager's getAllNetworks()
	 */
	@Override
	public Network[] getAllNetworks() {
		return this.manager.getAllNetworks();
	}
	
	/**
	 * Redirect calls to the wrapped manager's getNetworkCapabilities()
	 */
	@Override
	public NetworkCapabilities getNetworkCapabilities(Network network) {
		return this.manager.getNetworkCapabilities(network);
	}
	
	/**
	 * Redirect calls to the wrapped manager's getNetworkInfo()
	 */
	@Override
	public NetworkInfo getNetworkInfo(Network network) {
		return this.manager.getNetworkInfo(network);
	}
	
	/**
	 * Requests callbacks for future changes to the default network.
	 *
	 * @param callback
	 * 		the feature's callback, wrapped in a KernelNetworkCallback.
	 */
	@Override
	public void registerDefaultNetworkCallback(NetworkCallback callback) {
		// Every access to the static Callbacks map happens while holding its lock, so
		// registration, removal and feature cleanup are serialized across all instances.
		synchronized (Callbacks) {
			// The owner must be read before Kernel.enter(), which makes the kernel the current
			// context owner.
			Module owner = Kernel.getContextOwner();
			Kernel.enter();
			try {
				// The wrapper is created in kernel context, so the wrapped manager only ever holds
				// kernel-owned callbacks keyed under the calling feature.
				KernelNetworkCallback kernelCallback = add(owner, callback);
				
				this.manager.registerDefaultNetworkCallback(kernelCallback);
			} finally {
				Kernel.exit();
			}
		}
		
	}
	
	/**
	 * Requests callbacks for networks matching the request. Only the internet capability of the request is kept.
	 *
	 * @param request
	 * 		Request instance
	 * @param callback
	 * 		the feature's callback, wrapped in a KernelNetworkCallback.
	 */
	@Override
	public void registerNetworkCallback(NetworkRequest request, NetworkCallback callback) {
		synchronized (Callbacks) {
			Module owner = Kernel.getContextOwner();
			Kernel.enter();
			try {
				NetworkRequest kernelRequest = null;
				
				// A null request is passed through as null.
				if (request != null) {
					// The request is rebuilt from scratch, so every capability except internet is
					// dropped. A request without internet becomes an empty request.
					NetworkRequest.Builder builder = new NetworkRequest.Builder();
					if (request.networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
						builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
					}
					kernelRequest = builder.build();
				}
				
				KernelNetworkCallback kernelCallback = add(owner, callback);
				
				this.manager.registerNetworkCallback(kernelRequest, kernelCallback);
			} finally {
				Kernel.exit();
			}
		}
		
	}
	
	/**
	 * Unregisters a callback previously registered by the calling feature.
	 *
	 * @param callback
	 * 		the feature's callback to unregister.
	 */
	@Override
	public void unregisterNetworkCallback(NetworkCallback callback) {
		synchronized (Callbacks) {
			Module owner = Kernel.getContextOwner();
			Kernel.enter();
			try {
				// This is null when the calling feature never registered this callback or already
				// unregistered it.
				KernelNetworkCallback savedCallback = remove(owner, callback);
				
				this.manager.unregisterNetworkCallback(savedCallback);
			} finally {
				Kernel.exit();
			}
		}
	}
	
	/**
	 * When a feature is stopped or uninstalled, unregisters all the callbacks it registered.
	 */
	@Override
	public void stateChanged(Feature feature, Feature.State previousState) {
		Feature.State newState = feature.getState();
		
		// Only the STOPPED and UNINSTALLED states trigger cleanup. Other transitions are ignored.
		if ((newState.equals(Feature.State.STOPPED)) || newState.equals(Feature.State.UNINSTALLED)) {
			synchronized (Callbacks) {
				Kernel.enter();
				try {
					// The entry is dropped before unregistering, so a later unregister from this
					// feature finds nothing to remove.
					List<KernelNetworkCallback> savedCallbacks = Callbacks.remove(feature);
					if (savedCallbacks != null) {
						for (NetworkCallback callback : savedCallbacks) {
							this.manager.unregisterNetworkCallback(callback);
						}
					}
				} finally {
					Kernel.exit();
				}
			}
		}
	}
	
	protected void setActiveNetwork(Network network) {
		throw new RuntimeException();
	}
	
	protected void notifyNetworkCallbacks(boolean available) {
		throw new RuntimeException();
	}
	
	protected void notifyNetworkCallbacks(Network network, boolean available) {
		throw new RuntimeException();
	}
	
	protected void notifyNetworkCallbacks(Network network, NetworkCapabilities capabilities) {
		throw new RuntimeException();
	}
	
	protected void setAvailable(boolean available, Network network, NetworkInfo networkInfo) {
		throw new RuntimeException();
	}
	
	protected void doNotifyCapabilitiesChange(Network network, NetworkCapabilities capabilities,
			NetworkCallback[] networkCallBacks) {
		throw new RuntimeException();
	}
	
	protected void doNotifyAvailabilityChange(Network network, boolean available, NetworkCallback[] networkCallbacks) {
		throw new RuntimeException();
	}
	
	private KernelNetworkCallback add(Module owner, NetworkCallback callback) {
		
		// The list is created on first registration. Registering the same callback twice adds two
		// separate wrappers, and each one needs its own unregister.
		List<KernelNetworkCallback> featureCallbacks = Callbacks.get(owner);
		if (featureCallbacks == null) {
			featureCallbacks = new ArrayList<>();
			Callbacks.put(owner, featureCallbacks);
		}
		
		KernelNetworkCallback kernelNetworkCallback = new KernelNetworkCallback(callback);
		
		featureCallbacks.add(kernelNetworkCallback);
		
		return kernelNetworkCallback;
	}
	
	/**
	 * Returns the first wrapper whose feature callback equals the given one, and removes it from
	 * the owner's list. Returns null if there is none.
	 */
	private KernelNetworkCallback remove(Module owner, NetworkCallback callback) {
		KernelNetworkCallback kernelReturn = null;
		List<KernelNetworkCallback> savedCallbacks = Callbacks.get(owner);
		if (savedCallbacks != null) {
			for (KernelNetworkCallback c : savedCallbacks) {
				if (c.getFeatureCallback().equals(callback)) {
					// The break right after removing is required: continuing the for-each over a
					// modified ArrayList would throw ConcurrentModificationException.
					savedCallbacks.remove(c);
					kernelReturn = c;
					break;
				}
			}
		}
		return kernelReturn;
	}
}
