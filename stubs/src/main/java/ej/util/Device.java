// Stand-in for the embedded VM's ej.util.Device: this host's architecture and hardware id.
package ej.util;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

public class Device {

	private Device() {
	}

	public static String getArchitecture() {
		return System.getProperty("os.arch");
	}

	/**
	 * @return the hardware address of the first network interface that has one, else the host name's bytes
	 */
	public static byte[] getId() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				byte[] mac = ni.getHardwareAddress();
				if (mac != null && mac.length > 0) {
					return mac;
				}
			}
		} catch (java.net.SocketException e) {
			// fall back to the host name
		}
		try {
			return InetAddress.getLocalHost().getHostName().getBytes(StandardCharsets.UTF_8);
		} catch (UnknownHostException e) {
			return new byte[0];
		}
	}
}
