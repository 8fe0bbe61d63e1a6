// Stand-in for the embedded VM's ej.rcommand.RemoteCommandManager: commands received on a TCP socket to listeners.
package ej.rcommand;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Dispatches the command frames (framing in CommandReader) to the registered listeners, one connection at a time.
 */
public class RemoteCommandManager {

	private static final Logger LOGGER = Logger.getLogger(RemoteCommandManager.class.getName());

	private final Map<String, RemoteCommandListener> listeners = Collections.synchronizedMap(new LinkedHashMap<>());
	private ServerSocket server;

	public void registerListener(RemoteCommandListener listener) {
		for (String command : listener.getManagedCommands()) {
			this.listeners.put(command, listener);
		}
	}

	public Collection<String> getRegisteredCommands() {
		synchronized (this.listeners) {
			return new java.util.ArrayList<>(this.listeners.keySet());
		}
	}

	/**
	 * Listens on the address in a daemon thread.
	 *
	 * @param port
	 *            0 for any free port
	 * @return the port listened on
	 */
	public synchronized int listen(String host, int port) throws IOException {
		this.server = new ServerSocket(port, 50, InetAddress.getByName(host));
		ServerSocket socket = this.server;
		Thread acceptor = new Thread(() -> {
			while (!socket.isClosed()) {
				try (Socket connection = socket.accept()) {
					serve(connection);
				} catch (IOException e) {
					if (!socket.isClosed()) {
						LOGGER.log(Level.WARNING, "connection failed: " + e.getMessage());
					}
				}
			}
		}, "remote commands");
		acceptor.setDaemon(true);
		acceptor.start();
		return socket.getLocalPort();
	}

	public synchronized void close() throws IOException {
		if (this.server != null) {
			this.server.close();
		}
	}

	private void serve(Socket connection) throws IOException {
		CommandSender sender = new CommandSender(connection.getOutputStream());
		CommandReader reader;
		while ((reader = CommandReader.readFrame(connection.getInputStream())) != null) {
			String command = reader.readString();
			RemoteCommandListener listener = this.listeners.get(command);
			if (listener == null) {
				LOGGER.warning("unknown command " + command);
				continue;
			}
			try {
				listener.commandReceived(reader, sender, command);
			} catch (RuntimeException e) {
				LOGGER.log(Level.SEVERE, "command " + command + " failed", e);
			}
		}
	}
}
