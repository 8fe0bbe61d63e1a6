/*
 * Answers the list commands command with the names registered in the given command manager, sent
 * as a count followed by one string per name. Failures are logged and sent back as a list commands
 * error reply.
 */
package com.bravetor.library.kernel.rcommand.local;

import ej.annotation.Nullable;
import ej.rcommand.CommandReader;
import ej.rcommand.CommandSender;
import ej.rcommand.RemoteCommandManager;

import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A {@link ej.rcommand.RemoteCommandListener} which lists all the registered commands.
 *
 */
public class ListCommandCommand extends AbstractCommand {

	private final Logger logger;
	private final RemoteCommandManager commandManager;

	/**
	 * The manager may be null; such an instance still answers, and reports zero commands.
	 */
	public ListCommandCommand(@Nullable RemoteCommandManager commandManager) {
		this.commandManager = commandManager;
		this.logger = Logger.getLogger(ListCommandCommand.class.getSimpleName());
	}

	@Override
	protected String getManagedCommand() {
		return CommandConstants.LIST_COMMANDS;
	}

	@Override
	public void commandReceived(CommandReader commandReader, CommandSender commandSender) {
		try {
			this.logger.info("List commands");
			commandSender.startCommand(CommandConstants.LIST_COMMANDS_SUCCESS);
			if (this.commandManager != null) {
				Collection<String> commands = this.commandManager.getRegisteredCommands();
				// With three registered commands, for example, the payload is the int 3 followed
				// by three strings, in the collection's iteration order.
				commandSender.sendInt(commands.size());
				for (String cmd : commands) {
					commandSender.sendString(cmd);
				}
			} else {
				commandSender.sendInt(0);
			}
			commandSender.flushCommand();
		} catch (UnsupportedOperationException | SecurityException e) {
			// A null exception message is replaced by the fixed text board internal error, so the
			// error reply always carries a string.
			this.logger.log(Level.SEVERE, e.getMessage(), e);
			commandSender.startCommand(CommandConstants.LIST_COMMANDS_ERROR);
			if (e.getMessage() != null) {
				commandSender.sendString(e.getMessage());
			} else {
				commandSender.sendString("board internal error");
			}
			commandSender.flushCommand();
		}
	}

}
