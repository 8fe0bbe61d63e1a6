package com.bravetor.library.appconnect;

import ej.annotation.Nullable;

import java.io.InputStream;

/**
 * Contract for listing and managing installed applications. Under the package's non-null default,
 * only findAppById and findAppByName may return null; every other result and every parameter is
 * non-null. Returned App objects have final fields, so they do not follow later state changes;
 * query again after start, stop or uninstall.
 */
public interface ApplicationService {

	/**
	 * Lists the installed applications.
	 *
	 * @return the installed applications.
	 */
	App[] getInstalledApplications();

	/**
	 * Finds the app with the given id.
	 *
	 * @param id
	 *            the ID of the application to find.
	 *
	 * @return the App with the given ID, or null if such an App was not found.
	 */
	@Nullable
	App findAppById(int id);

	/**
	 * Finds the app with the given name.
	 *
	 * @param name
	 *            the name of the application to find.
	 *
	 * @return the App with the given name, or null if such an App was not found.
	 */
	@Nullable
	App findAppByName(String name);

	/**
	 * Starts the application with the given id.
	 *
	 * @param id
	 *            the ID of the application to start.
	 *
	 * @return the started App.
	 *
	 * @throws AppConnectException Failed to start the application.
	 */
	App start(int id) throws AppConnectException;

	/**
	 * Stops the application with the given id.
	 *
	 * @param id
	 *            the ID of the application to stop.
	 *
	 * @return the stopped App.
	 *
	 * @throws AppConnectException Failed to stop the application.
	 */
	App stop(int id) throws AppConnectException;

	/**
	 * Uninstalls the application with the given ID.
	 *
	 * @param id
	 *            the ID of the application to uninstall.
	 *
	 * @return the uninstalled App.
	 *
	 * @throws AppConnectException Failed uninstall the application.
	 */
	App uninstall(int id) throws AppConnectException;

	/**
	 * Installs an application.
	 * 
	 * @param inputStream The stream to use to install the application.
	 * @param forceAppStart Whether the application must be started after its installation.
	 * 
	 * @return The application installed.
	 * 
	 * @throws AppConnectException Failed to install the application correctly.
	 */
	App install(InputStream inputStream, boolean forceAppStart) throws AppConnectException;

    /**
     * Get an icon of an installed app.
     *
     * @param shortId short app identifier
     * @param size    The size of the icon to find, in pixels
     *
     * @return the found icon.
     * @throws AppConnectException any exception during icon retrieval.
     */
    InputStream findAppIcon(String shortId, int size) throws AppConnectException;
}
