package com.fenreren.debug.api;

/**
 * Unchecked, so callers need not catch it, although DataSource.lookupClass declares it.
 */
public class DebugException extends RuntimeException {
  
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
  public DebugException(String message, Throwable cause) {
    super(message, cause);
  }
  
  /**
   * Constructor
   * 
   * @param message
   */
  public DebugException(String message) {
    super(message);
  }
  
  /**
   * Constructor
   */
  public DebugException() {
    super();
  }
  
}
