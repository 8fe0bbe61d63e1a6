/*
 * Maps one long to another; StreamFactory.openWith uses it for identifiers.
 */
package com.fenreren.debug.api;

public interface LongMapper {
  
  long map(long value);
  
}
