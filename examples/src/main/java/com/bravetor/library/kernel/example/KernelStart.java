/*
 * Boots a kernel inside this JVM and keeps it serving. start() fills in the link and monitoring
 * properties unless -D gave them, loads the natives and adds the dynamic feature loader, then
 * registers storage, resource monitoring, connectivity, application and device services with
 * ServiceFactory. Only after that does it reinstall the stored applications, open the command
 * listener and start the HTTP server. main() calls start() with the argument defaults and then
 * blocks. The Started value returned by start() carries the bound ports and the handles a caller
 * needs to use or close the servers.
 */
package com.bravetor.library.kernel.example;

import android.net.ConnectivityManager;

import com.bravetor.kf.connectivity.ConnectivityManagerKF;
import com.bravetor.kf.util.monitoring.KernelResourceMonitoringService;
import com.bravetor.kf.util.monitoring.ResourceMonitoringService;
import com.bravetor.library.appconnect.ApplicationService;
import com.bravetor.library.appconnect.DeviceService;
import com.bravetor.library.appconnect.http.DeviceHandler;
import com.bravetor.library.appconnect.kf.ApplicationServiceImpl;
import com.bravetor.library.appconnect.kf.DeviceServiceImpl;
import com.bravetor.library.kernel.rcommand.local.ApplicationStorage;
import com.bravetor.library.kernel.rcommand.local.DeviceInfoCommand;
import com.bravetor.library.kernel.rcommand.local.InstallCommand;
import com.bravetor.library.kernel.rcommand.local.ListCommand;
import com.bravetor.library.kernel.rcommand.local.ListCommandCommand;
import com.bravetor.library.kernel.rcommand.local.StartCommand;
import com.bravetor.library.kernel.rcommand.local.StateApplicationCommand;
import com.bravetor.library.kernel.rcommand.local.StopCommand;
import com.bravetor.library.kernel.rcommand.local.UninstallCommand;
import com.fenreren.kf.DynamicFeatureLoader;

import ej.bon.Timer;
import ej.hoka.http.HttpServer;
import ej.kf.AlreadyLoadedFeatureException;
import ej.kf.Feature;
import ej.kf.IncompatibleFeatureException;
import ej.kf.InvalidFormatException;
import ej.kf.Kernel;
import ej.net.PollerConnectivityManager;
import ej.rcommand.RemoteCommandManager;
import ej.service.ServiceFactory;
import ej.storage.Storage;
import ej.storage.fs.StorageFs;

import vmnatives.NativeStandIns;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Logger;

/**
 * The kernel's main: registers the dynamic feature loader (on the natives' stand-in, found with
 * -Djava.library.path=target/native) and the services, listens for the local-deploy commands and
 * serves the device information over HTTP, all on 127.0.0.1, until stopped. The applications kept in the storage
 * are installed again (not started) before the commands listen.
 * <p>
 * Arguments: [storage directory (default target/kernel-storage)] [command port (default 4000)] [HTTP port (default
 * 8080)]; 0 takes any free port.
 */
public class KernelStart {

	/** Started kernel: the ports it listens on. */
	public static final class Started {
		/**
		 * The port that listen() actually bound, so when 0 was asked for this holds the free port
		 * that was chosen.
		 */
		public final int commandPort;
		public final int httpPort;
		public final RemoteCommandManager commands;
		public final HttpServer http;
		/** The manager the kernel's ConnectivityManagerKF wraps. */
		public final PollerConnectivityManager network;

		/**
		 * httpPort is read from the server rather than passed in, so it too reflects the port
		 * really bound when 0 was requested.
		 */
		Started(RemoteCommandManager commands, int commandPort, HttpServer http, PollerConnectivityManager network) {
			this.commands = commands;
			this.network = network;
			this.commandPort = commandPort;
			this.http = http;
			this.httpPort = http.getPort();
		}
	}

