// Stand-in for the KF runtime's ej.kf.IncompatibleFeatureException: a feature built for another kernel, with its code.
package ej.kf;

public class IncompatibleFeatureException extends Exception {

	public IncompatibleFeatureException(int code) {
		super("feature incompatible with this kernel (code " + code + ")");
	}
}
