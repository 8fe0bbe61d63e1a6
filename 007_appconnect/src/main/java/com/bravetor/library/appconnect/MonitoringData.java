package com.bravetor.library.appconnect;

import com.bravetor.kf.util.monitoring.ResourceMonitoringService;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * Represent the monitoring data of an application or the device.
 *
 */
public class MonitoringData {

	// -- memory
	//
	public static final String MONITORING_MEM_USAGE_KB = "memoryUsageKb"; //$NON-NLS-1$
	public static final String MONITORING_MEM_USAGE_PERCENT = "memoryUsagePercent"; //$NON-NLS-1$

	// -- CPU
	//
	public static final String MONITORING_CPU_USAGE_PERCENT = "cpuUsagePercent"; //$NON-NLS-1$
	
	// -- information
	//
	public static final String MONITORING_ENABLED = "enabled"; //$NON-NLS-1$

	// -- Frequency
	//
	public static final String MONITORING_INTERVAL = "interval"; //$NON-NLS-1$
	/**
	 * This is read once at class load; 0 when the property is absent or not an integer.
	 */
	public static final int MONITORING_INTERVAL_VALUE = Integer.getInteger("monitoring.check.interval.ms", 0); //$NON-NLS-1$

	// -- constants
	//
	public static final float ONE_KB = 1024.0F;
	public static final float ONE_HUNDRED = 100.0F;

	private final long memoryUsageKb;
	private final float memoryUsagePercent;
	private final float cpuUsage;
	private final boolean enabled;

	/**
	 * Public constructor.
	 * @param memoryUsageKb The used memory in bytes.
	 * @param memoryUsagePercent The used memory in percent, between 0 and 1.
	 * @param cpuUsage The CPU usage in percent, between 0 and 1.
	 * @param enabled Is the monitoring enabled?
	 */
	public MonitoringData(final long memoryUsageKb, final float memoryUsagePercent, final float cpuUsage,
			boolean enabled) {
		this.memoryUsageKb = memoryUsageKb;
		this.memoryUsagePercent = memoryUsagePercent;
		this.cpuUsage = cpuUsage;
		this.enabled = enabled;
	}

	/**
	 * @return the used memory in percent, between 0 and 100
	 */
	public float getMemoryUsagePercent() {
		// The stored value is a fraction from 0 to 1. For example, 0.25 returns 25.0.
		return this.memoryUsagePercent * ONE_HUNDRED;
	}

	/**
	 * @return the used memory in KB
	 */
	public float getMemoryUsageKb() {
		// The stored value is in bytes, as the constructor states, so it is divided by 1024. For
		// example, 2048 returns 2.0.
		return this.memoryUsageKb / ONE_KB;
	}

	/**
	 * @return the CPU usage in percent, between 0 and 100
	 */
	public float getCpuUsagePercent() {
		return this.cpuUsage * ONE_HUNDRED;
	}



	/**
	 * @return The JSON representation of the monitoring data.
	 * @throws JSONException
	 */
	public JSONObject toJson() throws JSONException {
		// The interval is the same class-wide value for every instance.
		return new JSONObject().put(MONITORING_MEM_USAGE_KB, getMemoryUsageKb())
				.put(MONITORING_MEM_USAGE_PERCENT, getMemoryUsagePercent())
				.put(MONITORING_CPU_USAGE_PERCENT, getCpuUsagePercent())
				.put(MONITORING_ENABLED, this.enabled)
				.put(MONITORING_INTERVAL, MONITORING_INTERVAL_VALUE);
	}
	/**
	 * Check if the monitoring is activated and retrieve data
	 * @param isMonitoringEnabled whether the monitoring is enabled
	 * @param service the monitoring service, may be null
	 * @param moduleName the name of the module to get the data for
	 * @return the monitoring data, zeroed when the monitoring is disabled or the service is missing
	 */
	public static MonitoringData retrieveMonitoringData(boolean isMonitoringEnabled,
			ResourceMonitoringService service, String moduleName) {
		if (isMonitoringEnabled && service != null) {
			// A module missing from a map reports 0 for that metric instead of failing.
			Long usedMemory = service.getUsedMemoryPerModule().get(moduleName) != null
					? service.getUsedMemoryPerModule().get(moduleName) : 0L;
			Float usedMemoryPercent = service.getUsedMemoryPercentPerModule().get(moduleName) != null
					? service.getUsedMemoryPercentPerModule().get(moduleName) : 0.0f;
			Float usedCpu = service.getUsedCpuPercentPerModule().get(moduleName) != null
					? service.getUsedCpuPercentPerModule().get(moduleName) : 0.0f;

			return new MonitoringData(usedMemory, usedMemoryPercent, usedCpu, true);

		} else {
			// When monitoring is disabled or the service is null, every value is zero. The enabled
			// flag keeps the caller's value, so an enabled request with no service reports enabled
			// with zeros.
			return new MonitoringData(0, 0.0f, 0.0f, isMonitoringEnabled);
		}
	}
}
