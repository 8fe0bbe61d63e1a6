// Stand-in for the IDE workbench's description whose text is shown as XHTML.
package com.fenreren.bravetor.workbench.std.launch.ext;

public class XHTMLDescription implements Description {

	private final String text;

	public XHTMLDescription(String text) {
		this.text = text;
	}

	@Override
	public String getText() {
		return this.text;
	}
}
