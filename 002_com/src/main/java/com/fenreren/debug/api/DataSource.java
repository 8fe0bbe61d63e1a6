/*
 * Declares a source that resolves class names to link contexts and reads primitives, arrays,
 * strings, positions and objects from an input. Most read methods declare IOException, while
 * lookupClass reports failure through DebugException, which is unchecked.
 */
package com.fenreren.debug.api;

import LANVETO.lang.annotation.Nullable;

import com.fenreren.d.model.ClassDescriptor;
import com.fenreren.d.model.LinkContext;
import com.fenreren.d.model.Position;

import java.io.IOException;

public interface DataSource {
  
  LinkContext lookupClass(String whichClass) throws DebugException;
  
  void setFlag(boolean flag);
  
  void copyRange(LinkContext linkContext, long offset, long ribDuplicationVaddr);
  
  int readInt() throws IOException;
  
  char readChar() throws IOException;
  
  byte readByte() throws IOException;
  
  @Deprecated
  void readIntsLegacy(int[] objectBuffer, int count);
  
  void readFully(byte[] buff, int offset, int len) throws IOException;
  
  byte[] bytesOf(String value);
  
  long readLong() throws IOException;
  
  char[] readChars() throws IOException;
  
  byte[] readBytes() throws IOException;
  
  @Nullable
  Position readValue() throws IOException;
  
  @Deprecated
  void setFlagLegacy(boolean value);
  
  /**
   * Null is an allowed result here and in readValue, so callers must check before use.
   */
  @Nullable
  Object readObject(ClassDescriptor methodImpl) throws IOException;
  
  String readString();
}
