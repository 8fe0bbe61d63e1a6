// Stand-in for the IDE workbench's check of an option's value.
package com.fenreren.bravetor.workbench.std.launch.ext.validator;

public interface OptionValidator {

	/**
	 * @return null if the value is accepted, else the error message to show.
	 */
	String validate(String value);
}
