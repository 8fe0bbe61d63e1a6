package com.bravetor.kf.util.monitoring;

import ej.kf.Feature;
import ej.kf.Kernel;
import ej.kf.Module;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * {@link ResourceMonitoringService} measuring the kernel's modules: memory when asked, CPU sampled every interval
 * from the CPU time of each module's threads.
 */
public class KernelResourceMonitoringService implements ResourceMonitoringService {

	private final ThreadMXBean threadBean = ManagementFactory.getThreadMXBean();
	/** CPU time of each thread seen at the last sample, by thread id. */
	private Map<Long, Long> lastThreadCpu = new HashMap<>();
	private long lastSampleNanos = System.nanoTime();
	private volatile Map<String, Float> cpuPerModule = new HashMap<>();

	/**
	 * Creates the service and samples the CPU use every interval.
	 *
	 * @param timer
	 *            the timer that runs the sampling.
	 * @param intervalMs
	 *            the sampling interval in milliseconds.
	 */
	public KernelResourceMonitoringService(Timer timer, long intervalMs) {
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				sample();
			}
		}, intervalMs, intervalMs);
	}

	private static Module[] modules() {
		Feature[] features = Kernel.getAllLoadedFeatures();
		Module[] modules = new Module[features.length + 1];
		modules[0] = Kernel.getInstance();
		System.arraycopy(features, 0, modules, 1, features.length);
		return modules;
	}

	@Override
	public Map<String, Long> getUsedMemoryPerModule() {
		Map<String, Long> memory = new HashMap<>();
		for (Module module : modules()) {
			memory.put(module.getName(), module.getAllocatedMemory());
		}
		return memory;
	}

	@Override
	public Map<String, Float> getUsedMemoryPercentPerModule() {
		float max = Runtime.getRuntime().maxMemory();
		Map<String, Float> percent = new HashMap<>();
		for (Module module : modules()) {
			percent.put(module.getName(), module.getAllocatedMemory() / max);
		}
		return percent;
	}

	@Override
	public Map<String, Float> getUsedCpuPercentPerModule() {
		return this.cpuPerModule;
	}

	/**
	 * Sums the CPU time each module's threads used since the last sample, over the CPU time available in between. A
	 * thread first seen counts from this sample on.
	 */
	synchronized void sample() {
		long now = System.nanoTime();
		float available = (float) (now - this.lastSampleNanos) * Runtime.getRuntime().availableProcessors();
		Map<Long, Long> threadCpu = new HashMap<>();
		Map<String, Float> cpu = new HashMap<>();
		for (Module module : modules()) {
			long used = 0;
			for (Thread thread : module.getThreads()) {
				long time = this.threadBean.getThreadCpuTime(thread.getId());
				if (time >= 0) {
					threadCpu.put(thread.getId(), time);
					Long last = this.lastThreadCpu.get(thread.getId());
					used += last == null ? 0 : time - last;
				}
			}
			cpu.put(module.getName(), available > 0 ? used / available : 0f);
		}
		this.lastThreadCpu = threadCpu;
		this.lastSampleNanos = now;
		this.cpuPerModule = cpu;
	}
}
