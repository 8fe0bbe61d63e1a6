// Stand-in for the embedded VM's ej.rcommand.CommandSender: builds one command frame and writes it on flush.
package ej.rcommand;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Framing in CommandReader. A failed write is logged and the connection closed.
 */
public class CommandSender {

	private final OutputStream out;
	private ByteArrayOutputStream frame;
	private DataOutputStream data;

	public CommandSender(OutputStream out) {
		this.out = out;
	}

	public synchronized void startCommand(String command) {
		this.frame = new ByteArrayOutputStream();
		this.data = new DataOutputStream(this.frame);
		sendString(command);
	}

	private DataOutputStream data() {
		if (this.data == null) {
			throw new IllegalStateException("no command started");
		}
		return this.data;
	}

	public synchronized void sendString(String value) {
		sendByteArray(value.getBytes(StandardCharsets.UTF_8));
	}

	public synchronized void sendInt(int value) {
		try {
			data().writeInt(value);
		} catch (IOException e) {
			throw new AssertionError(e); // in memory
		}
	}

	public synchronized void sendBoolean(boolean value) {
		try {
			data().writeBoolean(value);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	public synchronized void sendByteArray(byte[] value) {
		sendInt(value.length);
		try {
			data().write(value);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	public synchronized void flushCommand() {
		byte[] bytes = this.frame.toByteArray();
		this.frame = null;
		this.data = null;
		try {
			DataOutputStream o = new DataOutputStream(this.out);
			o.writeInt(bytes.length);
			o.write(bytes);
			o.flush();
		} catch (IOException e) {
			Logger.getLogger(CommandSender.class.getName()).log(Level.WARNING, "cannot send: " + e.getMessage());
			try {
				this.out.close();
			} catch (IOException closing) {
				// already broken
			}
		}
	}
}
