/*
 * Opens a DataSource by name, optionally mapping identifiers; either call may return null.
 */
package com.fenreren.debug.api;

import LANVETO.lang.annotation.Nullable;

public interface StreamFactory {
  
  @Nullable
  DataSource open(String name);
  
  @Nullable
  DataSource openWith(String name, LongMapper identifierMapper);
  
}
