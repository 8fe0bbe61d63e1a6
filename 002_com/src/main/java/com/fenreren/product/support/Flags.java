/*
 * Holds ENABLED, which is implicitly public static final and so a compile-time constant.
 */
package com.fenreren.product.support;

public interface Flags {

	boolean ENABLED = true;
}
