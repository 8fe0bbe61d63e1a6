/*
 * An Element that also carries a long addend.
 */
package com.fenreren.format;

public interface LongElement extends Element {

	public long getAddend();
}
