/*
 * Holds an offset, kind and length, plus firstIndex and lastIndex, which start at NONE (-1) until
 * a caller sets them.
 */
package com.bravetor.soar.optimizer.model;

public class Location {
	public static final int NONE = -1;
	public static final Location[] EMPTY = {};
	
	public final int offset;
	public final byte kind;
	public final int length;
	public int firstIndex;
	public int lastIndex;

	public Location(int offset, byte kind, int length) {
		this.offset = offset;
		this.kind = kind;
		this.length = length;
		this.firstIndex = NONE;
		this.lastIndex = NONE;
	}
}
