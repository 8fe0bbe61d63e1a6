/*
 * Reads connection settings from a storage entry in Java properties format and exposes them
 * through read-only accessors. The only way to get an instance is load, which parses the stream
 * and then resolves each key through getString or getBoolean. Each key falls back to a fixed
 * default when it is absent or empty, and a failed read makes every setting take its default.
 */
package com.bravetor.library.appconnect.kf;

import com.bravetor.library.appconnect.Log;

import ej.annotation.Nullable;
import ej.storage.Storage;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class Settings {

	/**
	 * Key of the storage entry that load reads; it is package-visible, so other classes in this
	 * package can name the same entry.
	 */
	static final String STORAGE_ID = "appconnect_settings"; //$NON-NLS-1$

	private static final String KEY_REPOSITORY_URL = "repositoryUrl"; //$NON-NLS-1$

	private static final String KEY_REPOSITORY_USERNAME = "repositoryUsername"; //$NON-NLS-1$

	private static final String KEY_REPOSITORY_PASSWORD = "repositoryPassword"; //$NON-NLS-1$

	private static final String KEY_MANAGE_FOREIGN_APPLICATIONS = "manageForeignApplications"; //$NON-NLS-1$

	private static final String DEFAULT_REPOSITORY_URL = ""; //$NON-NLS-1$

	private static final String DEFAULT_REPOSITORY_USERNAME = ""; //$NON-NLS-1$

	private static final String DEFAULT_REPOSITORY_PASSWORD = ""; //$NON-NLS-1$

	private static final boolean DEFAULT_MANAGE_FOREIGN_APPLICATIONS = true;

	private String repositoryURL;
	private String repositoryUsername;
	private String repositoryPassword;
	private boolean manageForeignApplications;

	private Settings() {
		// hidden constructor
	}

	public static Settings load(Storage storage) {
		final Settings settings = new Settings();

		final Properties properties = new Properties();
		// A null stream leaves the properties empty, so every setting takes its default.
		try (InputStream stream = storage.load(STORAGE_ID)) {
			if (stream != null) {
				properties.load(stream);
			}
		} catch (IOException e) {
			if (Log.isLoggable(1000)) {
				Log.severe("Failed to parse settings: " + e.getMessage() + ", falling back to defaults"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			// Clearing drops any keys read before the failure, so the result is all defaults
			// rather than a mix of stored and default values.
			properties.clear();
		}

		settings.repositoryURL = getString(properties, KEY_REPOSITORY_URL, DEFAULT_REPOSITORY_URL);
		settings.repositoryUsername = getString(properties, KEY_REPOSITORY_USERNAME, DEFAULT_REPOSITORY_USERNAME);
		settings.repositoryPassword = getString(properties, KEY_REPOSITORY_PASSWORD, DEFAULT_REPOSITORY_PASSWORD);
		settings.manageForeignApplications = getBoolean(properties, KEY_MANAGE_FOREIGN_APPLICATIONS,
				DEFAULT_MANAGE_FOREIGN_APPLICATIONS);

		return settings;
	}

	/**
	 * An empty value counts as a missing key, so "repositoryUrl=" yields defaultValue; passing
	 * null as the default lets the callers below detect absence.
	 */
	private static String getString(Properties properties, String key, @Nullable String defaultValue) {
		final String value = properties.getProperty(key, null);
		return value == null || value.isEmpty() ? defaultValue : value;
	}

	/**
	 * Returns defaultValue for a missing, empty or non-numeric value, so "12" gives 12 while "12a"
	 * gives defaultValue.
	 */
	private static int getInteger(Properties properties, String key, int defaultValue) {
		final String valueString = getString(properties, key, null);

		if (valueString == null) {
			return defaultValue;
		}

		int value;
		try {
			value = Integer.parseInt(valueString);
		} catch (NumberFormatException e) {
			value = defaultValue;
		}

		return value;
	}

	private static boolean getBoolean(Properties properties, String key, boolean defaultValue) {
		final String valueString = getString(properties, key, null);
		// Only a missing or empty value uses the default; any text other than "true" in any letter
		// case parses to false, so "yes" gives false.
		return valueString == null ? defaultValue : Boolean.parseBoolean(valueString);
	}

	public String repositoryURL() {
		return this.repositoryURL;
	}

	public String repositoryUsername() {
		return this.repositoryUsername;
	}

	public String repositoryPassword() {
		return this.repositoryPassword;
	}

	public boolean manageForeignApplications() {
		return this.manageForeignApplications;
	}

}
