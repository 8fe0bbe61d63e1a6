// Stand-in for the simulator's options: verbosity level and AOP stub suffixes (0: none).
package ist.s3;

public class S3OptionsManager {

	public static int verboseLevel;

	/** An int array of byte-array suffixes, or 0. */
	public int aopStubsSuffixes;

	public static boolean verbose(int level) {
		return verboseLevel >= level;
	}
}
