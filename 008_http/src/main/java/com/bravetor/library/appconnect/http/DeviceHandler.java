/*
 * Answers an HTTP request with a JSON object built from the device service's evaluation and device
 * data. Evaluation data is read once at construction, but device data is fetched again on every
 * request; a JSON failure becomes a 500 reply with a JSON error body.
 */
package com.bravetor.library.appconnect.http;

import com.bravetor.library.appconnect.Device;
import com.bravetor.library.appconnect.DeviceService;
import com.bravetor.library.appconnect.EvaluationInformation;
import com.bravetor.library.appconnect.Log;

import ej.hoka.http.HttpRequest;
import ej.hoka.http.HttpResponse;
import ej.hoka.http.requesthandler.RequestHandler;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * Request handler answering with the evaluation and device information as JSON.
 */
public class DeviceHandler implements RequestHandler {
	private final EvaluationInformation evalInfo;
	private final DeviceService deviceService;

	/**
	 * Constructor for DeviceHandler.
	 * 
	 * @param deviceService
	 *            the service providing the evaluation and device information
	 */
	public DeviceHandler(DeviceService deviceService) {
		// Read only once here, so every response reuses this same value.
		this.evalInfo = deviceService.getEvaluationInformation();
		this.deviceService = deviceService;
	}

	@Override
	public void process(HttpRequest request, HttpResponse response) {
		try {
			JSONObject jsonResponse = new JSONObject();

			// A null part leaves its key out, so with both null the body is just "{}".
			if (evalInfo != null) {
				jsonResponse.put("evaluation", evalInfo.toJson());
			}

			Device device = deviceService.getDeviceInformation();

			if (device != null) {
				jsonResponse.put("device", device.toJson());
			}

			response.setStatus("200 OK");
			response.setMimeType("application/json");
			response.setData(jsonResponse.toString());
		} catch (JSONException e) {
			if (Log.isLoggable(1000)) {
				Log.severe(e.getMessage());
			}

			// The error reply keeps the JSON type, so clients can parse both outcomes the same
			// way.
			response.setStatus("500 Internal Server Error");
			response.setMimeType("application/json");
			response.setData(ErrorJsonFormatter.createJsonErrorString(e));
		}
	}
}
