package com.bravetor.library.appconnect;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * Represent a Device.
 */
public class Device {

	public static final String DEVICE_KEY = "device"; //$NON-NLS-1$
	public static final String FIRMWARE_NAME_KEY = "firmwareName"; //$NON-NLS-1$
	public static final String FIRMWARE_ID_KEY = "firmwareId"; //$NON-NLS-1$
	public static final String FIRMWARE_VERSION_KEY = "firmwareVersion"; //$NON-NLS-1$
	public static final String DEVICE_REFERENCE_ID_KEY = "deviceReferenceId"; //$NON-NLS-1$
	public static final String ON_SIMULATOR_KEY = "onSimulator"; //$NON-NLS-1$

	public static final String DEVICE_MONITORING = "monitoringData"; //$NON-NLS-1$


	private final String deviceIdentifier;
	private final String deviceReferenceId;
	private final String firmwareName;
	private final String firmwareId;
	private final String firmwareVersion;
	/**
	 * Because this is a primitive, "onSimulator" is always serialized as true or false.
	 */
	private final boolean onSimulator;

	private final MonitoringData monitoringData;

	/**
	 * Creates a device.
	 *
	 * @param deviceIdentifier
	 *            the identifier of the device.
	 * @param deviceReferenceId
	 *            the reference id of the device.
	 * @param firmwareId
	 *            the firmware id.
	 * @param firmwareName
	 *            the firmware name.
	 * @param firmwareVersion
	 *            the firmware version.
	 * @param onSimulator
	 *            true if running on a simulator.
	 * @param monitoringData
	 *            the monitoring data of the device.
	 */
	public Device(final String deviceIdentifier, final String deviceReferenceId,
			final String firmwareId, final String firmwareName, final String firmwareVersion,
			final boolean onSimulator, final MonitoringData monitoringData) {

		this.deviceIdentifier = deviceIdentifier;
		this.deviceReferenceId = deviceReferenceId;
		this.firmwareId = firmwareId;
		this.firmwareName = firmwareName;
		this.firmwareVersion = firmwareVersion;
		this.onSimulator = onSimulator;
		this.monitoringData = monitoringData;

	}


	/**
	 * @return the deviceIdentifier
	 */
	public String getDeviceIdentifier() {
		return this.deviceIdentifier;
	}
	
	/**
	 * @return the device reference id
	 */
	public String getDeviceReferenceId() {
		return this.deviceReferenceId;
	}

	/**
	 * @return the firmwareId
	 */
	public String getFirmwareId() {
		return this.firmwareId;
	}

	/**
	 * @return the firmwareName
	 */
	public String getFirmwareName() {
		return this.firmwareName;
	}

	/**
	 * @return the firmware version
	 */
	public String getFirmwareVersion() {
		return this.firmwareVersion;
	}

	/**
	 * @return true if the device is a simulator
	 */
	public boolean isOnSimulator() {
		return this.onSimulator;
	}

	/**
	 * @return the monitoringData
	 */
	public MonitoringData getMonitoringData() {
		return this.monitoringData;
	}

	/**
	 * @return The JSON representation of the device.
	 * @throws JSONException
	 */
	public JSONObject toJson() throws JSONException {
		return new JSONObject()
				.put(FIRMWARE_ID_KEY, getFirmwareId())
				.put(FIRMWARE_NAME_KEY, getFirmwareName())
				.put(FIRMWARE_VERSION_KEY, getFirmwareVersion())
				.put(DEVICE_KEY, getDeviceIdentifier())
				.put(DEVICE_REFERENCE_ID_KEY, getDeviceReferenceId() == null ? "" : getDeviceReferenceId()) //$NON-NLS-1$
				.put(ON_SIMULATOR_KEY, isOnSimulator())
				.put(DEVICE_MONITORING, getMonitoringData().toJson());
	}
}
