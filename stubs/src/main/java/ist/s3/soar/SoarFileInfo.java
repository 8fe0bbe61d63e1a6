// Stand-in for the simulator's optimizer-output info (none is loaded).
package ist.s3.soar;

public class SoarFileInfo {

	public static boolean SoarFileLoaded;
	public static boolean SoarFileCLDCLoaded;
}
