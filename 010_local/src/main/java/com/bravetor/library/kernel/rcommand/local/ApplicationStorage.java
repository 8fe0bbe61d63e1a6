package com.bravetor.library.kernel.rcommand.local;

import ej.annotation.Nullable;
import ej.kf.Feature;
import ej.kf.FeatureStateListener;
import ej.kf.Kernel;
import ej.service.ServiceFactory;
import ej.storage.Storage;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.logging.Logger;

public class ApplicationStorage {

	private static final String TMP = "_tmp";
	private static final String APP = "app_";

	private static boolean isListenerCalled;
	private static Object lock = new Object();
	private final Storage storage;
	private final Random random;

	static {
		ApplicationStorage.isListenerCalled = false;
	}

	/**
	 * Creates a storage handler.
	 *
	 * @param storage
	 */
	public ApplicationStorage(Storage storage) {
		this.storage = storage;
		this.random = new Random();
		synchronized (lock) {
			if (!ApplicationStorage.isListenerCalled) {
				handleRemovalFromStorage();
				ApplicationStorage.isListenerCalled = true;
			}
		}
	}

	/**
	 * Writes the data in the storage.
	 *
	 * @param stream
	 * @throws IOException
	 * @return the id use to store the content
	 */
	public String store(InputStream stream) throws IOException {
		final byte[] buffer = new byte[1024];
		String applicationTokenTmp = randomStorageId(APP, TMP);
		try (OutputStream os = this.storage.store(applicationTokenTmp)) {
			int r = stream.read(buffer);
			while (r != -1) {
				os.write(buffer, 0, r);
				r = stream.read(buffer);
			}
		} catch (IOException e) {
			this.storage.remove(applicationTokenTmp);
			throw e;
		}
		String applicationToken = randomStorageId(APP, null);
		this.storage.move(applicationTokenTmp, applicationToken);
		return applicationToken;
	}

	/**
	 * Move the data to an application storage
	 *
	 * @param oldToken
	 * @param newToken
	 * @throws IOException
	 */
	protected void move(String oldToken, String newToken) throws IOException {
		this.storage.move(oldToken, APP + newToken);
	}

	/**
	 * Generates a random storage id.
	 *
	 * @return the storage ID.
	 */
	private String randomStorageId(String prefix, @Nullable String suffix) throws IOException {
		String id;
		do {
			long n = this.random.nextInt(Integer.MAX_VALUE);
			id = prefix + n + (suffix == null ? "" : suffix);
		} while (this.storage.exists(id));
		return id;
	}

	/**
	 * Loads the data with an id from the storage.
	 *
	 * @param applicationToken
	 * @throws IOException
	 *             if no data is stored with this id.
	 * @return the input stream
	 */
	public InputStream load(String applicationToken) throws IOException {
		InputStream stream = this.storage.load(applicationToken);
		if (stream != null) {
			return stream;
		}
		throw new IOException();
	}

	/**
	 * Removes application with an application id
	 *
	 * @param applicationToken
	 * @throws IOException
	 */
	public void remove(String applicationToken) throws IOException {
		if (this.storage.exists(applicationToken)) {
			this.storage.remove(applicationToken);
		} else {
			throw new IOException();
		}
	}

	/**
	 * List all application id
	 *
	 * @return an array of application ids
	 * @throws IOException
	 */
	public String[] list() throws IOException {
		String[] ids = this.storage.getIds();
		List<String> appStorages = new ArrayList<>();
		for (String id : ids) {
			if (id.startsWith(APP)) {
				appStorages.add(id);
			}
		}
		return appStorages.toArray(new String[appStorages.size()]);
	}

	/**
	 * Removes the feature from the storage when the feature is uninstalled.
	 */
	private static void handleRemovalFromStorage() {
		Kernel.addFeatureStateListener(new FeatureStateListener() {

			@Override
			public void stateChanged(Feature feature, Feature.State previousState) {
				if (feature.getState() == Feature.State.UNINSTALLED) {
					try {
						removeFromStorage(feature);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Removes this feature from the storage.
	 *
	 * @param feature
	 * @throws IOException
	 *             in case of a problem while removing this feature from the
	 *             storage.
	 */
	private static void removeFromStorage(Feature feature) throws IOException {
		String token = APP + toStringUID(feature.getUID());
		Storage storage = ServiceFactory.getService(Storage.class);

		if (!storage.exists(token)) {
			// This feature was not from the storage.
			return;
		}

		storage.remove(token);
		Logger.getLogger(feature.getName()).info("Removed " + feature.getName() + " from storage");
	}

	/**
	 * Converts a byte array to a string.
	 *
	 * @param data
	 *            the uid binary value.
	 * @return the uid hexadecimal value.
	 */
	public static String toStringUID(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for (byte b : data) {
			int x = b & 0xff;
			if (x < 16) {
				// Put 0 prefix if x is between 0 and f (single hexadecimal
				// value).
				sb.append('0');
			}

			sb.append(Integer.toHexString(x));
		}
		return sb.toString();
	}
}
