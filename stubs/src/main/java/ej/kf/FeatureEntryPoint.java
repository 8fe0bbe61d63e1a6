// Stand-in for the KF runtime's ej.kf.FeatureEntryPoint: the code a feature runs when started and stopped.
package ej.kf;

public interface FeatureEntryPoint {

	void start();

	void stop();
}
