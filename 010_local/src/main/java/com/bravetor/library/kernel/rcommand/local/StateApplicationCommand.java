/*
 * Reports the state of a loaded feature chosen by exact name, sent as the name of its
 * Feature.State constant, for example STARTED. An unknown name gets an error reply with a fixed
 * message.
 */
package com.bravetor.library.kernel.rcommand.local;

import ej.kf.Feature;
import ej.kf.Kernel;
import ej.rcommand.CommandReader;
import ej.rcommand.CommandSender;

import java.io.IOException;

public class StateApplicationCommand extends AbstractCommand {

	@Override
	protected String getManagedCommand() {
		return CommandConstants.STATE_APPLICATION;
	}

	@Override
	protected void commandReceived(CommandReader commandReader, CommandSender commandSender) {
		try {
			String applicationId = commandReader.readString();
			for (Feature feature : Kernel.getAllLoadedFeatures()) {
				if (feature.getName().equals(applicationId)) {
					commandSender.startCommand(CommandConstants.STATE_APPLICATION_SUCCESS);
					commandSender.sendString(feature.getState().name());
					commandSender.flushCommand();
					return;
				}
			}

			commandSender.startCommand(CommandConstants.STATE_APPLICATION_ERROR);
			commandSender.sendString("No feature installed with the given id.");
			commandSender.flushCommand();
		} catch (IOException e) {
			// Only reading the name can throw IOException here; unlike the other commands, nothing
			// is logged before the error reply.
			commandSender.startCommand(CommandConstants.STATE_APPLICATION_ERROR);
			if (e.getMessage() != null) {
				commandSender.sendString(e.getMessage());
			} else {
				commandSender.sendString("board internal error");
			}
			commandSender.flushCommand();
		}

	}

}
