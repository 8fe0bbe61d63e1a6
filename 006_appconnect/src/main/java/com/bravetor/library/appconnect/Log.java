package com.bravetor.library.appconnect;

import ej.annotation.Nullable;
import ej.bon.Constants;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The logger helps to produce error messages for the App-Connect library.
 *
 * <p>
 * Log levels in use :
 * <ul>
 * <li><code>SEVERE</code> when a bad exception occurs</li>
 * <li><code>WARNING</code> when a foreseen minor error occurs</li>
 * <li><code>INFO</code> for informational messages</li>
 * <li><code>FINE</code> when a message has to be printed on application i/o
 * errors</li>
 * </ul>
 * </p>
 *
 */
public class Log {

	/**
	 * Log level for App-Connect library.
	 *
	 */
	public static final int LEVEL_OFF = Integer.MAX_VALUE;

	/**
	 * Log level for App-Connect library.
	 *
	 */
	public static final int SEVERE = 1000;

	/**
	 * Log level for App-Connect library.
	 *
	 */
	public static final int WARNING = 900;

	/**
	 * Log level for App-Connect library.
	 *
	 */
	public static final int INFO = 800;

	/**
	 * Log level for App-Connect library.
	 *
	 */
	public static final int CONFIG = 700;

	/**
	 * Log level for App-Connect library.
	 *
	 */
	public static final int FINE = 500;

	/**
	 * Log level for App-Connect library.
	 *
	 */
	public static final int FINER = 400;

	/**
	 * Log level for App-Connect library.
	 *
	 */
	public static final int FINEST = 300;

	/**
	 * Log level for App-Connect library.
	 *
	 */
	public static final int ALL = Integer.MIN_VALUE;

	/**
	 * BON property to use for enabling logging.
	 */
	private static final String BON_LOGGING_ENABLED = "appconnect.logging.enabled"; //$NON-NLS-1$

	/**
	 * Logger.
	 */
	private static Logger logger;

	static {
		// The logger exists only when the appconnect.logging.enabled BON constant is true;
		// otherwise it stays null, which is why every method below checks the same constant before
		// using it.
		if (Constants.getBoolean(BON_LOGGING_ENABLED)) {
			logger = Logger.getLogger("AppConnect"); //$NON-NLS-1$
		}
	}

	/**
	 * Private.
	 */
	private Log() {
	}

	/**
	 * Logs a message at level FINE.
	 * <p>
	 * Messages such as application in/out errors.
	 * </p>
	 *
	 * @param msg
	 *            the message.
	 *
	 */
	public static void fine(String msg) {
		if (Constants.getBoolean(BON_LOGGING_ENABLED)) {
			logger.fine(msg);
		}
	}

	/**
	 * Checks if a message of the given level would be logged.
	 *
	 * @param level
	 *            the logging level.
	 * @return <code>true</code> if a message of the given level would be logged,
	 *         <code>false</code> otherwise.
	 */
	public static boolean isLoggable(int level) {

		if (Constants.getBoolean(BON_LOGGING_ENABLED)) {
			Level lvl;
			// Only the exact values defined above are mapped; they equal the java.util.logging
			// level values, from SEVERE 1000 down to FINEST 300, with ALL and OFF at the int
			// extremes. Any other number, such as 850, returns false instead of being rounded to a
			// nearby level.
			if (Level.ALL.intValue() == level) {
				lvl = Level.ALL;
			} else if (FINEST == level) {
				lvl = Level.FINEST;
			} else if (FINER == level) {
				lvl = Level.FINER;
			} else if (FINE == level) {
				lvl = Level.FINE;
			} else if (CONFIG == level) {
				lvl = Level.CONFIG;
			} else if (INFO == level) {
				lvl = Level.INFO;
			} else if (WARNING == level) {
				lvl = Level.WARNING;
			} else if (SEVERE == level) {
				lvl = Level.SEVERE;
			}else if (Level.OFF.intValue() == level) {
				lvl = Level.OFF;
			} else {
				return false;
			}
			// With logging enabled, the answer follows the logger's own threshold, not the
			// requested level alone.
			return logger.isLoggable(lvl);
		} else {
			// With logging disabled, every level, ALL included, is reported as not loggable.
			return false;
		}
	}

	/**
	 * Logs a message at level WARNING.
	 * <p>
	 * App-Connect can continue but the behavior is maybe not as expected by the user.
	 * </p>
	 *
	 * @param msg
	 *            the message.
	 *
	 */
	public static void warning(String msg) {
		if (Constants.getBoolean(BON_LOGGING_ENABLED)) {
			logger.warning(msg);
		}
	}

	/**
	 * Logs a message at level SEVERE.
	 *
	 * @param msg
	 *            the message.
	 *
	 */
	public static void severe(String msg) {
		if (Constants.getBoolean(BON_LOGGING_ENABLED)) {
			logger.severe(msg);
		}
	}

	/**
	 * Log a message, with an associated Throwable information by cause.
	 *
	 * @param level
	 *            the logging level.
	 * @param msg
	 *            the message.
	 * @param e
	 *            Throwable associated with log message.
	 *
	 */
	public static void log(Level level, @Nullable String msg, @Nullable Throwable e) {
		if (Constants.getBoolean(BON_LOGGING_ENABLED)) {
			// msg and e may both be null; they are passed to the logger unchanged.
			logger.log(level, msg, e);
		}
	}

	/**
	 * Logs a message at level INFO.
	 *
	 * @param msg
	 *            the message.
	 *
	 */
	public static void info(String msg) {
		if (Constants.getBoolean(BON_LOGGING_ENABLED)) {
			logger.info(msg);
		}
	}
}
