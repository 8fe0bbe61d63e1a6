/*
 * Checks the device information handler in three ways. The first goes over HTTP to the test
 * kernel's port with java.net.http and parses the JSON body. The second calls process directly
 * with a DeviceService whose monitoring data holds NaN, which JSON cannot hold. The third loads
 * MonitoringData afresh in an isolated class loader with the interval property cleared, to check
 * the default of its static field.
 */
package com.bravetor.library.appconnect.http;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.bravetor.library.appconnect.Device;
import com.bravetor.library.appconnect.DeviceService;
import com.bravetor.library.appconnect.EvaluationInformation;
import com.bravetor.library.appconnect.MonitoringData;
import com.bravetor.library.kernel.TestKernel;

import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import ej.kf.Kernel;

class DeviceHandlerTest {

	@Test
	void servesTheEvaluationAndDeviceInformationAsJson() throws Exception {
		// The request goes to the root path on the loopback address, at the port the test kernel
		// exposes.
		HttpResponse<String> response = HttpClient.newHttpClient().send(
				HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + TestKernel.KERNEL.httpPort + "/")).build(),
				HttpResponse.BodyHandlers.ofString());
		assertEquals(200, response.statusCode());
		assertEquals("application/json", response.headers().firstValue("Content-Type").get());
		JSONObject json = new JSONObject(response.body());
		assertEquals("http://127.0.0.1/forge", json.getJSONObject("evaluation").getString("forgeURL"));
		JSONObject device = json.getJSONObject("device");
		assertEquals(Kernel.getInstance().getName(), device.getString("firmwareName"));
		assertEquals("00000001", device.getString("firmwareId"));
		assertEquals(true, device.getJSONObject("monitoringData").getBoolean("enabled"));
	}

	@Test
	void answersAJsonErrorWhenTheInformationCannotBeWritten() {
		TestKernel.KERNEL.getClass(); // sets the monitoring interval MonitoringData reads
		DeviceHandler handler = new DeviceHandler(new DeviceService() {
			@Override
			public Device getDeviceInformation() {
				// Float.NaN in the monitoring data makes the JSON writing fail, which the handler
				// must turn into a 500 response carrying org.json's error message.
				return new Device("id", null, "fw", "name", "1", false, new MonitoringData(0, Float.NaN, 0, true));
			}

			@Override
			public EvaluationInformation getEvaluationInformation() {
				return null;
			}
		});
		ej.hoka.http.HttpResponse response = new ej.hoka.http.HttpResponse();
		handler.process(new ej.hoka.http.HttpRequest(), response);
		assertEquals("500 Internal Server Error", response.getStatus());
		assertEquals("JSON does not allow non-finite numbers.", new JSONObject(response.getData()).getString("error"));
	}

	@Test
	void monitoringDataLoadsWithoutTheIntervalProperty() throws Exception {
		// clearProperty returns the previous value, and the finally block restores it only if
		// there was one.
		String interval = System.clearProperty("monitoring.check.interval.ms");
		URL classes = MonitoringData.class.getProtectionDomain().getCodeSource().getLocation();
		// A null parent keeps the application loader out of the lookup, so MonitoringData is
		// loaded again from its code location and its static initializer runs without the
		// property.
		try (URLClassLoader loader = new URLClassLoader(new URL[] { classes }, null)) {
			// Passing true as the initialize argument runs the static initializer on load.
			Class<?> fresh = Class.forName(MonitoringData.class.getName(), true, loader);
			assertEquals(0, fresh.getField("MONITORING_INTERVAL_VALUE").getInt(null));
		} finally {
			if (interval != null) {
				System.setProperty("monitoring.check.interval.ms", interval);
			}
		}
	}
}
