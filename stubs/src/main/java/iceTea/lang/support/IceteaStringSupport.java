// Stand-in for the simulator's conversions between host strings and its own.
package iceTea.lang.support;

public class IceteaStringSupport {

	public static iceTea.lang.String internString(String s) {
		return new iceTea.lang.String(s);
	}

	public static String toStringAndFree(iceTea.lang.String s) {
		return s.value;
	}
}
