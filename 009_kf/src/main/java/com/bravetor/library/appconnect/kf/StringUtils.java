/*
 * Turns a byte array into lowercase hexadecimal text with two digits per byte, so {0x0A, 0xFF}
 * becomes "0aff".
 */
package com.bravetor.library.appconnect.kf;

class StringUtils {

	private StringUtils() {
		// hidden constructor
	}

	public static String uidToString(byte[] uid) {
		StringBuilder sb = new StringBuilder(uid.length * 2);
		for (byte b : uid) {
			final int i = b & 0xFF;
			if (i < 0x10) {
				sb.append('0');
			}
			sb.append(Integer.toHexString(i));
		}
		return sb.toString();
	}

}
