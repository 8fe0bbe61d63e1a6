// Stand-in for the KF runtime's ej.kf.Principal: the provider's distinguished name, read field by field.
package ej.kf;

public class Principal {

	private static final String[] KEYS = { "CN", "L", "ST", "O", "OU", "C" };

	private final String[] values = new String[KEYS.length];

	/**
	 * @param dn
	 *            a distinguished name such as "CN=Acme, O=Acme Ltd, C=FR"
	 */
	public Principal(String dn) {
		for (String part : dn.split(",")) {
			int eq = part.indexOf('=');
			if (eq > 0) {
				String key = part.substring(0, eq).trim();
				for (int i = 0; i < KEYS.length; i++) {
					if (KEYS[i].equalsIgnoreCase(key)) {
						this.values[i] = part.substring(eq + 1).trim();
					}
				}
			}
		}
	}

	/**
	 * @param field
	 *            0 = CN, 1 = L, 2 = ST, 3 = O, 4 = OU, 5 = C
	 * @return the value, or null when the name has no such field
	 */
	public String getValue(int field) {
		return this.values[field];
	}
}
