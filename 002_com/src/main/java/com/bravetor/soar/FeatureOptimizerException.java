/*
 * A checked exception that carries an integer error code beside the usual message or cause;
 * UNKNOWN_ERROR (-1) is used when no specific code applies.
 */
package com.bravetor.soar;

public class FeatureOptimizerException extends Exception {
    public static final int UNKNOWN_ERROR = -1;

    private final int errorCode;

    public FeatureOptimizerException(int errorCode) {
        super();
        this.errorCode = errorCode;
    }

    public FeatureOptimizerException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public FeatureOptimizerException(int errorCode, Throwable cause) {
        super(cause);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
