/*
 * A Spec that lists the Node sections it contains.
 */
package com.fenreren.format;

public interface Group extends Spec {

	public Node[] getSections();
}
