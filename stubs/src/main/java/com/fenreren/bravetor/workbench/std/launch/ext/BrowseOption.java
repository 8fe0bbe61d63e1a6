// Stand-in for the IDE workbench's file path field with a browse button.
package com.fenreren.bravetor.workbench.std.launch.ext;

import java.io.File;

/**
 * The path must name an existing file; an empty path is accepted only after {@link #emptyFileIsValid(boolean)}
 * with true. The option's validator, if any, is asked first. The filters only narrow the browse dialog.
 */
public class BrowseOption extends Option {

	private final String browseLabel;
	private final String title;
	private final String[] filters;
	private boolean emptyFileIsValid;

	public BrowseOption(StringLabel label, String property, String browseLabel, String title, String[] filters) {
		super(label, property);
		this.browseLabel = browseLabel;
		this.title = title;
		this.filters = filters;
	}

	public void emptyFileIsValid(boolean valid) {
		this.emptyFileIsValid = valid;
	}

	public String getBrowseLabel() {
		return this.browseLabel;
	}

	public String getTitle() {
		return this.title;
	}

	public String[] getFilters() {
		return this.filters;
	}

	@Override
	public String getInitialValue() {
		return "";
	}

	@Override
	public String validate(String value) {
		if (value.isEmpty() && this.emptyFileIsValid) {
			return null;
		}
		String verdict = super.validate(value);
		if (verdict == null && value.isEmpty()) {
			verdict = getLabel().getText() + ": no file given";
		} else if (verdict == null && !new File(value).isFile()) {
			verdict = getLabel().getText() + ": no such file: " + value;
		}
		return verdict;
	}
}
