// Stand-in for the embedded VM's android.net.NetworkInfo: whether a network is connected.
package android.net;

public class NetworkInfo {

	private final boolean connected;

	public NetworkInfo(boolean connected) {
		this.connected = connected;
	}

	public boolean isConnected() {
		return this.connected;
	}
}
