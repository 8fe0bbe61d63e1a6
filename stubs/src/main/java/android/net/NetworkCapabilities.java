// Stand-in for the embedded VM's android.net.NetworkCapabilities: a set of capability numbers.
package android.net;

import java.util.BitSet;

public class NetworkCapabilities {

	public static final int NET_CAPABILITY_INTERNET = 12;

	private final BitSet capabilities = new BitSet();

	public boolean hasCapability(int capability) {
		return this.capabilities.get(capability);
	}

	public NetworkCapabilities addCapability(int capability) {
		this.capabilities.set(capability);
		return this;
	}

	/**
	 * @return whether every capability of the request is here
	 */
	boolean satisfies(NetworkCapabilities request) {
		BitSet missing = (BitSet) request.capabilities.clone();
		missing.andNot(this.capabilities);
		return missing.isEmpty();
	}
}
