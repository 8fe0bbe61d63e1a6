// Stand-in for the KF runtime's com.fenreren.kf.IFeatureLoader: a loader of one feature binary format.
package com.fenreren.kf;

import ej.kf.AlreadyLoadedFeatureException;
import ej.kf.Feature;
import ej.kf.IncompatibleFeatureException;
import ej.kf.InvalidFormatException;

import java.io.IOException;
import java.io.InputStream;

public interface IFeatureLoader {

	/**
	 * @param signature
	 *            the first 4 bytes of the binary
	 */
	boolean canLoad(byte[] signature);

	boolean canUnload();

	/**
	 * Loads the binary (the stream is positioned after the signature) and returns the new feature.
	 */
	Feature load(byte[] signature, InputStream is)
			throws IOException, InvalidFormatException, IncompatibleFeatureException, AlreadyLoadedFeatureException;

	/**
	 * Relinks the features installed before a reboot, handing each one to {@code Kernel.addInstalledFeature}.
	 */
	void loadInstalledFeatures()
			throws InvalidFormatException, IncompatibleFeatureException, AlreadyLoadedFeatureException;

	boolean unload(Feature feature);
}
