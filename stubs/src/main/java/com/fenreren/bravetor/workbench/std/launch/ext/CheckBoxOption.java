// Stand-in for the IDE workbench's check box option, stored as "true" or "false".
package com.fenreren.bravetor.workbench.std.launch.ext;

public class CheckBoxOption extends Option {

	private boolean initialValue;

	public CheckBoxOption(StringLabel label, String property) {
		super(label, property);
	}

	public void setInitialValue(boolean initialValue) {
		this.initialValue = initialValue;
	}

	@Override
	public String getInitialValue() {
		return Boolean.toString(this.initialValue);
	}
}
