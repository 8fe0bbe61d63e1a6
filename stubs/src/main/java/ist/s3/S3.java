// Stand-in for the simulator itself: kernel loader, installed features (slot = feature section descriptor), heap and statics.
package ist.s3;

import iceTea.lang.Memories;
import iceTea.lang.support.IceteaRuntimeSupport;
import icetea.os.Monitor;
import ist.s3.allocator.Allocator;
import ist.s3.kf.Feature;
import ist.s3.kf.Kernel;
import ist.s3.kf.Module;
import ist.s3.load.Loader;
import ist.s3.load.Type;
import ist.s3.microjvm.MicroJvm;
import ist.s3.symbols.SymbolsTable;
import ist.s3.threads.S3Scheduler;

import java.util.ArrayDeque;
import java.util.ArrayList;

public class S3 {

	public static S3 INSTANCE;

	public boolean isKfEnabled;
	public Loader kernelLoader;
	public final MicroJvm microJvm = new MicroJvm();
	public final Monitor featuresMonitor = new Monitor();
	public final Allocator allocator = new Allocator();
	public final Fs3Manager fs3Manager = new Fs3Manager();
	public final long maxHeap;
	/** Installed features; a free slot is null. */
	public final Feature[] features;
	/** Kernel first, then every feature ever installed (the owner numbers of objects). */
	public final ArrayList<Module> modules = new ArrayList<>();
	public final Kernel kernel;
	final ArrayDeque<Feature> stoppedFeatures = new ArrayDeque<>();
	public boolean classfileVersionCheck;

	public S3(boolean kfEnabled, long maxHeap, int maxFeatures) {
		INSTANCE = this;
		this.isKfEnabled = kfEnabled;
		this.maxHeap = maxHeap;
		this.features = new Feature[maxFeatures];
		this.kernelLoader = new Loader(this, null);
		this.kernel = new Kernel("kernel", "1.0");
	}

	/** Installs a feature in the first free slot, with its own loader under the kernel's. */
	public Feature installFeature(String name, String version, String entryPoint) {
		for (int i = 0; i < features.length; i++) {
			if (features[i] == null) {
				return features[i] = new Feature(name, version, SymbolsTable.INSTANCE.intern(entryPoint), new Loader(this, kernelLoader));
			}
		}
		return null;
	}

	public void featureStopped(Feature feature) {
		stoppedFeatures.add(feature);
	}

	public Module getModuleByIndex(int index) {
		return index >= 0 && index < features.length ? features[index] : null;
	}

	public Feature getFeatureFromJavaFeature(int javaFeature) {
		if (javaFeature == 0) {
			return null;
		}
		for (Feature f : features) {
			if (f != null && f.getJavaModule() == javaFeature) {
				return f;
			}
		}
		// not linked yet: the descriptor that linkToNative stored in the object names it
		Module m = getModuleByIndex((int) Memories.getLong(javaFeature + 80));
		return m instanceof Feature && m.getJavaModule() == 0 ? (Feature) m : null;
	}

	public Feature getNextStoppedFeatureToUpdate() {
		return stoppedFeatures.poll();
	}

	public boolean unloadDynamicFeature(Feature feature) {
		for (int i = 0; i < features.length; i++) {
			if (feature != null && features[i] == feature) {
				feature.setState(4);
				features[i] = null;
				return true;
			}
		}
		return false;
	}

	/** A static variable of category 1 or 2 (words), holding high:low. */
	public int getNewStaticAddress(int category, boolean isReference, int low, int high) {
		int ptr = IceteaRuntimeSupport.allocateArray(category, 4);
		Memories.setInt(ptr, low);
		if (category == 2) {
			Memories.setInt(ptr + 4, high);
		}
		return ptr;
	}

	public boolean isClassfileVersionCheckEnabled() {
		return classfileVersionCheck;
	}

	/** No debugger is attached to the stand-in: there are no startup breakpoints to set. */
	public void setAllStartupBreakpoint(Type type) {
	}

	public static void symbolsTableLimitsReached() {
		S3Scheduler.currentThread().throwNew(INSTANCE.kernelLoader, new iceTea.lang.String("ist/support/lang/InternalLimitsError"), 0);
	}

	public static int getMethodDescriptorId(int typeName, int name, int descriptor) {
		SymbolsTable s = SymbolsTable.INSTANCE;
		return s.intern(s.name(typeName) + '.' + s.name(name) + s.name(descriptor));
	}

	public static int fromByteArrayToCharArray(int bytes) {
		int length = Memories.intMemory[(bytes - 4) >> 2];
		int chars = IceteaRuntimeSupport.allocateArray(length, 2);
		for (int i = 0; i < length; i++) {
			Memories.setChar(chars + i * 2, (char) (Memories.byteMemory[bytes + i] & 0xFF));
		}
		return chars;
	}
}
