/*
 * Throws AssertionError, with an optional message, whenever the condition is false, even without
 * -ea.
 */
package com.fenreren.product.support;

public class Checks {

	public static void check(boolean prop) {
		if(!prop)
			throw new AssertionError();
	}
	public static void check(String msg, boolean prop) {
		if(!prop)
			throw new AssertionError(msg);
	}
}
