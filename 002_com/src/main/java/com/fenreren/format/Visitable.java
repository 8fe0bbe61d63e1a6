/*
 * Anything that can be handed a Visitor through accept.
 */
package com.fenreren.format;

public interface Visitable {

	public void accept(Visitor visitor);

}
