/*
 * Keeps a map from integer pids to kernel features (installed apps) and offers listing, lookup,
 * install, start, stop and uninstall on top of that map. The constructor fills the map from the
 * features the kernel already has loaded. After that, stateChanged keeps the map current: the
 * kernel calls it as a registered listener, new installs get a fresh pid, and uninstalls drop the
 * entry and delete the stored binary. Install copies the incoming stream to a temporary storage
 * entry, installs the feature from that entry, then renames it to a name derived from the feature
 * UID. Pid-based operations read the map under its lock and then act on the feature outside it,
 * returning an App snapshot.
 */
package com.bravetor.library.appconnect.kf;

import com.bravetor.kf.util.KernelSupport;
import com.bravetor.kf.util.monitoring.ResourceMonitoringService;
import com.bravetor.library.appconnect.App;
import com.bravetor.library.appconnect.AppConnectException;
import com.bravetor.library.appconnect.ApplicationService;
import com.bravetor.library.appconnect.ApplicationServicePermission;
import com.bravetor.library.appconnect.Log;
import com.bravetor.library.appconnect.MonitoringData;

import ej.annotation.Nullable;
import ej.basictool.map.PackedMap;
import ej.bon.Constants;
import ej.kf.AlreadyLoadedFeatureException;
import ej.kf.Feature;
import ej.kf.FeatureStateListener;
import ej.kf.IncompatibleFeatureException;
import ej.kf.InvalidFormatException;
import ej.kf.Kernel;
import ej.kf.Principal;
import ej.service.ServiceFactory;
import ej.storage.Storage;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * {@link ApplicationService} implementation.
 */
public class ApplicationServiceImpl implements ApplicationService, FeatureStateListener {

	/**
	 * System property names read once in the constructor; without them the stop timeout is 5000 ms
	 * and the install copy buffer is 512 bytes.
	 */
	private static final String STOP_TIMEOUT_PROP = "appconnect.stop.timeout.ms"; //$NON-NLS-1$
	private static final String INSTALL_BUFFER_PROP = "appconnect.install.buffer.size"; //$NON-NLS-1$

	private static final long STOP_TIMEOUT_DEFAULT = 5000;
	private static final int INSTALL_BUFFER_DEFAULT = 512;

	private static final String APP_STORAGE_PREFIX = "app_"; //$NON-NLS-1$
	private static final String APP_STORAGE_SUFFIX = ".fo"; //$NON-NLS-1$

	/**
	 * Static lock, so pids stay unique across every instance in the process, not just within one
	 * service.
	 */
	private static final Object lock = new Object();
	/**
	 * Starts at 0, so the first pid handed out is 1 and the -1 returned by getPidByFeature never
	 * matches a real entry.
	 */
	private static Integer incrementalPid = 0;
	private static final AtomicInteger tempFileCount = new AtomicInteger();
	private final Storage storage;
	private final ResourceMonitoringService resourceMonitoringService;
	/**
	 * Pid to feature map; every read and write synchronizes on the map itself.
	 */
	private final PackedMap<Integer, Feature> apps;
	/**
	 * Set from a system property, and cleared in the constructor when the monitoring service
	 * cannot be resolved, so later calls never pass a missing service as enabled.
	 */
	private boolean isMonitoringEnabled = Boolean.getBoolean("monitoring.check.enabled"); //$NON-NLS-1$
	private final int readBufferSize;
	private final Long stopTimeout;
	/**
	 * Each public operation checks this constant first; only when it is true and a SecurityManager
	 * is installed is an ApplicationServicePermission checked.
	 */
	private static final String USE_SECURITY_MANGER = "com.bravetor.library.edc.securitymanager.enabled"; //$NON-NLS-1$

