// Stand-in for the embedded VM's ej.bon.Constants: build-time constants, read here from system properties.
package ej.bon;

public class Constants {

	private Constants() {
	}

	public static boolean getBoolean(String name) {
		return Boolean.getBoolean(name);
	}

	/**
	 * @throws NullPointerException
	 *             when the constant is not set
	 */
	public static String getString(String name) {
		String value = System.getProperty(name);
		if (value == null) {
			throw new NullPointerException("constant not set: " + name);
		}
		return value;
	}

	public static int getInt(String name) {
		return Integer.parseInt(getString(name));
	}
}
