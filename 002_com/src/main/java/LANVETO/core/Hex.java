/*
 * Turns an int into a Symbol of its lowercase hex digits.
 */
package LANVETO.core;

public class Hex {

	public static Symbol toSymbol(int f) {
		return new Symbol(Integer.toHexString(f));
	}

}
