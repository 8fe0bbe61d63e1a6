/*
 * Answers device-information requests. The constructor loads Settings from storage once and keeps
 * the repository URL, username and password in one EvaluationInformation, which is returned as it
 * is on every call. Device details are rebuilt on each call from the kernel's name, UID and
 * version, the device architecture and id, a simulator flag and optional monitoring data. Both
 * public methods check a DeviceServicePermission first when the security constant is set and a
 * SecurityManager is installed.
 */
package com.bravetor.library.appconnect.kf;

import com.bravetor.kf.util.monitoring.ResourceMonitoringService;
import com.bravetor.library.appconnect.Device;
import com.bravetor.library.appconnect.DeviceService;
import com.bravetor.library.appconnect.DeviceServicePermission;
import com.bravetor.library.appconnect.EvaluationInformation;
import com.bravetor.library.appconnect.MonitoringData;

import ej.bon.Constants;
import ej.kf.Kernel;
import ej.service.ServiceFactory;
import ej.storage.Storage;

/**
 * {@link DeviceService} implementation.
 *
 */
public class DeviceServiceImpl implements DeviceService {

	/**
	 * Read with Boolean.getBoolean, so the simulator flag is true only when this property equals
	 * "true", ignoring case.
	 */
	private static final String SIMULATOR_SYSTEM_PROPERTY = "com.fenreren.kf.s3.mode"; //$NON-NLS-1$
	private static final String USE_SECURITY_MANGER = "com.bravetor.library.edc.securitymanager.enabled"; //$NON-NLS-1$
	private final EvaluationInformation evaluationInfo;
	private final ResourceMonitoringService resourceMonitoringService;
	/**
	 * Cleared in the constructor if the monitoring service cannot be resolved, so monitoring is
	 * then reported as disabled.
	 */
	private boolean isMonitoringEnabled = Boolean.getBoolean("monitoring.check.enabled"); //$NON-NLS-1$

	/**
	 * Creates a {@link DeviceServiceImpl}.
	 */
	public DeviceServiceImpl() {
		Storage storage = ServiceFactory.getRequiredService(Storage.class);
		Settings settings = Settings.load(storage);
		ResourceMonitoringService resourceMonitoringServiceTmp;
		// resolve the monitoring service when monitoring is enabled
		try {
			resourceMonitoringServiceTmp = this.isMonitoringEnabled
					? ServiceFactory.getRequiredService(ResourceMonitoringService.class)
					: null;
		} catch (Exception e) {
			// fallback if the monitoring service is unavailable
			this.isMonitoringEnabled = false;
			resourceMonitoringServiceTmp = null;
		}
		this.resourceMonitoringService = resourceMonitoringServiceTmp;
		// Captured once at construction; settings stored later are not seen by this instance.
		this.evaluationInfo = new EvaluationInformation(settings.repositoryURL(), settings.repositoryUsername(),
				settings.repositoryPassword());
	}

	private Device getDeviceInfo() {
		Kernel kernel = Kernel.getInstance();
		String kernelName = kernel.getName();
		byte[] kernelUID = kernel.getUID();
		String kernelVersion = kernel.getVersion();

		// Joins the device architecture, a '-', and the device id converted with the same
		// UID-to-string helper used for the firmware id.
		String deviceId = ej.util.Device.getArchitecture() + '-' + StringUtils.uidToString(ej.util.Device.getId());

		String firmwareId = StringUtils.uidToString(kernelUID);
		boolean onSimulator = Boolean.getBoolean(SIMULATOR_SYSTEM_PROPERTY);
		MonitoringData data = MonitoringData.retrieveMonitoringData(this.isMonitoringEnabled,
				this.resourceMonitoringService, kernelName);
		return new Device(deviceId, null, firmwareId, kernelName, kernelVersion, onSimulator, data);
	}

	@Override
	public Device getDeviceInformation() {
		if (Constants.getBoolean(USE_SECURITY_MANGER)) {
			final SecurityManager securityManager = System.getSecurityManager();
			if (securityManager != null) {
				securityManager.checkPermission(new DeviceServicePermission("device")); //$NON-NLS-1$
			}
		}
		return getDeviceInfo();
	}

	@Override
	public EvaluationInformation getEvaluationInformation() {
		if (Constants.getBoolean(USE_SECURITY_MANGER)) {
			final SecurityManager securityManager = System.getSecurityManager();
			if (securityManager != null) {
				securityManager.checkPermission(new DeviceServicePermission("evaluation")); //$NON-NLS-1$
			}
		}
		return this.evaluationInfo;
	}

}
