package com.bravetor.library.appconnect;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * This object represents a device.
 * It encapsulates the firmware (or application) currently running on the device and some details
 * about the type of device.
 *
 */
public class Device {

	/** Key used to retrieve the details of the device running the firmware. */
	public static final String DEVICE_KEY = "device"; //$NON-NLS-1$
	/** Key used to retrieve the firmware's name. */
	public static final String FIRMWARE_NAME_KEY = "firmwareName"; //$NON-NLS-1$
	/** Key used to retrieve the firmware's id. */
	public static final String FIRMWARE_ID_KEY = "firmwareId"; //$NON-NLS-1$
	/** Key used to retrieve the firmware's version. */
	public static final String FIRMWARE_VERSION_KEY = "firmwareVersion"; //$NON-NLS-1$
	/** Key used to retrieve the device's reference id. */
	public static final String DEVICE_REFERENCE_ID_KEY = "deviceReferenceId"; //$NON-NLS-1$
	/** Key used to retrieve whether the device is a simulator. See {@link Device#isOnSimulator}. */
	public static final String ON_SIMULATOR_KEY = "onSimulator"; //$NON-NLS-1$

	/** The identifier of the device running the firmware. */
	private final String deviceIdentifier;
	/** The reference ID of the device. */
	private final String deviceReferenceId;
	/** The name of the firmware running. */
	private final String firmwareName;
	/** The ID of the firmware running. */
	private final String firmwareId;
	/** The version of the firmware running. */
	private final String firmwareVersion;
	/** Whether the device is a simulator. */
	private final boolean onSimulator;

	/**
	 * Constructs a device with the provided information.
	 * @param deviceIdentifier The identifier of the device running the firmware.
	 * @param deviceReferenceId The reference ID of the device.
	 * @param firmwareId The ID of the firmware running.
	 * @param firmwareName The name of the firmware running.
	 * @param firmwareVersion The version of the firmware running.
	 * @param onSimulator Whether the device is a simulator.
	 */
	public Device(String deviceIdentifier, String deviceReferenceId, String firmwareId, String firmwareName,
			String firmwareVersion, boolean onSimulator) {
		// firmwareId comes before firmwareName in the parameter list; both are Strings, so
		// swapping the arguments compiles but mixes the two values.
		this.deviceIdentifier = deviceIdentifier;
		this.deviceReferenceId = deviceReferenceId;
		this.firmwareId = firmwareId;
		this.firmwareName = firmwareName;
		this.firmwareVersion = firmwareVersion;
		this.onSimulator = onSimulator;
	}

	/**
	 * Retrieves the device's identifier.
	 * @return the device's identifier.
	 */
	public String getDeviceIdentifier() {
		return deviceIdentifier;
	}

	/**
	 * Retrieves the device's reference identifier.
	 * @return the device's reference identifier.
	 */
	public String getDeviceReferenceId() {
		return deviceReferenceId;
	}

	/**
	 * Retrieves the device's firmware ID.
	 * @return the device's firmware ID.
	 */
	public String getFirmwareId() {
		return firmwareId;
	}

	/**
	 * Retrieves the device's firmware name.
	 * @return the device's firmware name.
	 */
	public String getFirmwareName() {
		return firmwareName;
	}

	/**
	 * Retrieves the device's firmware version.
	 * @return the device's firmware version.
	 */
	public String getFirmwareVersion() {
		return firmwareVersion;
	}

	/**
	 * Retrieves whether the device is a simulator.
	 * @return whether the device is a simulator.
	 */
	public boolean isOnSimulator() {
		return onSimulator;
	}

	/**
	 * Creates the JSON representation of this device.
	 *
	 * @return JSON representation of this device.
	 * @throws JSONException Failed to create the JSON object.
	 */
	public JSONObject toJson() throws JSONException {
		final JSONObject jsonResponse = new JSONObject();

		jsonResponse.put(FIRMWARE_ID_KEY, this.getFirmwareId());
		jsonResponse.put(FIRMWARE_NAME_KEY, this.getFirmwareName());
		jsonResponse.put(FIRMWARE_VERSION_KEY, this.getFirmwareVersion());
		// The device identifier is written under the key "device", not under a key named after the
		// field.
		jsonResponse.put(DEVICE_KEY, this.getDeviceIdentifier());
		// Only the reference ID is null-checked: a null value is written as an empty string, so
		// the key always appears with a string value.
		jsonResponse.put(DEVICE_REFERENCE_ID_KEY, this.getDeviceReferenceId() == null ? "" : this.getDeviceReferenceId()); //$NON-NLS-1$
		// Written as a JSON boolean, not as a string.
		jsonResponse.put(ON_SIMULATOR_KEY, this.isOnSimulator());

		return jsonResponse;
	}
}
