// Stand-in for the embedded VM's ej.rcommand.CommandReader: reads the values of one received command frame.
package ej.rcommand;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * A frame is a big-endian int length, then the values: the command name first; a string is an int length and UTF-8
 * bytes, a boolean one byte, an int 4 bytes, a byte array an int length and the bytes.
 */
public class CommandReader {

	private final DataInputStream in;

	public CommandReader(byte[] frame) {
		this.in = new DataInputStream(new ByteArrayInputStream(frame));
	}

	/**
	 * Reads the next frame from a connection.
	 *
	 * @return null at the end of the stream
	 */
	public static CommandReader readFrame(InputStream stream) throws IOException {
		DataInputStream data = new DataInputStream(stream);
		int length;
		try {
			length = data.readInt();
		} catch (EOFException e) {
			return null;
		}
		if (length < 0) {
			throw new IOException("bad frame length " + length);
		}
		byte[] frame = new byte[length];
		data.readFully(frame);
		return new CommandReader(frame);
	}

	private byte[] readBytes() throws IOException {
		int length = this.in.readInt();
		if (length < 0 || length > this.in.available()) {
			throw new IOException("bad length " + length);
		}
		byte[] bytes = new byte[length];
		this.in.readFully(bytes);
		return bytes;
	}

	public String readString() throws IOException {
		return new String(readBytes(), StandardCharsets.UTF_8);
	}

	public boolean readBoolean() throws IOException {
		return this.in.readBoolean();
	}

	public int readInt() throws IOException {
		return this.in.readInt();
	}

	public InputStream readByteArrayAsInputStream() throws IOException {
		return new ByteArrayInputStream(readBytes());
	}
}
