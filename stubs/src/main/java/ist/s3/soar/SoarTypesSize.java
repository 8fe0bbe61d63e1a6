// Stand-in for the simulator's optimizer type sizes (none loaded).
package ist.s3.soar;

public class SoarTypesSize {

	public static int NbTypes;
}
