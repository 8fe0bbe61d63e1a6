/*
 * Starts a loaded feature chosen by name. It reads the name, looks through the loaded features,
 * starts the first one whose name matches and sends a success reply. An unknown name produces an
 * error reply reading "<name> not found". Exceptions from reading or starting produce an error
 * reply with their message.
 */
package com.bravetor.library.kernel.rcommand.local;

import ej.kf.Feature;
import ej.kf.Kernel;
import ej.rcommand.CommandReader;
import ej.rcommand.CommandSender;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class StartCommand extends AbstractCommand {

	private final Logger logger;

	public StartCommand() {
		this.logger = Logger.getLogger(StartCommand.class.getSimpleName());
	}

	@Override
	public String getManagedCommand() {
		return CommandConstants.START_APPLICATION;
	}

	@Override
	public void commandReceived(CommandReader commandReader, CommandSender commandSender) {
		try {
			String applicationId = commandReader.readString();
			this.logger.info("Search application " + applicationId);
			// Matching uses exact string equality, and the return after the success reply ends the
			// search at the first match.
			for (Feature featureCandidate : Kernel.getAllLoadedFeatures()) {
				if (featureCandidate.getName().equals(applicationId)) {
					this.logger.info("Start application " + applicationId);
					featureCandidate.start();
					this.logger.info("Start application " + applicationId + " done");
					commandSender.startCommand(CommandConstants.START_APPLICATION_SUCCESS);
					commandSender.flushCommand();
					return;
				}
			}
			this.logger.info("Application " + applicationId + " not found");
			commandSender.startCommand(CommandConstants.START_APPLICATION_ERROR);
			commandSender.sendString(applicationId + " not found");
			commandSender.flushCommand();
		} catch (IllegalStateException | UnsupportedOperationException | SecurityException | IOException e) {
			this.logger.log(Level.SEVERE, e.getMessage(), e);
			commandSender.startCommand(CommandConstants.START_APPLICATION_ERROR);
			if (e.getMessage() != null) {
				commandSender.sendString(e.getMessage());
			} else {
				commandSender.sendString("board internal error");
			}
			commandSender.flushCommand();
		}
	}

}
