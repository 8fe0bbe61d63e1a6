// Stand-in for the IDE workbench's fixed-text label of an option.
package com.fenreren.bravetor.workbench.std.launch.ext;

public class StringLabel {

	private final String text;

	public StringLabel(String text) {
		this.text = text;
	}

	public String getText() {
		return this.text;
	}
}
