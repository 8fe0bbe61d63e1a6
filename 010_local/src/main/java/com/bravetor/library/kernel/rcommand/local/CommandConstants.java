package com.bravetor.library.kernel.rcommand.local;

/**
 * Define all the command available on RemoteCommand.
 */
public interface CommandConstants {

	/**
	 * Information on the device.
	 */
	String DEVICE_INFO = "device_info";
	String DEVICE_INFO_SUCCESS = "device_info_success";
	String DEVICE_INFO_ERROR = "device_info_error";

	/**
	 * Feature state.
	 */
	String STATE_APPLICATION = "state_application";
	String STATE_APPLICATION_SUCCESS = "state_application_success";
	String STATE_APPLICATION_ERROR = "state_application_error";
	String STATE_APPLICATION_NOTIFY = "state_application_notify";

	/**
	 * Install a feature.
	 */
	String PUSH_APPLICATION = "push_application";
	String PUSH_APPLICATION_SUCCESS = "push_application_success";
	String PUSH_APPLICATION_ERROR = "push_application_error";

	/**
	 * List of all installed features.
	 */
	String LIST_APPLICATIONS = "list_application";
	String LIST_APPLICATIONS_SUCCESS = "list_application_success";
	String LIST_APPLICATIONS_ERROR = "list_application_error";

	/**
	 * Start a feature.
	 */
	String START_APPLICATION = "start_application";
	String START_APPLICATION_SUCCESS = "start_application_success";
	String START_APPLICATION_ERROR = "start_application_error";

	/**
	 * Stop a feature.
	 */
	String STOP_APPLICATION = "stop_application";
	String STOP_APPLICATION_SUCCESS = "stop_application_success";
	String STOP_APPLICATION_ERROR = "stop_application_error";

	/**
	 * Uninstall a feature.
	 */
	String UNINSTALL_APPLICATION = "uninstall_application";
	String UNINSTALL_APPLICATION_SUCCESS = "uninstall_application_success";
	String UNINSTALL_APPLICATION_ERROR = "uninstall_application_error";

	/**
	 * List of all registered commands.
	 */
	String LIST_COMMANDS = "list_commands";
	String LIST_COMMANDS_SUCCESS = "list_commands_success";
	String LIST_COMMANDS_ERROR = "list_commands_error";

	/**
	 * Version of the {@link #DEVICE_INFO} command.
	 */
	int DEVICE_INFO_VERSION = 1;
}
