/*
 * A position key that reports its value as a long.
 */
package com.fenreren.d.e.offset;

public interface Key {

	public long value();
}
