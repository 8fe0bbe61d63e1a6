// Stand-in for the embedded VM's ej.net.PollerConnectivityManager: polls this host's network interfaces on a timer.
package ej.net;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;

import ej.bon.Timer;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.TimerTask;

/**
 * Reports the first interface up with an address as the active network; the period is the system property
 * ej.net.poller.period.ms (default 5000).
 */
public class PollerConnectivityManager extends ConnectivityManager {

	private Network current;

	public PollerConnectivityManager(Timer timer) {
		poll();
		long period = Long.getLong("ej.net.poller.period.ms", 5000);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				poll();
			}
		}, period, period);
	}

	private synchronized void poll() {
		Network found = null;
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (ni.isUp() && !ni.isLoopback() && ni.getInetAddresses().hasMoreElements()) {
					found = new Network(ni.getName());
					break;
				}
			}
		} catch (SocketException e) {
			// no interface can be read: no network
		}
		if (found == null ? this.current != null : !found.equals(this.current)) {
			if (this.current != null) {
				setAvailable(false, this.current, new NetworkInfo(false));
			}
			this.current = found;
			if (found != null) {
				setAvailable(true, found, new NetworkInfo(true));
			}
		}
	}
}