	/**
	 * Creates a {@link ApplicationServiceImpl}.
	 */
	public ApplicationServiceImpl() {
		this.stopTimeout = Long.getLong(STOP_TIMEOUT_PROP, STOP_TIMEOUT_DEFAULT);
		this.readBufferSize = Integer.getInteger(INSTALL_BUFFER_PROP, INSTALL_BUFFER_DEFAULT);

		this.storage = ServiceFactory.getRequiredService(Storage.class);
		ResourceMonitoringService resourceMonitoringServiceTmp;
		// resolve the monitoring service when monitoring is enabled
		try {
			resourceMonitoringServiceTmp = this.isMonitoringEnabled
					? ServiceFactory.getRequiredService(ResourceMonitoringService.class)
					: null;
		} catch (Exception e) {
			// fallback if the monitoring service is unavailable
			this.isMonitoringEnabled = false;
			resourceMonitoringServiceTmp = null;
		}
		this.resourceMonitoringService = resourceMonitoringServiceTmp;
		this.apps = new PackedMap<>();

		// Each feature already loaded gets its own pid, in the order the kernel lists them.
		synchronized (this.apps) {
			Feature[] allLoadedFeatures = Kernel.getAllLoadedFeatures();

			for (Feature f : allLoadedFeatures) {
				int pid = getUniquePid();
				this.apps.put(pid, f);
			}
		}

		// Registered after the initial fill; from here on, stateChanged adds and removes entries.
		Kernel.addFeatureStateListener(this);
	}

	private static AppConnectException newAppNotFoundException() {
		return new AppConnectException("Application not found");
	}

	/**
	 * STARTED is reported as "RUNNING"; the other states use their own names, and an unlisted
	 * state throws.
	 */
	private static String appStateToString(Feature feature) {
		switch (feature.getState()) {
		case INSTALLED:
			return "INSTALLED";
		case STARTED:
			return "RUNNING";
		case STOPPED:
			return "STOPPED";
		case UNINSTALLED:
			return "UNINSTALLED";
		default:
			throw new IllegalStateException("Unknown");
		}
	}

	/**
	 * For a UID string "ABC" this yields "app_ABC.fo".
	 */
	private static String uidToAppFileName(String appUid) {
		return new StringBuilder(APP_STORAGE_PREFIX).append(appUid).append(APP_STORAGE_SUFFIX).toString();
	}

	/**
	 * The name combines the current time in milliseconds with a unique counter value, so two
	 * installs started in the same millisecond get distinct temp file names.
	 */
	private static String tempAppFileName() {
		// With a clock of 1000 ms and a counter that reaches 3, the name is "temp_1000_3.fo".
		return new StringBuilder("temp_").append(System.currentTimeMillis()) //$NON-NLS-1$
				.append('_').append(tempFileCount.incrementAndGet()).append(APP_STORAGE_SUFFIX).toString();
	}

	/**
	 * @return a unique int to save and call an installed app.
	 */
	public static int getUniquePid() {
		// The read, increment and return happen under one lock, so concurrent callers get 1, 2, 3
		// and so on with no repeats.
		synchronized (lock) {
			incrementalPid = incrementalPid + 1;
			return incrementalPid;
		}
	}

	@Override
	public App[] getInstalledApplications() {
		if (Constants.getBoolean(USE_SECURITY_MANGER)) {
			final SecurityManager securityManager = System.getSecurityManager();
			if (securityManager != null) {
				securityManager.checkPermission(new ApplicationServicePermission("list", -1)); //$NON-NLS-1$
			}
		}
		synchronized (this.apps) {
			// The array is sized and filled under the same lock, so no entry can be added or
			// removed between counting and iterating.
			App[] appInfos = new App[this.apps.size()];
			int index = 0;
			for (int pid : this.apps.keySet()) {
				Feature f = this.apps.get(pid);
				String id = StringUtils.uidToString(f.getUID());
				String featureName = f.getName();
				appInfos[index] = new App(pid, id, featureName, f.getVersion(),
						"", // TODO: implement using app resources. //$NON-NLS-1$
						appStateToString(f), MonitoringData.retrieveMonitoringData(this.isMonitoringEnabled,
								this.resourceMonitoringService, featureName));
				index++;
			}

			return appInfos;
		}
	}

	@Override
	public @Nullable App findAppById(int pid) {
		Feature f;
		// The lock covers only the lookup; state and monitoring data are read afterwards without
		// it.
		synchronized (this.apps) {
			f = this.apps.get(pid);
		}

		if (f != null) {
			return new App(pid, StringUtils.uidToString(f.getUID()), f.getName(), f.getVersion(), f.getName(),
					appStateToString(f), MonitoringData.retrieveMonitoringData(this.isMonitoringEnabled,
							this.resourceMonitoringService, f.getName()));
		}

		return null;
	}

