package com.bravetor.library.kernel.example;

import com.bravetor.library.kernel.rcommand.local.ApplicationStorage;
import com.bravetor.library.kernel.rcommand.local.CommandConstants;
import com.fenreren.kf.example.HelloFeature;

import ej.kf.Kernel;
import ej.rcommand.CommandReader;
import ej.rcommand.CommandSender;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.List;

/**
 * The PC side of local deployment: sends one command to a kernel and prints its reply.
 * <p>
 * Arguments: host:port, then one of: info | commands | list | push NAME [VERSION [ENTRY_CLASS]] | start NAME | stop
 * NAME | state NAME | uninstall NAME. push builds the feature object (.fo) with {@link #feature}.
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
	 * A feature object for the dynamic feature loader, built with {@link HelloFeature#abi0} for the kernel whose UID
	 * is the property ej.kf.kernel.uid (default 00000001). Its UID is the first 8 bytes of the SHA-256 of its name,
	 * version and entry point.
	 */
	public static byte[] feature(String name, String version, String entryPoint) {
		byte[] uid;
		try {
			uid = Arrays.copyOf(MessageDigest.getInstance("SHA-256")
					.digest((name + '\n' + version + '\n' + entryPoint).getBytes(StandardCharsets.UTF_8)), 8);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
		return HelloFeature.abi0(HelloFeature.SOAR, name, version, ApplicationStorage.toStringUID(uid), entryPoint,
				Kernel.getInstance().getUID());
	}

	/**
	 * @return the reply's command name, then its values
	 */
	public static List<String> send(String host, int port, String action, String name, String version,
			String entryPoint) throws IOException {
		return send(host, port, action, name, action.equals("push") ? feature(name, version, entryPoint) : null);
	}

	/**
	 * @param binary
	 *            the feature object push sends
	 * @return the reply's command name, then its values
	 */
	public static List<String> send(String host, int port, String action, String name, byte[] binary)
			throws IOException {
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
				sender.sendByteArray(binary);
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
