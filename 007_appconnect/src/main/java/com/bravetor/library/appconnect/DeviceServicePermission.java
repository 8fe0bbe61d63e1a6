package com.bravetor.library.appconnect;

import java.security.Permission;

/**
 * Simple Permission for the device service.
 */
public class DeviceServicePermission extends java.security.Permission {

	private final String action;

	/** The permission to get the device's information. **/
	public static final String DEVICE_INFO_ACTION = "device"; //$NON-NLS-1$
	/** The permission to get the evaluation information. **/
	public static final String EVALUATION_INFO_ACTION = "evaluation"; //$NON-NLS-1$

	private static final int PRIME = 31;

	/**
	 * Default constructor.
	 *
	 * @param action
	 *            one of the static string describing an action.
	 */
	public DeviceServicePermission(final String action) {
		super(action);
		this.action = action;
	}

	@Override
	public boolean implies(final Permission permission) {
		// Only a permission with the same action string is implied.
		return equals(permission);
	}

	@Override
	public boolean equals(final Object object) {
		if (object == this) {
			return true;
		}

		if (object instanceof DeviceServicePermission) {
			final DeviceServicePermission permission = (DeviceServicePermission) object;

			if (this.action.equals(permission.action)) {
				return true;
			}
		}

		return false;
	}

	@Override
	public int hashCode() {
		int result = this.action.hashCode();
		// Only the action feeds the hash, matching equals, which compares nothing else.
		result = PRIME * result;
		return result;
	}

	@Override
	public String getActions() {
		return this.action;
	}
}
