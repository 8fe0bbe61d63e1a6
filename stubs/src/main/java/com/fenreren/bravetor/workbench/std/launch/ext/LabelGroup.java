// Stand-in for the IDE workbench's group drawn in a frame with a title.
package com.fenreren.bravetor.workbench.std.launch.ext;

public class LabelGroup extends Group {

	private final String label;

	public LabelGroup(String label, PageContent[] children, int columns) {
		super(children, columns);
		this.label = label;
	}

	public String getLabel() {
		return this.label;
	}
}
