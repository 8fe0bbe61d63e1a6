// Stand-in for the simulator's object-header accessors: the owner module's number sits at +8.
package ist.s3.allocator;

import iceTea.lang.Memories;
import ist.s3.S3;
import ist.s3.kf.Module;

public class ObjectSP {

	public static void setOwner(int object, Module owner) {
		Memories.intMemory[(object + 8) >> 2] = S3.INSTANCE.modules.indexOf(owner);
	}

	public static Module getOwner(int object) {
		return S3.INSTANCE.modules.get(Memories.intMemory[(object + 8) >> 2]);
	}
}
