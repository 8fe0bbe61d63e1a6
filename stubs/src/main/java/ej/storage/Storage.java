// Stand-in for the embedded VM's ej.storage.Storage: named binary entries.
package ej.storage;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface Storage {

	/**
	 * @return a stream that writes (and replaces) the entry; it is stored when the stream is closed
	 */
	OutputStream store(String id) throws IOException;

	/**
	 * @return the entry's content, or null when there is none
	 */
	InputStream load(String id) throws IOException;

	void move(String sourceId, String destinationId) throws IOException;

	void remove(String id) throws IOException;

	boolean exists(String id) throws IOException;

	String[] getIds() throws IOException;
}
