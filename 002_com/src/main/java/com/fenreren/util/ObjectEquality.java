package com.fenreren.util;

/**
 * Allow custom comparison between two objects.
 * Typical use is for comparing objects with a custom application logic (e.g. ignoring some fields).
 */
public interface ObjectEquality {
	
	/**
	 * @param obj1 first object
	 * @param obj2 second object
	 * @return true if the two objects are considered as being equal, false otherwise
	 */
	public boolean areEqual(Object obj1, Object obj2);

}
