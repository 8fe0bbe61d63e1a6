/*
 * Drives the ApplicationService registered by the test kernel through installing, finding,
 * starting, stopping and uninstalling apps. It also covers its error messages, forced reinstall
 * and permission checks. Each app runs the Busy entry point, whose thread sleeps until it is
 * interrupted. storedAs checks that the app binary appears in storage on install and is gone after
 * uninstall. Each test uninstalls the apps it installs, except the one that fails to install, so
 * app names do not collide between tests.
 */
package com.bravetor.library.appconnect.kf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.bravetor.library.appconnect.App;
import com.bravetor.library.appconnect.AppConnectException;
import com.bravetor.library.appconnect.ApplicationService;
import com.bravetor.library.appconnect.ApplicationServicePermission;
import com.bravetor.library.kernel.TestKernel;
import com.bravetor.library.kernel.example.DeployClient;

import java.io.ByteArrayInputStream;
import java.security.Permission;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ej.kf.Kernel;
import ej.service.ServiceFactory;

class ApplicationServiceImplTest {

	/** Feature that keeps a thread until it is stopped. */
	public static class Busy implements ej.kf.FeatureEntryPoint {
		@Override
		public void start() {
			// start returns at once; the background thread sleeps for up to 60 s and ends early if
			// it is interrupted.
			new Thread(() -> {
				try {
					Thread.sleep(60000);
				} catch (InterruptedException e) {
					// stopped
				}
			}).start();
		}

		@Override
		public void stop() {
		}
	}

	private static ApplicationService service;

	@BeforeAll
	static void kernel() {
		// Reading KERNEL initializes TestKernel before the service lookup.
		TestKernel.KERNEL.getClass();
		service = ServiceFactory.getRequiredService(ApplicationService.class);
	}

	private static AppConnectException fails(org.junit.jupiter.api.function.Executable call) {
		return assertThrows(AppConnectException.class, call);
	}

	private static long storedAs(String id) {
		// Counts storage entries equal to the given name, so the result is 1 when the binary is
		// stored and 0 when it is not.
		return Arrays.stream(TestKernel.STORAGE.list()).filter(id::equals).count();
	}

	@Test
	void installsFindsStartsStopsAndUninstallsAnApp() throws Exception {
		byte[] binary = DeployClient.feature("managed", "2.0", Busy.class.getName());
		App app = service.install(new ByteArrayInputStream(binary), false);
		int pid = app.getPid();
		assertEquals("INSTALLED", app.getState());
		assertEquals(1, storedAs("app_" + app.getId() + ".fo"));
		long allocated = Arrays.stream(Kernel.getAllLoadedFeatures()).filter(f -> f.getName().equals("managed"))
				.findFirst().get().getAllocatedMemory();
		// Memory usage is the feature's allocated bytes divided by 1024 as a float; 2048 bytes
		// would give 2.0 kB.
		assertEquals(allocated / 1024f, app.getMonitoringData().getMemoryUsageKb());
		assertEquals("2.0", service.findAppById(pid).getVersion());
		assertEquals(pid, service.findAppByName("managed").getPid());
		assertEquals("RUNNING", service.start(pid).getState());
		assertEquals("INSTALLED", service.stop(pid).getState());
		assertEquals("UNINSTALLED", service.uninstall(pid).getState());
		assertNull(service.findAppById(pid));
		assertEquals(0, storedAs("app_" + app.getId() + ".fo"));
	}

	@Test
	void answersErrorsForUnknownAppsAndBadBinaries() throws Exception {
		assertEquals("Application not found", fails(() -> service.start(-5)).getMessage());
		assertEquals("Application not found", fails(() -> service.stop(-5)).getMessage());
		assertEquals("Application not found", fails(() -> service.uninstall(-5)).getMessage());
		// An unknown name gives null rather than an exception, unlike the pid-based calls above.
		assertNull(service.findAppByName(""));
		assertEquals("Invalid App Format",
				fails(() -> service.install(new ByteArrayInputStream(new byte[] { 1, 2, 3, 4, 5 }), false))
						.getMessage());
		App app = service.install(TestKernel.feature("twice", Busy.class.getName()), false);
		// A second install under the same name without force is rejected.
		assertEquals("App Already Exists",
				fails(() -> service.install(TestKernel.feature("twice", Busy.class.getName()), false)).getMessage());
		assertEquals("Application not found", fails(() -> service.findAppIcon("-5", 16)).getMessage());
		assertEquals("Failed to find application icon: TODO: implement using app resource",
				fails(() -> service.findAppIcon(String.valueOf(app.getPid()), 16)).getMessage());
		service.uninstall(app.getPid());
	}

	@Test
	void forcedReinstallStopsAndReplacesTheRunningApp() throws Exception {
		App first = service.install(TestKernel.feature("forced", Busy.class.getName()), false);
		service.start(first.getPid());
		// With force true, the same name replaces the running app: it gets a new pid, starts out
		// INSTALLED, the old pid is no longer found, and exactly one binary is stored for the new
		// app.
		App second = service.install(TestKernel.feature("forced", Busy.class.getName()), true);
		assertNotEquals(first.getPid(), second.getPid());
		assertEquals("INSTALLED", second.getState());
		assertNull(service.findAppById(first.getPid()));
		assertEquals(1, storedAs("app_" + second.getId() + ".fo"));
		service.uninstall(second.getPid());
	}

	@Test
	@SuppressWarnings("removal")
	void deniesActionsWithoutPermissionWhenTheSecurityCheckIsOn() throws Exception {
		App app = service.install(TestKernel.feature("guarded", Busy.class.getName()), false);
		// The property switches the service's checks on, and the security manager rejects every
		// ApplicationServicePermission except the "list" action.
		System.setProperty("com.bravetor.library.edc.securitymanager.enabled", "true");
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
				if (perm instanceof ApplicationServicePermission && !perm.getActions().equals("list")) {
					throw new SecurityException("denied " + perm.getActions());
				}
			}
		});
		try {
			assertEquals(1, Arrays.stream(service.getInstalledApplications())
					.filter(a -> a.getPid() == app.getPid()).count());
			// The message carries the denied action, here "start".
			assertEquals("denied start", assertThrows(SecurityException.class, () -> service.start(app.getPid()))
					.getMessage());
			assertThrows(SecurityException.class, () -> service.uninstall(app.getPid()));
			assertThrows(SecurityException.class,
					() -> service.install(TestKernel.feature("other", Busy.class.getName()), false));
		} finally {
			// Both are reset in the finally block so later tests run without the checks; the
			// uninstall after it must then succeed.
			System.setSecurityManager(null);
			System.clearProperty("com.bravetor.library.edc.securitymanager.enabled");
		}
		assertEquals("UNINSTALLED", service.uninstall(app.getPid()).getState());
	}
}
