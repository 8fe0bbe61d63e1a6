package com.bravetor.library.appconnect;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * Represents an application installed on the device.
 */
public class App {

	/** Key used to retrieve the application id field in the JSON representation. */
	public static final String APP_ID_KEY = "id"; //$NON-NLS-1$
	/** Key used to retrieve the application name field in the JSON representation. */
	public static final String APP_NAME_KEY = "name"; //$NON-NLS-1$
	/** Key used to retrieve the application display name field in the JSON representation. */
	public static final String APP_DISPLAY_NAME_KEY = "displayName"; //$NON-NLS-1$
	/** Key used to retrieve the application version field in the JSON representation. */
	public static final String APP_VERSION_KEY = "version"; //$NON-NLS-1$
	/** Key used to retrieve the application description field in the JSON representation. */
	public static final String APP_DESCRIPTION_KEY = "description"; //$NON-NLS-1$
	/** Key used to retrieve the application state field in the JSON representation. */
	public static final String APP_STATE_KEY = "state"; //$NON-NLS-1$
	/** Key used to retrieve the application isResident field in the JSON representation. */
	public static final String APP_IS_RESIDENT_KEY = "isResident"; //$NON-NLS-1$
	/** Key used to retrieve the application isSystem field in the JSON representation. */
	public static final String APP_IS_SYSTEM_KEY = "isSystem"; //$NON-NLS-1$
	/** Key used to retrieve the application Process Identifier (PID) field in the JSON representation. */
	public static final String APP_PID = "pid"; //$NON-NLS-1$
	
	/** Application is running state returned in the JSON representation. */
	public static final String APP_STATE_RUNNING = "RUNNING";  //$NON-NLS-1$
	/** Application is stopped state returned in the JSON representation. */
	public static final String APP_STATE_STOPPED = "STOPPED";  //$NON-NLS-1$
	/** Application is installed state returned in the JSON representation. */
	public static final String APP_STATE_INSTALLED = "INSTALLED";  //$NON-NLS-1$
	/** Application is uninstalled state returned in the JSON representation. */
	public static final String APP_STATE_UNINSTALLED = "UNINSTALLED";  //$NON-NLS-1$

	/**
	 * All fields are final and set only in the constructor, so an App is a fixed snapshot; a state
	 * change needs a new App object.
	 */
	private final String id;
	private final String version;
	private final String description;
	private final String state;
	private final String name;
	/**
	 * Boxed Boolean values; the only constructor sets both to false, so isResident() and
	 * isSystem() never return null here.
	 */
	private final Boolean isResident;
	private final Boolean isSystem;
	private final int pid;

	/**
	 * Creates an App object with the provided application information. isResident and isSystem default to false.
	 *
	 * @param pid
	 *            The process id of the application.
	 * @param id
	 *            The id of the application.
	 * @param name
	 *            The name of the application.
	 * @param version
	 *            The version of the application.
	 * @param description
	 *            The description of the application.
	 * @param state
	 *            The state of the application.
	 */
	public App(int pid, String id, String name, String version, String description, String state) {
		this.pid = pid;
		this.id = id;
		this.name = name;
		this.version = version;
		this.description = description;
		this.state = state;

		// isResident and isSystem default to false.
		this.isResident = false;
		this.isSystem = false;
	}

	/**
	 * Retrieves the deployed application's ID.
	 *
	 * @return the application's ID.
	 */
	public String getId() {
		return id;
	}

	/**
	 * Retrieves the deployed application's name.
	 *
	 * @return the application's name.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Retrieves the deployed application's version.
	 *
	 * @return the application's version.
	 */
	public String getVersion() {
		return version;
	}

	/**
	 * Retrieves the deployed application's description.
	 *
	 * @return the application's description.
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Retrieves the deployed application's state.
	 *
	 * @return the application's state.
	 */
	public String getState() {
		return state;
	}

	/**
	 * Retrieves the deployed application's state when used in the context of a Web Application. The Web Application only supports 
	 * running or not running for the state of an application.
	 *
	 * @return RUNNING if the application is running. STOPPED in every other case.
	 */
	public String getStateForWebApp() {
		// Compares the exact, case-sensitive string: only "RUNNING" maps to RUNNING, while
		// INSTALLED, UNINSTALLED, STOPPED or "running" all map to STOPPED. A null state throws
		// NullPointerException here.
		return state.equals(APP_STATE_RUNNING) ? APP_STATE_RUNNING : APP_STATE_STOPPED;
	}

	/**
	 * Retrieves the deployed application's isResident property.
	 *
	 * @return isResident whether an app is keep running all the time.
	 */
	public Boolean isResident() {
		return isResident;
	}

	/**
	 * Retrieves the deployed application's isSystem property.
	 *
	 * @return isSystem whether an app is a System app.
	 */
	public Boolean isSystem() {
		return isSystem;
	}

	/**
	 * Retrieves the deployed application's process Identifier (PID).
	 *
	 * @return PID .
	 */
	public Integer getPid() {
		// The int pid is autoboxed, so the returned Integer is never null.
		return pid;
	}

	/**
	 * Creates a JSON representation of this app.
	 *
	 * @return JSONObject giving details about this app.
	 * @throws JSONException Failed to create the JSON object.
	 */
	public JSONObject toJson() throws JSONException {
		// Keys come from the public constants above; renaming one changes the JSON that every
		// reader of it expects.
		JSONObject jsonApp = new JSONObject();
		jsonApp.put(APP_ID_KEY, this.getId());
		jsonApp.put(APP_VERSION_KEY, this.getVersion());
		// The JSON carries the reduced web-app state, not the raw one: an INSTALLED or UNINSTALLED
		// app is reported as STOPPED.
		jsonApp.put(APP_STATE_KEY, this.getStateForWebApp());
		jsonApp.put(APP_NAME_KEY, this.getName());
		jsonApp.put(APP_DISPLAY_NAME_KEY, this.getName()); // The name is used as display name.
		jsonApp.put(APP_DESCRIPTION_KEY, this.getDescription());
		jsonApp.put(APP_IS_RESIDENT_KEY, this.isResident());
		jsonApp.put(APP_IS_SYSTEM_KEY, this.isSystem());
		jsonApp.put(APP_PID, this.getPid());
		return jsonApp;
	}
}
