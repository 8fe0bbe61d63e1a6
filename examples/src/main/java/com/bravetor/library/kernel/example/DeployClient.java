package com.bravetor.library.kernel.example;

import com.bravetor.library.kernel.rcommand.local.CommandConstants;

import ej.rcommand.CommandReader;
import ej.rcommand.CommandSender;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * The PC side of local deployment: sends one command to a kernel and prints its reply.
 * <p>
 * Arguments: host:port, then one of: info | commands | list | push NAME [VERSION [ENTRY_CLASS]] | start NAME | stop
 * NAME | state NAME | uninstall NAME. push builds the feature binary with {@link SimpleFeatureLoader#write}.
 */
public class DeployClient {

	private static final int TIMEOUT_MS = 10000;

	public static void main(String[] args) throws IOException {
		String[] address = args[0].split(":");
		List<String> reply = send(address[0], Integer.parseInt(address[1]), args[1],
				args.length > 2 ? args[2] : "", args.length > 3 ? args[3] : "1.0.0",
				args.length > 4 ? args[4] : NetworkWatchFeature.class.getName());
		System.out.println(String.join(" | ", reply));
	}

	/**
	 * @return the reply's command name, then its values
	 */
	public static List<String> send(String host, int port, String action, String name, String version,
			String entryPoint) throws IOException {
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress(host, port), TIMEOUT_MS);
			socket.setSoTimeout(TIMEOUT_MS);
			CommandSender sender = new CommandSender(socket.getOutputStream());
			switch (action) {
			case "info":
				sender.startCommand(CommandConstants.DEVICE_INFO);
				break;
			case "commands":
				sender.startCommand(CommandConstants.LIST_COMMANDS);
				break;
			case "list":
				sender.startCommand(CommandConstants.LIST_APPLICATIONS);
				break;
			case "push":
				sender.startCommand(CommandConstants.PUSH_APPLICATION);
				sender.sendString(name);
				sender.sendBoolean(true);
				sender.sendByteArray(SimpleFeatureLoader.write(name, version, entryPoint));
				break;
			default:
				sender.startCommand(action + "_application");
				sender.sendString(name);
			}
			sender.flushCommand();

			CommandReader reader = CommandReader.readFrame(socket.getInputStream());
			if (reader == null) {
				throw new IOException("connection closed without a reply");
			}
			List<String> reply = new ArrayList<>();
			String command = reader.readString();
			reply.add(command);
			if (command.endsWith("_error") || command.equals(CommandConstants.STATE_APPLICATION_SUCCESS)) {
				reply.add(reader.readString());
			} else if (command.equals(CommandConstants.DEVICE_INFO_SUCCESS)) {
				for (int i = 0; i < 3; i++) {
					reply.add(reader.readString());
				}
			} else if (command.equals(CommandConstants.LIST_COMMANDS_SUCCESS)) {
				for (int i = reader.readInt(); i > 0; i--) {
					reply.add(reader.readString());
				}
			} else if (command.equals(CommandConstants.LIST_APPLICATIONS_SUCCESS)) {
				for (int i = reader.readInt(); i > 0; i--) {
					reply.add(reader.readString() + " " + reader.readString() + " " + reader.readString());
				}
			}
			return reply;
		}
	}
}
