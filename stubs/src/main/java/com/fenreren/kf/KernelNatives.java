// Stand-in for the KF runtime's com.fenreren.kf.KernelNatives: compares a feature's expected kernel signature.
package com.fenreren.kf;

import ej.kf.Kernel;

public class KernelNatives {

	private KernelNatives() {
	}

	/**
	 * The running kernel's signature is its UID (a byte string, so the unit's byte order does not change it).
	 *
	 * @return whether the signature a feature was built against is the running kernel's
	 */
	public static boolean checkKernel(byte[] signature, boolean lsbAndNotMsb) {
		byte[] uid = Kernel.getInstance().getUID();
		if (signature.length != uid.length) {
			return false;
		}
		for (int i = 0; i < uid.length; i++) {
			if (signature[i] != uid[i]) {
				return false;
			}
		}
		return true;
	}
}
