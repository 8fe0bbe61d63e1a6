/*
 * Answers the list applications command with every loaded feature: a count, then each feature's
 * name, version and a started flag rendered as text. A security or unsupported-operation failure
 * becomes an error reply carrying the exception message, or a fixed fallback when the message is
 * null.
 */
package com.bravetor.library.kernel.rcommand.local;

import ej.kf.Feature;
import ej.kf.Kernel;
import ej.rcommand.CommandReader;
import ej.rcommand.CommandSender;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ListCommand extends AbstractCommand {

	private final Logger logger;

	public ListCommand() {
		this.logger = Logger.getLogger(ListCommand.class.getSimpleName());
	}

	@Override
	protected String getManagedCommand() {
		return CommandConstants.LIST_APPLICATIONS;
	}

	@Override
	public void commandReceived(CommandReader commandReader, CommandSender commandSender) {
		try {
			this.logger.info("List applications");
			Feature[] allFeatures = Kernel.getAllLoadedFeatures();
			commandSender.startCommand(CommandConstants.LIST_APPLICATIONS_SUCCESS);
			// The count goes first so the receiver knows how many name, version and state triples
			// follow; with no loaded features only 0 is sent.
			commandSender.sendInt(allFeatures.length);
			for (Feature feature : allFeatures) {
				commandSender.sendString(feature.getName());
				commandSender.sendString(feature.getVersion());
				commandSender.sendString(feature.getState() == Feature.State.STARTED ? "Started" : "Not Started");
			}
			commandSender.flushCommand();
		} catch (UnsupportedOperationException | SecurityException e) {
			this.logger.log(Level.SEVERE, e.getMessage(), e);
			commandSender.startCommand(CommandConstants.LIST_APPLICATIONS_ERROR);
			if (e.getMessage() != null) {
				commandSender.sendString(e.getMessage());
			} else {
				commandSender.sendString("board internal error");
			}
			commandSender.flushCommand();
		}
	}
}
