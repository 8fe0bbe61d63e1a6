// Stand-in for the embedded VM's android.net.NetworkRequest: the capabilities a callback asks for.
package android.net;

public class NetworkRequest {

	public final NetworkCapabilities networkCapabilities;

	private NetworkRequest(NetworkCapabilities capabilities) {
		this.networkCapabilities = capabilities;
	}

	public static class Builder {

		private final NetworkCapabilities capabilities = new NetworkCapabilities();

		public Builder addCapability(int capability) {
			this.capabilities.addCapability(capability);
			return this;
		}

		public NetworkRequest build() {
			return new NetworkRequest(this.capabilities);
		}
	}
}
