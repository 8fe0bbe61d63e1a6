// Stand-in for the IDE workbench's text-only cell of a page (a caption placed before its control).
package com.fenreren.bravetor.workbench.std.launch.ext;

public class LabelOption implements PageContent {

	private final String text;

	public LabelOption(String text) {
		this.text = text;
	}

	public String getText() {
		return this.text;
	}
}
