/*
 * A Node that adds no members of its own.
 */
package com.fenreren.format;

public interface Marker extends Node {

}
