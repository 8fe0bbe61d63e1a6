// Stand-in for the simulator's device info file (none is loaded).
package ist.s3.microjvm.info;

public class MicroJvmInfoFile {

	public static boolean MicroJvmInfoLoaded;
}
