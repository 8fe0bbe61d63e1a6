package com.bravetor.library.kernel.example;

import com.bravetor.library.appconnect.App;
import com.bravetor.library.appconnect.AppConnectException;
import com.bravetor.library.appconnect.ApplicationService;

import ej.service.ServiceFactory;

import java.io.ByteArrayInputStream;
import java.io.File;

/**
 * The part of an application on the device that manages the other applications through App-Connect's
 * {@link ApplicationService}: starts the kernel on free ports, installs two features built as {@link DeployClient}
 * builds them, and prints what the service answers.
 * <p>
 * Arguments: storage directory, then the name and version of each of the two features.
 */
public class ApplicationServiceExample {

	public static void main(String[] args) throws Exception {
		KernelStart.start(new File(args[0]), 0, 0);
		ApplicationService service = ServiceFactory.getRequiredService(ApplicationService.class);

		App first = service.install(feature(args[1], args[2]), true);
		App second = service.install(feature(args[3], args[4]), false);
		System.out.println("install: " + line(first));
		System.out.println("install: " + line(second));
		for (App app : service.getInstalledApplications()) {
			System.out.println("getInstalledApplications: " + line(app));
		}
		System.out.println("findAppByName(" + args[3] + "): " + line(service.findAppByName(args[3])));
		int pid = first.getPid();
		System.out.println("findAppById(" + pid + "): " + line(service.findAppById(pid)));
		System.out.println("start(" + pid + "): " + line(service.start(pid)));
		System.out.println("stop(" + pid + "): " + line(service.stop(pid)));
		try {
			service.findAppIcon(Integer.toString(pid), 48);
		} catch (AppConnectException e) {
			System.out.println("findAppIcon(" + pid + "): " + e.getMessage());
		}
		System.out.println("uninstall(" + second.getPid() + "): " + line(service.uninstall(second.getPid())));
		try {
			service.start(-1);
		} catch (AppConnectException e) {
			System.out.println("start(-1): " + e.getMessage());
		}
		System.exit(0);
	}

	private static ByteArrayInputStream feature(String name, String version) {
		return new ByteArrayInputStream(DeployClient.feature(name, version, NetworkWatchFeature.class.getName()));
	}

	private static String line(App app) {
		return app == null ? "none"
				: app.getPid() + " " + app.getName() + " " + app.getVersion() + " " + app.getId() + " " + app.getState();
	}
}
