// Stand-in for the embedded VM's android.net.ConnectivityManager: the active network and its registered callbacks.
package android.net;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ConnectivityManager {

	public static class NetworkCallback {

		public void onAvailable(Network network) {
		}

		public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
		}

		public void onLost(Network network) {
		}
	}

	/** Each callback with its request (null: any network). */
	private final Map<NetworkCallback, NetworkRequest> callbacks = new LinkedHashMap<>();
	private Network activeNetwork;
	private NetworkInfo activeNetworkInfo;
	private final NetworkCapabilities capabilities = new NetworkCapabilities()
			.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);

	public synchronized NetworkInfo getActiveNetworkInfo() {
		return this.activeNetworkInfo;
	}

	public synchronized Network getActiveNetwork() {
		return this.activeNetwork;
	}

	public synchronized Network[] getAllNetworks() {
		return this.activeNetwork == null ? new Network[0] : new Network[] { this.activeNetwork };
	}

	public synchronized NetworkCapabilities getNetworkCapabilities(Network network) {
		return network != null && network.equals(this.activeNetwork) ? this.capabilities : null;
	}

	public synchronized NetworkInfo getNetworkInfo(Network network) {
		return network != null && network.equals(this.activeNetwork) ? this.activeNetworkInfo : null;
	}

	/**
	 * Calls onAvailable at once when a network is active.
	 */
	public void registerDefaultNetworkCallback(NetworkCallback callback) {
		registerNetworkCallback(null, callback);
	}

	/**
	 * Calls onAvailable at once when the active network matches the request (null: any).
	 */
	public void registerNetworkCallback(NetworkRequest request, NetworkCallback callback) {
		Network network;
		synchronized (this) {
			this.callbacks.put(callback, request);
			network = this.activeNetwork != null && matches(request) ? this.activeNetwork : null;
		}
		if (network != null) {
			callback.onAvailable(network);
		}
	}

	/**
	 * Does nothing for a callback that is not registered.
	 */
	public synchronized void unregisterNetworkCallback(NetworkCallback callback) {
		this.callbacks.remove(callback);
	}

	private boolean matches(NetworkRequest request) {
		return request == null || this.capabilities.satisfies(request.networkCapabilities);
	}

	/**
	 * Sets the active network (null network when none is available) and tells the matching callbacks.
	 */
	protected void setAvailable(boolean available, Network network, NetworkInfo networkInfo) {
		List<NetworkCallback> targets = new ArrayList<>();
		Network changed;
		synchronized (this) {
			changed = available ? network : this.activeNetwork;
			this.activeNetwork = available ? network : null;
			this.activeNetworkInfo = networkInfo;
			for (Map.Entry<NetworkCallback, NetworkRequest> e : this.callbacks.entrySet()) {
				if (matches(e.getValue())) {
					targets.add(e.getKey());
				}
			}
		}
		if (changed != null) {
			doNotifyAvailabilityChange(changed, available, targets.toArray(new NetworkCallback[targets.size()]));
		}
	}

	protected void doNotifyAvailabilityChange(Network network, boolean available, NetworkCallback[] networkCallbacks) {
		for (NetworkCallback callback : networkCallbacks) {
			if (available) {
				callback.onAvailable(network);
			} else {
				callback.onLost(network);
			}
		}
	}
}
