package com.bravetor.library.appconnect;

/**
 * Exception thrown by the Application Service or the Device Service when an error occurs.
 */
public class AppConnectException extends Exception {

    /**
     * Constructs the exception with the given error message.
     *
     * @param message
     *            the error's message.
     */
    public AppConnectException(String message) {
        super(message);
    }

    /**
     * Constructs the exception with the given error message and cause.
     *
     * @param msg
     *            the error's message.
     * @param e
     *            the cause.
     */
    public AppConnectException(String msg, Exception e) {
        // Keeps the underlying exception as the cause so it stays available through getCause.
        super(msg, e);
    }
}
