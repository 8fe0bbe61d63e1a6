package com.bravetor.library.appconnect;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * Represent an Application.
 */
public class App {

	public static final String APP_ID_KEY = "id"; //$NON-NLS-1$
	public static final String APP_NAME_KEY = "name"; //$NON-NLS-1$
	public static final String APP_DISPLAY_NAME_KEY = "displayName"; //$NON-NLS-1$
	public static final String APP_VERSION_KEY = "version"; //$NON-NLS-1$
	public static final String APP_DESCRIPTION_KEY = "description"; //$NON-NLS-1$
	public static final String APP_STATE_KEY = "state"; //$NON-NLS-1$
	public static final String APP_IS_RESIDENT_KEY = "isResident"; //$NON-NLS-1$
	public static final String APP_IS_SYSTEM_KEY = "isSystem"; //$NON-NLS-1$
	public static final String APP_PID = "pid"; //$NON-NLS-1$
	public static final String APP_MONITORING = "monitoringData"; //$NON-NLS-1$

	public static final String APP_STATE_RUNNING = "RUNNING"; //$NON-NLS-1$
	public static final String APP_STATE_STOPPED = "STOPPED"; //$NON-NLS-1$
	public static final String APP_STATE_INSTALLED = "INSTALLED"; //$NON-NLS-1$
	public static final String APP_STATE_UNINSTALLED = "UNINSTALLED"; //$NON-NLS-1$


	private final String id;
	private final String version;
	private final String description;
	private final String state;
	private final String name;
	private final Boolean isResident;
	private final Boolean isSystem;
	private final int pid;
	private final MonitoringData monitoringData;

	/**
	 * Creates an app; it is neither resident nor system.
	 *
	 * @param pid
	 *            the PID of the app.
	 * @param id
	 *            the identifier of the app.
	 * @param name
	 *            the name of the app.
	 * @param version
	 *            the version of the app.
	 * @param description
	 *            the description of the app.
	 * @param state
	 *            the state of the app.
	 * @param monitoringData
	 *            the monitoring data of the app.
	 */
	public App(final int pid, final String id, final String name, final String version, final String description,
			final String state, final MonitoringData monitoringData) {
		this.pid = pid;
		this.id = id;
		this.name = name;
		this.version = version;
		this.description = description;
		this.state = state;
		// No constructor takes these flags, so every App reports false for both resident and
		// system.
		this.isResident = false;
		this.isSystem = false;
		this.monitoringData = monitoringData;
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return this.id;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * @return the version
	 */
	public String getVersion() {
		return this.version;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return this.description;
	}

	/**
	 * @return the state
	 */
	public String getState() {
		return this.state;
	}

	/**
	 * @return the state for the web app: RUNNING if running, STOPPED otherwise
	 */
	public String getStateForWebApp() {
		// Any state other than RUNNING, including INSTALLED and UNINSTALLED, is reported as
		// STOPPED. The state must be non-null, since equals is called on it.
		return this.state.equals(APP_STATE_RUNNING) ? APP_STATE_RUNNING : APP_STATE_STOPPED;
	}
	

	/**
	 * @return the resident
	 */
	public Boolean isResident() {
		return this.isResident;
	}

	/**
	 * @return the system
	 */
	public Boolean isSystem() {
		return this.isSystem;
	}

	/**
	 * @return the pid
	 */
	public Integer getPid() {
		// The int pid is boxed here, so the result is never null.
		return this.pid;
	}

	/**
	 * @return the monitoringData
	 */
	public MonitoringData getMonitoringData() {
		return this.monitoringData;
	}

	/**
	 * @return The JSON representation of the app.
	 * @throws JSONException
	 */
	public JSONObject toJson() throws JSONException {
		// The name is written under both "name" and "displayName", and "state" carries the
		// collapsed web-app state rather than the raw one. The monitoring data must be non-null,
		// or this throws NullPointerException.
		return new JSONObject()
				.put(APP_ID_KEY, getId())
				.put(APP_VERSION_KEY, getVersion())
				.put(APP_STATE_KEY, getStateForWebApp())
				.put(APP_NAME_KEY, getName())
				.put(APP_DISPLAY_NAME_KEY, getName())
				.put(APP_DESCRIPTION_KEY, getDescription())
				.put(APP_IS_RESIDENT_KEY, isResident())
				.put(APP_IS_SYSTEM_KEY, isSystem())
				.put(APP_PID, getPid())
				.put(APP_MONITORING, getMonitoringData().toJson());
	}
}
