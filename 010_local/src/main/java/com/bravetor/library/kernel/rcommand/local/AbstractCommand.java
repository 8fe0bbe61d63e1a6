package com.bravetor.library.kernel.rcommand.local;

import ej.rcommand.CommandReader;
import ej.rcommand.CommandSender;
import ej.rcommand.RemoteCommandListener;

public abstract class AbstractCommand implements RemoteCommandListener {

	@Override
	public String[] getManagedCommands() {
		return new String[] {getManagedCommand()};
	}

	/**
	 * The command handled by this listener.
	 *
	 * @return a non null command.
	 */
	protected abstract String getManagedCommand();

	@Override
	public void commandReceived(CommandReader sreader, CommandSender sender, String command) {
		commandReceived(sreader, sender);
	}

	/**
	 * Called when this listener must handled the command.
	 *
	 * @param sreader
	 *            Stream to read the command data.
	 * @param sender
	 *            Stream to send a command answer.
	 */
	protected abstract void commandReceived(CommandReader sreader, CommandSender sender);
}
