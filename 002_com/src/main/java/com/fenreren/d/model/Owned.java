package com.fenreren.d.model;

public interface Owned {

	/**
	 * @return the class this member belongs to
	 */
	ClassDescriptor getOwner();

}
