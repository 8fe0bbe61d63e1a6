package com.bravetor.kf.util.monitoring;

import java.util.Map;

/**
 * Memory and CPU figures of each module (the kernel and every loaded feature), keyed by module name.
 */
public interface ResourceMonitoringService {

	/**
	 * @return the memory each module uses, in bytes.
	 */
	Map<String, Long> getUsedMemoryPerModule();

	/**
	 * @return the memory each module uses, as a fraction of the memory available (0 to 1).
	 */
	Map<String, Float> getUsedMemoryPercentPerModule();

	/**
	 * @return the CPU time each module used over the last monitoring interval, as a fraction of the CPU time
	 *         available (0 to 1).
	 */
	Map<String, Float> getUsedCpuPercentPerModule();
}
