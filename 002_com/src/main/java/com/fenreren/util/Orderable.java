/*
 * Strict before-test used by Sorter's Orderable sorts; a.isBefore(a) must be false.
 */
package com.fenreren.util;

public interface Orderable
{
  boolean isBefore(Orderable other);
}
