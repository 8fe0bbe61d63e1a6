// Stand-in for the IDE workbench's launch configuration page: a tab with its content and visibility.
package com.fenreren.bravetor.workbench.extension;

import com.fenreren.bravetor.workbench.std.launch.ext.Description;
import com.fenreren.bravetor.workbench.std.launch.ext.PageContent;
import com.fenreren.bravetor.workbench.std.launch.ext.expr.Expression;

/**
 * A page of the launch configuration dialog. The workbench asks each page for its parent (the class name of
 * another page, or null for a top-level page), its name, description and content, evaluates its visibility
 * against the launch configuration (null: always visible) and calls {@link #finalize(PagesResolver)} once all
 * pages are loaded.
 */
public interface Page {

	String getParent();

	String getName();

	Description getDescription();

	PageContent getContent();

	void finalize(PagesResolver resolver);

	Expression getVisibility();
}
