/*
 * Location in the model, seen as an index and a long value.
 */
package com.fenreren.d.model;

public interface Position {

	int getIndex();

	long getValue();

}
