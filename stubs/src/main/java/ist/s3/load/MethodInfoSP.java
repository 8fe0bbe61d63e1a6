// Stand-in for the simulator's method-block accessors.
package ist.s3.load;

import iceTea.lang.Memories;

public class MethodInfoSP {

	public static void setAOPStub(int methodBlock) {
		Memories.intMemory[(methodBlock + 16) >> 2] = 1;
	}
}
