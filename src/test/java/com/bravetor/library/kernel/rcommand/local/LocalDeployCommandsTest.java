/*
 * Runs the kernel's local deploy commands end to end by sending requests to the loopback command
 * port and checking the reply lines and the storage directory. Each reply is a list of lines: a
 * status token first, then any detail lines. Most tests share the one kernel and its storage, so
 * tests that push use their own application names, uninstall what they push, and count stored
 * applications against a snapshot. The restart test instead starts kernels in separate JVMs on a
 * fresh storage directory. It reads the port each one prints to a log, and checks that a second
 * start reinstalls what the first stored while skipping a partial entry.
 */
package com.bravetor.library.kernel.rcommand.local;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bravetor.library.kernel.TestKernel;
import com.bravetor.library.kernel.example.DeployClient;
import com.bravetor.library.kernel.example.NetworkWatchFeature;
import com.fenreren.kf.example.HelloFeature;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import ej.kf.Kernel;

class LocalDeployCommandsTest {

	/**
	 * The same version and entry point go with every action, including list and state.
	 */
	private static List<String> send(String action, String name) throws IOException {
		return DeployClient.send("127.0.0.1", TestKernel.KERNEL.commandPort, action, name, "1.0.0",
				NetworkWatchFeature.class.getName());
	}

	/**
	 * Matches whole entry names only; application entries are "app_" followed by the feature UID
	 * string, as the first test checks.
	 */
	private static boolean stored(String id) {
		return Arrays.asList(TestKernel.STORAGE.list()).contains(id);
	}

	/**
	 * The prefix filter leaves the settings entry and any other file out of the count.
	 */
	private static long storedApps() {
		return Arrays.stream(TestKernel.STORAGE.list()).filter(id -> id.startsWith("app_")).count();
	}

	/**
	 * Polls up to 500 times, 10 ms apart (about five seconds), so a state change that lags behind
	 * the stop reply is awaited; on timeout it returns quietly and the caller's next assertion
	 * fails instead.
	 */
	private static void awaitState(String name, String state) throws Exception {
		for (int i = 0; i < 500 && !send("state", name).contains(state); i++) {
			Thread.sleep(10);
		}
	}

	@Test
	void pushListStartStopAndUninstallAnApplication() throws Exception {
		assertEquals(List.of("push_application_success"), send("push", "deployed"));
		// List lines read "name version state"; a freshly pushed application is Not Started.
		assertTrue(send("list", "").contains("deployed 1.0.0 Not Started"));
		assertEquals(List.of("start_application_success"), send("start", "deployed"));
		assertEquals(List.of("state_application_success", "STARTED"), send("state", "deployed"));
		assertTrue(send("list", "").contains("deployed 1.0.0 Started"));
		assertEquals(List.of("stop_application_success"), send("stop", "deployed"));
		awaitState("deployed", "INSTALLED");
		assertEquals(List.of("state_application_success", "INSTALLED"), send("state", "deployed"));
		// The UID is taken from the feature loaded in this JVM and converted to the string form
		// used in storage entry names.
		String uid = ApplicationStorage.toStringUID(Arrays.stream(Kernel.getAllLoadedFeatures())
				.filter(f -> f.getName().equals("deployed")).findFirst().get().getUID());
		assertTrue(stored("app_" + uid));
		assertEquals(List.of("uninstall_application_success"), send("uninstall", "deployed"));
		// Uninstall removes both the listing line and the stored entry.
		assertFalse(send("list", "").contains("deployed 1.0.0 Not Started"));
		assertFalse(stored("app_" + uid));
	}

	@Test
	void pushReplacesTheRunningApplicationOfTheSameName() throws Exception {
		// Setup replies are not checked here.
		send("push", "replaced");
		send("start", "replaced");
		// Pushing over a started application succeeds and leaves exactly one listed entry, back in
		// INSTALLED rather than STARTED.
		assertEquals(List.of("push_application_success"), send("push", "replaced"));
		assertEquals(List.of("state_application_success", "INSTALLED"), send("state", "replaced"));
		assertEquals(1, send("list", "").stream().filter(l -> l.startsWith("replaced ")).count());
		send("uninstall", "replaced");
	}

