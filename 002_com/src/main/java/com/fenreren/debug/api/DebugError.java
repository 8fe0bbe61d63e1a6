package com.fenreren.debug.api;

/**
 * Shares only RuntimeException with DebugException, so catching one does not catch the other.
 */
public class DebugError extends RuntimeException {
  
  /**
   * Default
   */
  private static final long serialVersionUID = 1L;
  
  /**
   * Constructor
   * 
   * @param message
   * @param cause
   */
  public DebugError(String message, Throwable cause) {
    super(message, cause);
  }
  
  /**
   * Constructor
   * 
   * @param message
   */
  public DebugError(String message) {
    super(message);
  }
  
  /**
   * Constructor
   */
  public DebugError() {
    super();
  }
  
}
