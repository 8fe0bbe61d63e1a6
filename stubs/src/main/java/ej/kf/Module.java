// Stand-in for the KF runtime's ej.kf.Module: a unit of code (the kernel or a feature) owning threads and memory.
package ej.kf;

public abstract class Module {

	public abstract String getName();

	public abstract String getVersion();

	public abstract byte[] getUID();

	public abstract Principal getProvider();

	/**
	 * Stand-in hook for the monitoring: the bytes the runtime holds for this module.
	 */
	public abstract long getAllocatedMemory();

	/**
	 * Stand-in hook for the monitoring: the live threads this module owns.
	 */
	public abstract Thread[] getThreads();
}