	@Test
	void repliesAnErrorForAnUnknownOrEmptyName() throws IOException {
		// Unknown names give the action's error token plus "<name> not found"; state uses its own
		// message.
		assertEquals(List.of("start_application_error", "ghost not found"), send("start", "ghost"));
		assertEquals(List.of("stop_application_error", "ghost not found"), send("stop", "ghost"));
		assertEquals(List.of("uninstall_application_error", "ghost not found"), send("uninstall", "ghost"));
		assertEquals(List.of("state_application_error", "No feature installed with the given id."),
				send("state", "ghost"));
		// An empty name follows the same format, hence the leading space.
		assertEquals(List.of("start_application_error", " not found"), send("start", ""));
	}

	@Test
	void repliesAnErrorForABinaryTheLoaderRefusesAndStoresNothing() throws IOException {
		// Snapshot first, because the shared storage may already hold applications pushed by other
		// tests.
		long apps = storedApps();
		// built for a kernel of another UID
		byte[] binary = HelloFeature.abi0(HelloFeature.SOAR, "other", "1.0.0", "0badc0de",
				NetworkWatchFeature.class.getName(), new byte[] { 0, 0, 0, 2 });
		// Raw bytes are sent instead of a feature built by DeployClient.
		List<String> reply = DeployClient.send("127.0.0.1", TestKernel.KERNEL.commandPort, "push", "other", binary);
		assertEquals("push_application_error", reply.get(0));
		assertTrue(reply.get(1).contains("incompatible with this kernel (code 1)"), reply.get(1));
		// A refused push adds no application entry.
		assertEquals(apps, storedApps());
	}

	/** Starts the README's kernel start in its own JVM on free ports, its output going to log. */
	private static Process startKernel(File storage, File log) throws IOException {
		// Uses this JVM's java executable and classpath, loads native libraries from
		// target/native, and merges stderr into the log so the port line and skip messages land in
		// one place.
		return new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Djava.library.path=target/native", "-cp", System.getProperty("java.class.path"),
				"com.bravetor.library.kernel.example.KernelStart", storage.getPath(), "0", "0")
				.redirectErrorStream(true).redirectOutput(log).start();
	}

	/** Waits for the kernel started with log to print its command port. */
	private static int commandPort(File log) throws Exception {
		Pattern listening = Pattern.compile("Local deploy commands on 127\\.0\\.0\\.1:(\\d+)");
		// Polls up to 300 times, 100 ms apart (about 30 seconds), rereading the whole log each
		// time; on timeout the log text becomes the failure message.
		for (int i = 0; i < 300; i++) {
			Matcher m = listening.matcher(Files.readString(log.toPath()));
			if (m.find()) {
				return Integer.parseInt(m.group(1));
			}
			Thread.sleep(100);
		}
		throw new AssertionError(Files.readString(log.toPath()));
	}

	@Test
	void aRestartedKernelInstallsTheApplicationsItStoredAndSkipsARefusedOne() throws Exception {
		File storage = Files.createTempDirectory("restart-storage").toFile();
		File log = File.createTempFile("kernel", ".log");
		Process kernel = startKernel(storage, log);
		try {
			int port = commandPort(log);
			// Both pushes go to the first kernel so they end up in its storage.
			for (String name : List.of("thermo", "pumpctl")) {
				DeployClient.send("127.0.0.1", port, "push", name, "1.0.0", NetworkWatchFeature.class.getName());
			}
		} finally {
			kernel.destroy();
			// Waiting for exit makes sure the first kernel is gone before its storage is changed
			// and reused.
			kernel.waitFor();
		}
		// a store cut short
		Files.write(new File(storage, "app_7_tmp").toPath(), new byte[] { 1, 2 });

		// Redirecting to the same log file truncates it, so commandPort finds only the second
		// kernel's port line.
		kernel = startKernel(storage, log);
		try {
			int port = commandPort(log);
			List<String> list = DeployClient.send("127.0.0.1", port, "list", "", null);
			assertTrue(list.containsAll(List.of("thermo 1.0.0 Not Started", "pumpctl 1.0.0 Not Started")), list.toString());
			// A reinstalled application can be started, not just listed.
			assertEquals(List.of("start_application_success"), DeployClient.send("127.0.0.1", port, "start", "thermo", null));
			// The partial entry is reported in the log rather than failing the start.
			assertTrue(Files.readString(log.toPath()).contains("Skipped app_7_tmp"));
		} finally {
			kernel.destroy();
		}
	}
}
