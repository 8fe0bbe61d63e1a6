// Stand-in for the KF runtime's ej.kf.InvalidFormatException: a feature binary that can't be read, with its code.
package ej.kf;

public class InvalidFormatException extends Exception {

	public InvalidFormatException(int code) {
		this(code, null);
	}

	public InvalidFormatException(int code, String message) {
		super("invalid feature format (code " + code + ")" + (message == null ? "" : ": " + message));
	}
}
