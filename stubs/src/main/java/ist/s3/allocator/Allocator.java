// Stand-in for the simulator's heap: objects of the simulated Java world, header 72 bytes (class id at +4, owner number at +8).
package ist.s3.allocator;

import iceTea.lang.Memories;
import iceTea.lang.support.IceteaRuntimeSupport;
import ist.s3.kf.Module;

import java.util.ArrayList;

public class Allocator {

	private final ArrayList<Integer> objects = new ArrayList<>();

	public int allocate(int size, int classId) {
		int object = IceteaRuntimeSupport.allocateArray(size, 1);
		Memories.intMemory[(object + 4) >> 2] = classId;
		objects.add(object);
		return object;
	}

	public static int sizeOf(int object) {
		return Memories.intMemory[(object - 4) >> 2];
	}

	public long used() {
		long total = 0;
		for (int o : objects) {
			total += sizeOf(o);
		}
		return total;
	}

	public long allocatedBy(Module module) {
		long total = 0;
		for (int o : objects) {
			if (ObjectSP.getOwner(o) == module) {
				total += sizeOf(o);
			}
		}
		return total;
	}

	/** The stand-in keeps every object: a collection frees nothing. */
	public void flip() {
	}
}
