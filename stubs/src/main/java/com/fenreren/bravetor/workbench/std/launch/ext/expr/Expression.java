// Stand-in for the IDE workbench's condition on a launch configuration (page visibility, option enablement).
package com.fenreren.bravetor.workbench.std.launch.ext.expr;

import java.util.Map;

/**
 * Evaluated against the launch configuration: a map from property names to text values, holding the values of
 * the options and the properties of the launch script.
 */
public interface Expression {

	/**
	 * @return a Boolean, a String, or null for a property that is not set.
	 */
	Object evaluate(Map<String, String> configuration);
}