	@Override
	public @Nullable App findAppByName(String name) {
		// A null or empty name returns null without scanning the map.
		if (name == null || name.isEmpty()) {
			// Name cannot be null or empty
			return null;
		}
		synchronized (this.apps) {
			// The scan runs in key order and returns the first feature whose name matches, so
			// duplicate names resolve to one of them.
			for (int pid : this.apps.keySet()) {
				Feature f = this.apps.get(pid);

				if (name.equals(f.getName())) {
					return new App(pid, StringUtils.uidToString(f.getUID()), f.getName(), f.getVersion(), f.getName(),
							appStateToString(f), MonitoringData.retrieveMonitoringData(this.isMonitoringEnabled,
									this.resourceMonitoringService, f.getName()));
				}
			}
		}

		return null;
	}

	@Override
	public App install(InputStream appBinaryInputStream, boolean force) throws AppConnectException {
		if (Constants.getBoolean(USE_SECURITY_MANGER)) {
			final SecurityManager securityManager = System.getSecurityManager();
			if (securityManager != null) {
				securityManager.checkPermission(new ApplicationServicePermission("install", -1)); //$NON-NLS-1$
			}
		}
		// Enters the kernel context before touching storage and installing the feature.
		Kernel.enter();

		Feature app;
		// The whole binary is stored before installing, so a forced install can reopen it from
		// storage after the first attempt has consumed it.
		String tempAppStorageId = saveAppToTemporaryStorage(appBinaryInputStream);
		try {
			try (InputStream appInputStream = this.storage.load(tempAppStorageId)) {
				app = Kernel.install(appInputStream);
			}
		} catch (AlreadyLoadedFeatureException e) {
			if (force) {
				app = forceInstall(e.getFeature(), tempAppStorageId);
			} else {
				quietlyRemoveFile(tempAppStorageId);
				throw new AppConnectException("App Already Exists", e);
			}
		} catch (IOException | IncompatibleFeatureException | InvalidFormatException e) {
			quietlyRemoveFile(tempAppStorageId);
			throw newAppConnectException(e);
		}

		// The pid comes from the entry onInstalled added when the kernel reported the new feature;
		// if that entry is missing, the result is -1.
		int pid = getPidByFeature(app);
		String appUid = StringUtils.uidToString(app.getUID());
		// The temporary entry is renamed to app_<uid>.fo; a failed rename is only logged, and the
		// App is still returned.
		moveAppToFinalStorageLocation(tempAppStorageId, appUid);
		String featureName = app.getName();
		return new App(pid, appUid, featureName, app.getVersion(), featureName, appStateToString(app),
				MonitoringData.retrieveMonitoringData(this.isMonitoringEnabled, this.resourceMonitoringService,
						featureName));
	}

	private Feature forceInstall(Feature existingApp, String tempid) throws AppConnectException {
		// If the existing app does not stop within stopTimeout, it stays installed, the temporary
		// binary is removed and the call fails.
		if (KernelSupport.stopFeature(existingApp, this.stopTimeout)) {
			// Uninstalling fires onUninstalled, which drops the old pid and its stored file, so
			// the reinstalled feature gets a new pid.
			Kernel.uninstall(existingApp);

			try (InputStream app = this.storage.load(tempid)) {
				return Kernel.install(app);
			} catch (IOException | IncompatibleFeatureException | InvalidFormatException ex) {
				quietlyRemoveFile(tempid);
				throw newAppConnectException(ex);
			} catch (AlreadyLoadedFeatureException e) {
				// Should not happen
				quietlyRemoveFile(tempid);
				throw new AppConnectException("Failed to remove existing app");
			}
		}

		quietlyRemoveFile(tempid);
		throw new AppConnectException("Failed to stop existing app");
	}

	/**
	 * Picks the message by exception type; any other exception, IOException included, is reported
	 * as "I/O Error".
	 */
	private AppConnectException newAppConnectException(Exception e) {
		if (e instanceof IncompatibleFeatureException) {
			return new AppConnectException("Incompatible App", e);
		} else if (e instanceof InvalidFormatException) {
			return new AppConnectException("Invalid App Format", e);
		} else {
			return new AppConnectException("I/O Error", e);
		}
	}

	private void moveAppToFinalStorageLocation(String tempid, String appUid) {
		try {
			this.storage.move(tempid, uidToAppFileName(appUid));
		} catch (IOException e) {
			Log.severe("Failed to store app: " + e.getMessage());
		}
	}

