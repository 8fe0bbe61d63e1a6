package com.bravetor.tool.kernel.localdeploy.socket.extension;

import com.fenreren.nls.NLS;

/**
 * Message internationalized class.
 */
public class Messages {

	static {
		// Runs once when the class loads, so these fields are populated before any caller reads
		// them.
		NLS.initializeMessages(Messages.class.getName(), Messages.class);
	}

	/** Launch tab name */
	public static String BOARD;

	/** Hostname input field label. */
	public static String BOARD_HOST;

	/** Port number input field label. */
	public static String BOARD_PORT;

	/**
	 * Timeout input field label.
	 */
	public static String BOARD_TIMEOUT;

	/** Use storage check box label. */
	public static String USE_STORAGE;

}
