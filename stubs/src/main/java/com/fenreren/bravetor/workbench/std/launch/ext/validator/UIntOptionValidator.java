// Stand-in for the IDE workbench's validator of an unsigned integer field.
package com.fenreren.bravetor.workbench.std.launch.ext.validator;

public class UIntOptionValidator implements OptionValidator {

	private final String name;

	/**
	 * @param name
	 *            the name of the field, used in the error message.
	 */
	public UIntOptionValidator(String name) {
		this.name = name;
	}

	@Override
	public String validate(String value) {
		if (value.matches("[0-9]+")) {
			try {
				Integer.parseUnsignedInt(value);
				return null;
			} catch (NumberFormatException e) {
				// too large: falls through
			}
		}
		return this.name + ": \"" + value + "\" is not an unsigned integer";
	}
}
