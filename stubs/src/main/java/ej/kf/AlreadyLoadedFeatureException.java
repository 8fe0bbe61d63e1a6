// Stand-in for the KF runtime's ej.kf.AlreadyLoadedFeatureException: a feature with the same UID is loaded.
package ej.kf;

public class AlreadyLoadedFeatureException extends Exception {

	private final Feature feature;

	public AlreadyLoadedFeatureException(Feature feature) {
		super("feature already loaded: " + feature.getName());
		this.feature = feature;
	}

	public Feature getFeature() {
		return this.feature;
	}
}
