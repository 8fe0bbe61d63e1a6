// Stand-in for the J2ME JSON library's org.json.me.JSONObject, handing on to org.json.
package org.json.me;

public class JSONObject {

	private final org.json.JSONObject json = new org.json.JSONObject();

	/**
	 * A null value removes the key; a JSONObject value is nested.
	 */
	public JSONObject put(String key, Object value) throws JSONException {
		try {
			this.json.put(key, value instanceof JSONObject ? ((JSONObject) value).json : value);
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
		return this;
	}

	public JSONObject put(String key, boolean value) throws JSONException {
		return put(key, Boolean.valueOf(value));
	}

	public JSONObject put(String key, int value) throws JSONException {
		return put(key, Integer.valueOf(value));
	}

	public JSONObject put(String key, long value) throws JSONException {
		return put(key, Long.valueOf(value));
	}

	/**
	 * @throws JSONException
	 *             when the value is not finite
	 */
	public JSONObject put(String key, double value) throws JSONException {
		return put(key, Double.valueOf(value));
	}

	@Override
	public String toString() {
		return this.json.toString();
	}
}
