package com.bravetor.library.appconnect;

import java.security.Permission;

/**
 * Simple Permission for the {@link ApplicationService}.
 */
public class ApplicationServicePermission extends java.security.Permission {

	private final String action;
	private final int featurePid;
	/** The permission to use the install feature. **/
	public static final String INSTALL_ACTION = "install"; //$NON-NLS-1$
	/** The permission to use the uninstall feature. **/
	public static final String UNINSTALL_ACTION = "uninstall"; //$NON-NLS-1$
	/** The permission to use the start feature. **/
	public static final String START_ACTION = "start"; //$NON-NLS-1$
	/** The permission to use the stop feature. **/
	public static final String STOP_ACTION = "stop"; //$NON-NLS-1$
	/** The permission to use the list feature. **/
	public static final String LIST_ACTION = "list"; //$NON-NLS-1$
	/** The PID value meaning that no feature PID is set. **/
	public static final int NO_PID = -1;

	private static final int PRIME = 31;

	/**
	 * Default constructor.
	 *
	 * Use one of the static string to define the action of the permission : INSTALL_ACTION,
	 * UNINSTALL_ACTION, START_ACTION, STOP_ACTION, LIST_ACTION
	 *
	 * @param action
	 *            one of the static string describing an action.
	 * @param featurePid
	 *            the PID of the feature that contain this permission.
	 */
	public ApplicationServicePermission(final String action, final int featurePid) {
		// The action becomes the permission name and must be non-null, because equals and hashCode
		// dereference it.
		super(action);
		this.action = action;
		this.featurePid = featurePid;
	}

	@Override
	public boolean implies(final Permission permission) {
		// Only an equal permission is implied: the same action and the same feature PID. There is
		// no wildcard, so NO_PID matches only NO_PID.
		return equals(permission);
	}

	@Override
	public boolean equals(final Object object) {
		if (object == this) {
			return true;
		}

		if (object instanceof ApplicationServicePermission) {

			final ApplicationServicePermission permission = (ApplicationServicePermission) object;

			if (this.action.equals(permission.action)) {
				if (this.featurePid == permission.featurePid) {
					return true;
				}

			}
		}

		return false;
	}

	@Override
	public int hashCode() {
		int result = this.action.hashCode();
		// Both fields that equals compares are mixed in, so equal permissions hash alike. For
		// example, an action hash h and PID 5 give 31*h+5.
		result = PRIME * result + this.featurePid;

		return result;
	}

	@Override
	public String getActions() {
		return this.action;
	}
}
