// Stand-in for the embedded VM's ej.bon.Constants: the constants are read from the system properties.
package ej.bon;

public class Constants {

	private Constants() {
	}

	public static String getString(String name) {
		String value = System.getProperty(name);
		if (value == null) {
			throw new IllegalStateException("Constant '" + name + "' is not defined");
		}
		return value;
	}

	public static int getInt(String name) {
		return Integer.parseInt(getString(name).trim());
	}

	public static boolean getBoolean(String name) {
		return Boolean.parseBoolean(getString(name).trim());
	}
}
