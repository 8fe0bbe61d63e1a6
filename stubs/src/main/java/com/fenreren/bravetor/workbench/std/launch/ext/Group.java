// Stand-in for the IDE workbench's group: children laid out in a grid of the given number of columns.
package com.fenreren.bravetor.workbench.std.launch.ext;

public class Group implements PageContent {

	private final PageContent[] children;
	private final int columns;

	public Group(PageContent[] children, int columns) {
		this.children = children;
		this.columns = columns;
	}

	public PageContent[] getChildren() {
		return this.children;
	}

	public int getColumns() {
		return this.columns;
	}
}