	/**
	 * A non-numeric port argument fails here with NumberFormatException, before anything is
	 * started.
	 */
	public static void main(String[] args) throws Exception {
		Started started = start(new File(args.length > 0 ? args[0] : "target/kernel-storage"),
				args.length > 1 ? Integer.parseInt(args[1]) : 4000, args.length > 2 ? Integer.parseInt(args[2]) : 8080);
		System.out.println("Kernel " + Kernel.getInstance().getName() + " " + Kernel.getInstance().getVersion()
				+ " running (Ctrl-C stops it)");
		System.out.println("Local deploy commands on 127.0.0.1:" + started.commandPort);
		System.out.println("Device information on http://127.0.0.1:" + started.httpPort + "/");
		// A thread joining itself never returns, so main parks forever while the listener and
		// server threads run; the process ends only from outside.
		Thread.currentThread().join();
	}

	public static Started start(File storageDir, int commandPort, int httpPort) throws Exception {
		// These must be set before the monitoring service is built below, which reads the interval
		// back with Integer.getInteger.
		setDefault("monitoring.check.interval.ms", "1000");
		setDefault("monitoring.check.enabled", "true");
		// The kernel build's link constants, unless given with -D: no symbol prefix, as the .fo files are built.
		setDefault("com.bravetor.runtime.kf.link.symbol.prefix", "");
		setDefault("com.bravetor.runtime.kf.link.chunk.relocations.count", "4");
		setDefault("com.bravetor.runtime.kf.link.transferbuffer.size", "64");
		// The natives are loaded before the feature loader is added, and that happens before any
		// install, including the reinstall below.
		NativeStandIns.load();
		Kernel.addFeatureLoader(new DynamicFeatureLoader());

		// One timer is shared by the resource monitor and the connectivity poller.
		Timer timer = new Timer();
		ServiceFactory.register(Storage.class, new StorageFs(storageDir));
		ServiceFactory.register(ResourceMonitoringService.class,
				new KernelResourceMonitoringService(timer, Integer.getInteger("monitoring.check.interval.ms")));
		PollerConnectivityManager network = new PollerConnectivityManager(timer);
		ServiceFactory.register(ConnectivityManager.class, new ConnectivityManagerKF(network));
		ServiceFactory.register(ApplicationService.class, new ApplicationServiceImpl());
		DeviceService deviceService = new DeviceServiceImpl();
		ServiceFactory.register(DeviceService.class, deviceService);
		// ApplicationStorage takes the Storage service registered just above, so this call must
		// follow that registration.
		reinstallStoredApplications(new ApplicationStorage(ServiceFactory.getService(Storage.class)));

		RemoteCommandManager commands = new RemoteCommandManager();
		commands.registerListener(new DeviceInfoCommand());
		commands.registerListener(new InstallCommand());
		commands.registerListener(new ListCommand());
		commands.registerListener(new StartCommand());
		commands.registerListener(new StopCommand());
		commands.registerListener(new UninstallCommand());
		commands.registerListener(new StateApplicationCommand());
		commands.registerListener(new ListCommandCommand(commands));
		// listen() returns the port it bound, which Started keeps in place of the requested one.
		int port = commands.listen("127.0.0.1", commandPort);

		// The same DeviceService instance that was registered is handed to the HTTP handler, so
		// both paths serve one object.
		HttpServer http = new HttpServer("127.0.0.1", httpPort, new DeviceHandler(deviceService));
		http.start();
		return new Started(commands, port, http, network);
	}

	/**
	 * Each stored entry is installed on its own. A read, format, compatibility or already-loaded
	 * failure, including one raised when the stream is closed, is logged and skipped. An
	 * IOException from list() itself propagates and aborts start().
	 */
	private static void reinstallStoredApplications(ApplicationStorage applications) throws IOException {
		Logger logger = Logger.getLogger(KernelStart.class.getSimpleName());
		for (String id : applications.list()) {
			try (InputStream stream = applications.load(id)) {
				Feature feature = Kernel.install(stream);
				logger.info("Reinstalled " + feature.getName() + " " + feature.getVersion() + " from " + id);
			} catch (IOException | InvalidFormatException | IncompatibleFeatureException
					| AlreadyLoadedFeatureException e) {
				logger.warning("Skipped " + id + ": " + e);
			}
		}
	}

	/**
	 * A value given with -D, even an empty one, is kept and never overwritten.
	 */
	private static void setDefault(String key, String value) {
		if (System.getProperty(key) == null) {
			System.setProperty(key, value);
		}
	}
}
