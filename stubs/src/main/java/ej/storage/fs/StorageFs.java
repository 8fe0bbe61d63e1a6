// Stand-in for the embedded VM's file-system storage: one file per entry in a directory.
package ej.storage.fs;

import ej.storage.Storage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class StorageFs implements Storage {

	private final File root;

	public StorageFs(File root) throws IOException {
		if (!root.isDirectory() && !root.mkdirs()) {
			throw new IOException("cannot create " + root);
		}
		this.root = root;
	}

	private File file(String id) throws IOException {
		if (id.isEmpty() || id.contains("/") || id.contains(File.separator) || id.startsWith(".")) {
			throw new IOException("invalid storage id: " + id);
		}
		return new File(this.root, id);
	}

	@Override
	public OutputStream store(String id) throws IOException {
		return new FileOutputStream(file(id));
	}

	@Override
	public InputStream load(String id) throws IOException {
		File file = file(id);
		return file.isFile() ? new FileInputStream(file) : null;
	}

	@Override
	public void move(String sourceId, String destinationId) throws IOException {
		Files.move(file(sourceId).toPath(), file(destinationId).toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	@Override
	public void remove(String id) throws IOException {
		Files.delete(file(id).toPath());
	}

	@Override
	public boolean exists(String id) throws IOException {
		return file(id).isFile();
	}

	@Override
	public String[] getIds() throws IOException {
		String[] ids = this.root.list();
		if (ids == null) {
			throw new IOException("cannot list " + this.root);
		}
		return ids;
	}
}
