package com.bravetor.library.appconnect;

/**
 * Interface to implement to access to the device information.
 */
public interface DeviceService {

	/**
	 * Retrieves the device's information.
	 * @return the device's information.
	 */
	public Device getDeviceInformation();

	/**
	 * Retrieves the evaluation information.
	 * @return the evaluation information.
	 */
	public EvaluationInformation getEvaluationInformation();

}
