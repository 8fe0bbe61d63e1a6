/*
 * Handles the push application command. It reads an application name, a storage flag and the
 * binary payload, uninstalls any loaded feature with that name, and then installs the new one. The
 * install comes either straight from the payload or from a copy written to persistent storage
 * first. With storage, the copy ends up named after the installed feature's UID, which lets
 * ApplicationStorage's uninstall listener delete it later. Any install, format or I/O failure
 * becomes a push error reply carrying the exception message.
 */
package com.bravetor.library.kernel.rcommand.local;

import ej.kf.AlreadyLoadedFeatureException;
import ej.kf.Feature;
import ej.kf.IncompatibleFeatureException;
import ej.kf.InvalidFormatException;
import ej.kf.Kernel;
import ej.rcommand.CommandReader;
import ej.rcommand.CommandSender;
import ej.service.ServiceFactory;
import ej.storage.Storage;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

public class InstallCommand extends AbstractCommand {

	private final Logger logger;
	private final ApplicationStorage applicationStorage;

	/**
	 * Creating the ApplicationStorage registers the listener that removes stored copies when a
	 * feature is uninstalled; it does this only once per runtime.
	 */
	public InstallCommand() {
		this.logger = Logger.getLogger(InstallCommand.class.getSimpleName());
		Storage storage = ServiceFactory.getService(Storage.class);
		this.applicationStorage = new ApplicationStorage(storage);
	}

	@Override
	public String getManagedCommand() {
		return CommandConstants.PUSH_APPLICATION;
	}

	@Override
	public void commandReceived(CommandReader commandReader, CommandSender commandSender) {
		try {
			String applicationName = commandReader.readString();
			boolean useStorage = commandReader.readBoolean();
			this.logger.info("Receiving an application: " + applicationName + " - use storage: " + useStorage);
			// The three reads must follow the sender's field order: name, then flag, then payload.
			// After installing, any leftover payload bytes are read to the end before the stream
			// closes.
			try (InputStream stream = commandReader.readByteArrayAsInputStream()) {
				deleteOldApplication(applicationName);
				if (useStorage) {
					this.logger.info("Storing the application " + applicationName);
					String featureToken = this.applicationStorage.store(stream);
					this.logger.info("Application storage done");
					this.logger.info("Installing the application " + applicationName);
					Feature feature = loadAndInstallFeature(featureToken);
					// ApplicationStorage.move adds the app_ prefix, so UID bytes {0x0A, 0xFF} give
					// the entry app_0aff, which is the exact key its uninstall listener looks up.
					this.applicationStorage.move(featureToken, ApplicationStorage.toStringUID(feature.getUID()));
					this.logger.info("Application installation done");
					commandSender.startCommand(CommandConstants.PUSH_APPLICATION_SUCCESS);
					commandSender.flushCommand();
				} else {
					Kernel.install(stream);
					this.logger.info("Application installation done");
					commandSender.startCommand(CommandConstants.PUSH_APPLICATION_SUCCESS);
					commandSender.flushCommand();
				}

				// Drain any remaining data from the stream.
				while (stream.read() != -1) {
				}
			}
		} catch (InvalidFormatException | IOException | IncompatibleFeatureException
		        | AlreadyLoadedFeatureException e) {
			catchException(commandSender, e);
		}
	}

	private void catchException(CommandSender commandSender, Exception e) {
		this.logger.log(Level.SEVERE, e.getMessage(), e);
		commandSender.startCommand(CommandConstants.PUSH_APPLICATION_ERROR);
		if (e.getMessage() != null) {
			commandSender.sendString(e.getMessage());
		} else {
			commandSender.sendString("board internal error");
		}
		commandSender.flushCommand();
	}

	/**
	 * Every loaded feature whose name matches is stopped if it is started, and then uninstalled;
	 * when nothing matches, nothing happens.
	 */
	private void deleteOldApplication(String applicationName) throws IllegalStateException, SecurityException {
		for (Feature feature : Kernel.getAllLoadedFeatures()) {
			if (feature.getName().equals(applicationName)) {
				if (feature.getState() == Feature.State.STARTED) {
					this.logger.info("Try Stopping an old application " + applicationName);
					feature.stop();
				}
				this.logger.info("Uninstall an old application " + applicationName);
				Kernel.uninstall(feature);
			}
		}
	}

	private Feature loadAndInstallFeature(String featureToken)
	        throws IOException, InvalidFormatException, IncompatibleFeatureException, AlreadyLoadedFeatureException {
		try (InputStream storedFeatureStream = this.applicationStorage.load(featureToken)) {
			Feature feature = Kernel.install(storedFeatureStream);
			// Drain any remaining data from the stream.
			while (storedFeatureStream.read() != -1) {
			}
			return feature;
		} catch (IOException | AlreadyLoadedFeatureException | IncompatibleFeatureException
		        | InvalidFormatException e) {
			// A failed install deletes the stored copy before the exception is rethrown, so no
			// orphan entry remains under the random id.
			this.applicationStorage.remove(featureToken);
			throw e;
		}
	}
}
