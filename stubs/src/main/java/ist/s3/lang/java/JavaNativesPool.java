// Stand-in for the simulator's natives-pool base: maps a native method to an index and runs it.
package ist.s3.lang.java;

import ist.s3.load.MethodInfo;
import ist.s3.proc.Interpretor;

public abstract class JavaNativesPool {

	/** Native indices are negative; 0 says that this pool has no native of that name. */
	public static final int UNKNOWN = 0;

	public abstract int addr(MethodInfo m);

	public abstract void invokeNative(int index, Interpretor interpretor);

	public int unknown(MethodInfo m) {
		return UNKNOWN;
	}
}
