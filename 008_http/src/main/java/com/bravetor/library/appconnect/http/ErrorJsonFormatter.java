package com.bravetor.library.appconnect.http;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * Formats an error as the JSON body of an HTTP error response.
 */
public class ErrorJsonFormatter {

	private static final String ERROR_KEY = "error"; //$NON-NLS-1$

	private ErrorJsonFormatter() {
		// hidden constructor
	}

	/**
	 * @param e
	 *            the error.
	 * @return {"error": message}, the message being the exception's class name when it has none.
	 */
	public static String createJsonErrorString(Exception e) {
		String message = e.getMessage() != null ? e.getMessage() : e.getClass().getName();
		try {
			return new JSONObject().put(ERROR_KEY, message).toString();
		} catch (JSONException je) {
			// a string value is always valid
			throw new AssertionError(je);
		}
	}
}
