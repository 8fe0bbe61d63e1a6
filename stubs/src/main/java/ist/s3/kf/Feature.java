// Stand-in for the simulator's feature module: states 1 installed, 2 started, 3 stopped, 4 uninstalled; criticality; memory limit.
package ist.s3.kf;

import iceTea.lang.Memories;
import ist.s3.S3;
import ist.s3.load.FieldInfo;
import ist.s3.load.Loader;
import ist.s3.load.Type;

/**
 * Holds state, criticality and memory limit in fields; setting state 3 queues the feature as
 * stopped in S3, and resetStatics zeroes the statics of types from its loader.
 */
public class Feature extends Module {

	public int entryPointName;
	public Loader loader;
	private int state = 1;
	private int criticality = 5;
	private long memoryLimit;

	public Feature(String name, String version, int entryPointName, Loader loader) {
		super(name, version);
		this.entryPointName = entryPointName;
		this.loader = loader;
		this.memoryLimit = S3.INSTANCE.maxHeap;
	}

	public Loader getLoader() {
		return loader;
	}

	public void setJavaFeature(int javaFeature) {
		javaModule = javaFeature;
	}

	public void setState(int state) {
		this.state = state;
		if (state == 3) {
			S3.INSTANCE.featureStopped(this);
		}
	}

	public int getState() {
		return state;
	}

	/** Clears the static variables of the feature's own types. */
	public void resetStatics() {
		for (Type t : Loader.TYPES) {
			if (t != null && t.loader == loader && t.fields != null) {
				for (FieldInfo f : t.fields) {
					if (f.isStatic() && f.addr != 0) {
						Memories.setInt((int) f.addr, 0);
						if (f.category == 2) {
							Memories.setInt((int) f.addr + 4, 0);
						}
					}
				}
			}
		}
	}

	public int getCriticality() {
		return criticality;
	}

	public void setCriticality(int criticality) {
		this.criticality = criticality;
	}

	public long getMemoryLimit() {
		return memoryLimit;
	}

	public void setMemoryLimit(long memoryLimit) {
		this.memoryLimit = memoryLimit;
	}
}
