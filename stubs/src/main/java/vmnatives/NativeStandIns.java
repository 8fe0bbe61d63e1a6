// Loads the JNI library that stands in for natives the embedded VM implements (built from stubs/src/main/c).
package vmnatives;

/**
 * Every stubs/src/main/c/*.c file is compiled into one library, target/native/libvmnatives.so, found
 * through -Djava.library.path=target/native. Its functions hand each call to a Java class of this package.
 */
public final class NativeStandIns {

	private NativeStandIns() {
	}

	/** Loads the library; call it before the first class with such natives is used. */
	public static void load() {
		System.loadLibrary("vmnatives");
	}
}
