// Stand-in for the KF runtime's ej.kf.FeatureStateListener.
package ej.kf;

public interface FeatureStateListener {

	/**
	 * Called after a feature changed state; previousState is null when the feature has just been installed.
	 */
	void stateChanged(Feature feature, Feature.State previousState);
}
