package com.bravetor.library.appconnect;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * This object represents the evaluation information of an application: the Forge URL and the
 * account credentials.
 *
 */
public class EvaluationInformation {

	/** Key used to retrieve the Forge URL in the JSON representation. */
	public static final String FORGE_URL_KEY = "forgeURL"; //$NON-NLS-1$
	/** Key used to retrieve the username in the JSON representation. */
	public static final String USERNAME_KEY = "username"; //$NON-NLS-1$
	/** Key used to retrieve the password in the JSON representation. */
	public static final String PASSWORD_KEY = "password"; //$NON-NLS-1$

	/** URL of the evaluation Forge. */
	private final String forgeURL;
	/** Username of the evaluation Forge account. */
	private final String username;
	/** Password of the evaluation Forge account. */
	private final String password;

	/**
	 * Constructs an EvaluationInformation object based on the provided evaluation information.
	 * @param forgeURL URL of the evaluation Forge.
	 * @param username Username of the evaluation Forge account.
	 * @param password Password of the evaluation Forge account.
	 */
	public EvaluationInformation(String forgeURL, String username, String password) {
		// Values are stored as given, without null or format checks; toJson writes them unchanged.
		this.forgeURL = forgeURL;
		this.username = username;
		this.password = password;
	}

	/**
	 * Retrieves the application's Forge URL.
	 * @return the Forge URL.
	 */
	public String getForgeURL() {
		return forgeURL;
	}

	/**
	 * Retrieves the application's Forge username.
	 * @return the Forge username.
	 */
	public String getUsername() {
		return username;
	}

	/**
	 * Retrieves the application's Forge password.
	 * @return the Forge password.
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * Creates a JSON representation of this EvaluationInformation object.
	 *
	 * @return JSON representation of this EvaluationInformation object.
	 * @throws JSONException Failed to create the JSON object.
	 */
	public JSONObject toJson() throws JSONException {
		final JSONObject jsonResponse = new JSONObject();

		jsonResponse.put(FORGE_URL_KEY, this.getForgeURL());
		jsonResponse.put(USERNAME_KEY, this.getUsername());
		// The password is written unchanged, so whoever receives this JSON also receives the
		// account password.
		jsonResponse.put(PASSWORD_KEY, this.getPassword());

		return jsonResponse;
	}
}
