/*
 * Answers the device info command with a success reply carrying three strings: a fixed label, then
 * the kernel name, then the kernel version. The name and version are read fresh on each request.
 */
package com.bravetor.library.kernel.rcommand.local;

import ej.kf.Kernel;
import ej.rcommand.CommandReader;
import ej.rcommand.CommandSender;

public class DeviceInfoCommand extends AbstractCommand {

	@Override
	public void commandReceived(CommandReader commandReader, CommandSender commandSender) {
		commandSender.startCommand(CommandConstants.DEVICE_INFO_SUCCESS);
		commandSender.sendString("Device Identifier: ");
		commandSender.sendString(Kernel.getInstance().getName());
		commandSender.sendString(Kernel.getInstance().getVersion());
		commandSender.flushCommand();
	}

	@Override
	protected String getManagedCommand() {
		return CommandConstants.DEVICE_INFO;
	}
}
