// Stand-in for the embedded VM's ej.rcommand.RemoteCommandListener: handles the commands it names.
package ej.rcommand;

public interface RemoteCommandListener {

	String[] getManagedCommands();

	/**
	 * Reads the command's arguments from the reader and answers through the sender.
	 */
	void commandReceived(CommandReader reader, CommandSender sender, String command);
}
