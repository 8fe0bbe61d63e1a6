// Stand-in for the simulator's principal of a module: data is an int array of 6 char arrays (the module name, then 5 empty fields).
package ist.s3.kf;

import iceTea.lang.Memories;
import iceTea.lang.support.IceteaRuntimeSupport;

public class FakePrincipal {

	public final int data;

	private FakePrincipal(int data) {
		this.data = data;
	}

	public static FakePrincipal build(Module module) {
		int data = IceteaRuntimeSupport.allocateArray(6, 4);
		Memories.intMemory[data >> 2] = module.getName();
		for (int i = 1; i < 6; i++) {
			Memories.intMemory[(data + i * 4) >> 2] = IceteaRuntimeSupport.allocateArray(0, 2);
		}
		return new FakePrincipal(data);
	}
}