	/**
	 * Used on error paths; a failed removal is only logged, so it never replaces the exception
	 * being thrown.
	 */
	private void quietlyRemoveFile(String tempid) {
		try {
			this.storage.remove(tempid);
		} catch (IOException ioe) {
			Log.severe("Failed to remove app file after installation error: " + ioe.getMessage());
		}
	}

	private String saveAppToTemporaryStorage(InputStream appBinary) throws AppConnectException {
		String tempid = tempAppFileName();

		// try-with-resources closes the storage stream even if copying fails partway.
		try (OutputStream file = this.storage.store(tempid)) {
			copyStream(appBinary, file);
		} catch (IOException e) {
			throw new AppConnectException("Failed to write application to storage", e);
		}

		return tempid;
	}

	@Override
	public App start(int pid) throws AppConnectException {
		if (Constants.getBoolean(USE_SECURITY_MANGER)) {
			final SecurityManager securityManager = System.getSecurityManager();
			if (securityManager != null) {
				securityManager.checkPermission(new ApplicationServicePermission("start", pid)); //$NON-NLS-1$
			}
		}
		Kernel.enter();
		Feature f;
		synchronized (this.apps) {
			f = this.apps.get(pid);
		}
		if (f == null) {
			throw newAppNotFoundException();
		}

		// Only an INSTALLED feature is started; a feature in any other state is returned
		// unchanged, with no error.
		if (f.getState().equals(Feature.State.INSTALLED)) {
			try {
				f.start();
			} catch (IllegalStateException e) {
				throw new AppConnectException("Failed to start application: " + e.getMessage(), e);
			}
		}
		String featureName = f.getName();
		return new App(pid, StringUtils.uidToString(f.getUID()), featureName, f.getVersion(), featureName,
				appStateToString(f), MonitoringData.retrieveMonitoringData(this.isMonitoringEnabled,
						this.resourceMonitoringService, featureName));
	}

	@Override
	public App stop(int pid) throws AppConnectException {
		if (Constants.getBoolean(USE_SECURITY_MANGER)) {
			final SecurityManager securityManager = System.getSecurityManager();
			if (securityManager != null) {
				securityManager.checkPermission(new ApplicationServicePermission("stop", pid)); //$NON-NLS-1$
			}
		}
		Kernel.enter();
		Feature f;
		synchronized (this.apps) {
			f = this.apps.get(pid);
		}

		if (f == null) {
			throw newAppNotFoundException();
		}

		// Only a STARTED feature is stopped; a failed or timed-out stop throws, and any other
		// state is returned as it is.
		if (f.getState().equals(Feature.State.STARTED) && !KernelSupport.stopFeature(f, this.stopTimeout)) {
			throw new AppConnectException("Failed to stop app");
		}

		return new App(pid, StringUtils.uidToString(f.getUID()), f.getName(), f.getVersion(), f.getName(),
				appStateToString(f), MonitoringData.retrieveMonitoringData(this.isMonitoringEnabled,
						this.resourceMonitoringService, f.getName()));
	}

	@Override
	public App uninstall(int pid) throws AppConnectException {
		if (Constants.getBoolean(USE_SECURITY_MANGER)) {
			final SecurityManager securityManager = System.getSecurityManager();
			if (securityManager != null) {
				securityManager.checkPermission(new ApplicationServicePermission("uninstall", pid)); //$NON-NLS-1$
			}
		}
		Kernel.enter();
		Feature f;
		synchronized (this.apps) {
			f = this.apps.get(pid);
		}

		if (f == null) {
			throw newAppNotFoundException();
		}
		// Only an INSTALLED feature is uninstalled, so a started or stopped app is returned
		// unchanged; after uninstalling, the snapshot shows UNINSTALLED and the map entry is
		// already gone through onUninstalled.
		if (f.getState().equals(Feature.State.INSTALLED)) {
			try {
				Kernel.uninstall(f);
			} catch (IllegalStateException e) {
				throw new AppConnectException("Failed to uninstall application: " + e.getMessage(), e);
			}
		}
		return new App(pid, StringUtils.uidToString(f.getUID()), f.getName(), f.getVersion(), "", //$NON-NLS-1$
				appStateToString(f), MonitoringData.retrieveMonitoringData(this.isMonitoringEnabled,
						this.resourceMonitoringService, f.getName()));
	}

