package android.net;

/** Makes a network available on a manager, as its poller would. */
public final class NetworkEvents {

	private NetworkEvents() {
	}

	public static void available(ConnectivityManager manager, String name) {
		manager.setAvailable(true, new Network(name), new NetworkInfo(true));
	}
}
