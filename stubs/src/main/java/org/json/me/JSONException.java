// Stand-in for the J2ME JSON library's org.json.me.JSONException (a checked exception).
package org.json.me;

public class JSONException extends Exception {

	public JSONException(String message) {
		super(message);
	}
}