	@Override
	public InputStream findAppIcon(String appid, int preferredSize) throws AppConnectException {
		Feature f;
		synchronized (this.apps) {
			try {
				// The app id is parsed as a decimal pid; a non-numeric id is treated as not found.
				f = this.apps.get(Integer.valueOf(appid));
			} catch (NumberFormatException e) {
				f = null;
			}
		}
		if (f == null) {
			throw newAppNotFoundException();
		}

		try {
			throw new IOException("TODO: implement using app resource"); //TODO: implement using app resource //$NON-NLS-1$
		} catch (IOException e) {
			throw new AppConnectException(
					"Failed to find application icon: " + e.getMessage()); //$NON-NLS-1$
		}
	}

	@Override
	public void stateChanged(Feature app, @Nullable Feature.State previousState) {
		// INSTALLED with no previous state means a fresh install; INSTALLED coming from STOPPED
		// means a stop has fully finished.
		switch (app.getState()) {
		case INSTALLED:
			if (previousState == null) {
				onInstalled(app);
			} else if (Feature.State.STOPPED.equals(previousState)) {
				onStopCompleted(app);
			}
			break;

		case STARTED:
			onStarted(app);
			break;

		case STOPPED:
			onStopped(app);
			break;

		case UNINSTALLED:
			onUninstalled(app);
			break;

		default:
			break;
		}
	}

	private void onInstalled(Feature app) {
		// The pid is taken before the map lock is held, so the two locks are never held together.
		int uid = getUniquePid();

		synchronized (this.apps) {
			this.apps.put(uid, app);
		}

		// The provider identity string is built only when this log level is enabled, so the string
		// work is skipped otherwise.
		if (Log.isLoggable(500)) {
			Principal p = app.getProvider();
			String principal = new StringBuilder("C=").append(p.getValue(5)) //$NON-NLS-1$
					.append(", CN=").append(p.getValue(0)) //$NON-NLS-1$
					.append(", O=").append(p.getValue(3)) //$NON-NLS-1$
					.append(", L=").append(p.getValue(1)) //$NON-NLS-1$
					.append(", ST=").append(p.getValue(2)) //$NON-NLS-1$
					.toString();
			Log.fine(new StringBuilder("New application installation detected: ").append(app.getName()) //$NON-NLS-1$
					.append(", identity: ") //$NON-NLS-1$
					.append(principal).toString());
		}
	}

	private void onStarted(Feature app) {
		if (Log.isLoggable(500)) {
			Log.fine("Application running: " + app.getName()); //$NON-NLS-1$
		}
	}

	private void onStopped(Feature app) {
		if (Log.isLoggable(500)) {
			Log.fine("Application stopped: " + app.getName()); //$NON-NLS-1$
		}
	}

	private void onStopCompleted(Feature app) {
		if (Log.isLoggable(500)) {
			Log.fine("Application completely stopped, and can be uninstalled: " + app.getName()); //$NON-NLS-1$
		}
	}

	private void onUninstalled(Feature app) {
		if (Log.isLoggable(500)) {
			Log.fine("Application uninstalled: " + app.getName()); //$NON-NLS-1$
		}
		// The UID string is needed to rebuild the app_<uid>.fo storage name.
		String uid = StringUtils.uidToString(app.getUID());
		int pid = getPidByFeature(app);
		synchronized (this.apps) {
			this.apps.remove(pid);
		}
		try {
			// Storage errors are swallowed, so the listener never throws back into the kernel.
			this.storage.remove(uidToAppFileName(uid));
		} catch (IOException e) {
			// Ignored.
		}

	}

	/**
	 * Reads until read returns -1, writing only the bytes actually read; a 1200-byte stream with a
	 * 512-byte buffer is written as 512, 512, then 176.
	 */
	private void copyStream(InputStream input, OutputStream output) throws IOException {
		byte[] buffer = new byte[this.readBufferSize];
		int bytesRead;
		while ((bytesRead = input.read(buffer)) != -1) {
			output.write(buffer, 0, bytesRead);
		}
	}

	/**
	 * Linear scan comparing with equals; returns -1 when no entry holds the feature.
	 */
	private int getPidByFeature(Feature feature) {
		synchronized (this.apps) {
			for (int pid : this.apps.keySet()) {
				Feature f = this.apps.get(pid);
				if (f.equals(feature)) {
					return pid;
				}
			}
		}
		// Should not happen
		return -1;
	}

}
