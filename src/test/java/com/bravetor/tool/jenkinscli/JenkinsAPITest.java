/*
 * Drives JenkinsAPI against a local JenkinsServer. It covers creating, configuring, renaming,
 * disabling and deleting jobs, and starting builds with string and file parameters. It also covers
 * turning queue locations into build numbers and following or stopping builds. Each test gets a
 * fresh server and API; connect swaps in system properties and System.out, and close puts them
 * back. Build logs are checked in the captured output.
 */
package com.bravetor.tool.jenkinscli;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.bravetor.tool.jenkinscli.JenkinsAPI.FileParameter;
import com.bravetor.tool.jenkinscli.JenkinsAPI.Parameter;
import com.bravetor.tool.jenkinscli.JenkinsAPI.StringParameter;

import jenkins.standin.JenkinsServer;

class JenkinsAPITest {

	/**
	 * Receives everything printed to System.out during a test, including the streamed build log
	 * and the error lines.
	 */
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private final PrintStream stdout = System.out;
	/**
	 * Saved when the instance is built, because connect overwrites user.name and close must
	 * restore it.
	 */
	private final String userName = System.getProperty("user.name");
	private JenkinsServer server;
	private JenkinsAPI api;

	@BeforeEach
	void connect() throws IOException {
		server = new JenkinsServer(0, 100);
		// These properties are set before JenkinsAPI is built as the last step; "builder" is the
		// name the log later reports as the starting user.
		System.setProperty("jenkins.url", server.getUrl());
		System.setProperty("user.name", "builder");
		System.setProperty("user.token", "token");
		// Autoflush is on, so printed lines reach the buffer before the assertions read it.
		System.setOut(new PrintStream(out, true));
		api = new JenkinsAPI();
	}

	@AfterEach
	void close() throws IOException {
		System.setOut(stdout);
		System.setProperty("user.name", userName);
		server.close();
	}

	/**
	 * Builds a named string parameter for startJob.
	 */
	private static StringParameter string(String name, String value) {
		StringParameter parameter = new StringParameter();
		parameter.setName(name);
		parameter.setString(value);
		return parameter;
	}

	@Test
	void startsJobAndStreamsItsLog(@TempDir Path dir) throws IOException {
		api.newJob("deploy", "<project/>".getBytes(UTF_8));
		FileParameter app = new FileParameter();
		app.setName("application");
		// The file holds the five characters "image", which is why the log reports 5 bytes.
		app.setFile(Files.writeString(dir.resolve("app.bin"), "image").toString());

		// startJob returns the queue location, and the first build of a new job gets number 1.
		// monitorJob then prints that build's log until it finishes.
		String queue = api.startJob("deploy", List.of(string("board", "board-1"), app));
		assertEquals(1, api.getBuildNumber(queue));
		api.monitorJob("deploy", 1);

		String log = out.toString();
		assertTrue(log.contains("Started by user builder"), log);
		assertTrue(log.contains("Parameter board = board-1"), log);
		assertTrue(log.contains("Parameter application = app.bin (5 bytes)"), log);
		assertTrue(log.contains("Finished: SUCCESS"), log);
	}

	@Test
	void selectsJobsByPattern() {
		// Only names containing "deploy" can match; "test" never does.
		for (String name : new String[] { "deploy-app", "app-deploy", "test" }) {
			api.newJob(name, new byte[0]);
		}
		// The pattern is a regular expression that may match anywhere in the name, and the result
		// keeps creation order; the anchors ^ and $ narrow it to the start or the end.
		assertArrayEquals(new String[] { "deploy-app", "app-deploy" }, api.getAllJobs("deploy"));
		assertArrayEquals(new String[] { "deploy-app" }, api.getAllJobs("^deploy"));
		assertArrayEquals(new String[] { "app-deploy" }, api.getAllJobs("deploy$"));
	}

	@Test
	void managesJobUnderEncodedName() {
		// The name holds a space, and every later call uses the same raw name.
		api.newJob("nightly build", "<project/>".getBytes(UTF_8));
		api.storeJobConfigXML("nightly build", "<project><quietPeriod>5</quietPeriod></project>".getBytes(UTF_8));
		api.renameJob("nightly build", "release build");

		assertFalse(api.jobExists("nightly build"));
		assertEquals("<project><quietPeriod>5</quietPeriod></project>",
				new String(api.getJobConfigXML("release build"), UTF_8));
		// Creating a job under a taken name throws, and the message names the job.
		RuntimeException e = assertThrows(RuntimeException.class, () -> api.newJob("release build", new byte[0]));
		assertEquals("Job 'release build' already exists", e.getMessage());

		api.deleteJob("release build");
		assertFalse(api.jobExists("release build"));
	}

	@Test
	void failedStartsGiveNoQueueLocation() {
		api.newJob("deploy", new byte[0]);
		api.disableJob("deploy");
		// A disabled job gives no queue location, so startJob returns null; after enableJob the
		// same call returns one.
		assertNull(api.startJob("deploy", List.of(string("board", "board-1"))));
		api.enableJob("deploy");
		assertNotNull(api.startJob("deploy", List.of(string("board", "board-1"))));

		assertNull(api.startJob("missing", List.of(string("board", "board-1"))));
		// The expected text is matched literally, with no space after the closing quote.
		assertTrue(out.toString().contains("[ERROR] The job 'missing'does not exist"));
		// A queue URL with no item part yields -1 rather than a build number.
		assertEquals(-1, api.getBuildNumber(server.getUrl() + "/queue"));
	}

	@Test
	void readsTheQueueItemUnderAContextPath() {
		api.newJob("deploy", new byte[0]);
		// Jenkins served under /jenkins answers with one more segment before queue/item/<id>/
		String queue = api.startJob("deploy", List.of(string("board", "board-1"))).replace("/queue/", "/jenkins/queue/");
		// The call is bounded to ten seconds and run preemptively, so a call that never returns
		// fails the test instead of stalling the run.
		assertEquals(1, assertTimeoutPreemptively(Duration.ofSeconds(10), () -> api.getBuildNumber(queue)));
	}

	@Test
	void stopsRunningBuilds() {
		api.newJob("deploy", new byte[0]);
		List<Parameter> parameters = new ArrayList<>();
		for (int i = 0; i < 20; i++) {
			parameters.add(string("p" + i, "v"));
		}
		int build = api.getBuildNumber(api.startJob("deploy", parameters));
		// While the build runs, it is the only one reported for the job.
		assertEquals(List.of(build), api.getRunningBuildNumbers("deploy"));

		// After stopRunningBuild no build is listed as running. The stopped build's log ends
		// ABORTED, and the output reports a count of one stopped build.
		api.stopRunningBuild("deploy");
		assertEquals(List.of(), api.getRunningBuildNumbers("deploy"));
		api.monitorJob("deploy", build);
		assertTrue(out.toString().contains("Job 'deploy' : 1 builds stopped"));
		assertTrue(out.toString().contains("Finished: ABORTED"));
	}
}
