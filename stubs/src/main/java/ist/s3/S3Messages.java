// Stand-in for the simulator's messages, printed to the host's standard streams.
package ist.s3;

import ist.s3.load.MethodInfo;
import ist.s3.load.Type;

/**
 * Prints messages to System.out or System.err; aopInitExpected ignores its descriptor.
 */
public class S3Messages {

	public static void errFree(iceTea.lang.String s) {
		System.err.print(s.value);
	}

	public static void errlnFree(iceTea.lang.String s) {
		System.err.println(s.value);
	}

	public static void linking(Type type) {
		System.out.println("[S3] linking " + type);
	}

	public static void aopInitExpected(Type type, int descriptor) {
		System.out.println("[S3] " + type + ": AOP stub has no constructor taking it");
	}

	public static void aopSubList(Type type, MethodInfo[] constructors) {
		System.out.println("[S3] " + type + ": " + constructors.length + " AOP stub constructors");
	}
}
