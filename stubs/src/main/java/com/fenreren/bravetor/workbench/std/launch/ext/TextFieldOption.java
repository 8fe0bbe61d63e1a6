// Stand-in for the IDE workbench's one-line text field option.
package com.fenreren.bravetor.workbench.std.launch.ext;

public class TextFieldOption extends Option {

	private String initialValue = "";

	public TextFieldOption(StringLabel label, String property) {
		super(label, property);
	}

	public void setInitialValue(String initialValue) {
		this.initialValue = initialValue;
	}

	@Override
	public String getInitialValue() {
		return this.initialValue;
	}
}
