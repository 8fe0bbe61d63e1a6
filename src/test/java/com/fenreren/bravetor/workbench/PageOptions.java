/*
 * Walks a page's content depth-first: groups are descended into, options are collected and
 * anything else is skipped.
 */
package com.fenreren.bravetor.workbench;

import java.util.LinkedHashMap;
import java.util.Map;

import com.fenreren.bravetor.workbench.extension.Page;
import com.fenreren.bravetor.workbench.std.launch.ext.Group;
import com.fenreren.bravetor.workbench.std.launch.ext.Option;
import com.fenreren.bravetor.workbench.std.launch.ext.PageContent;

/** Test helper: the options of a page's content tree, by property, in page order. */
public class PageOptions {

	public static Map<String, Option> of(Page page) {
		// LinkedHashMap keeps first-insertion order, which the tests compare as lists.
		Map<String, Option> options = new LinkedHashMap<>();
		collect(page.getContent(), options);
		return options;
	}

	private static void collect(PageContent content, Map<String, Option> options) {
		if (content instanceof Group) {
			for (PageContent child : ((Group) content).getChildren()) {
				collect(child, options);
			}
		} else if (content instanceof Option) {
			// A repeated property replaces the earlier option but keeps the earlier place in the
			// map.
			options.put(((Option) content).getProperty(), (Option) content);
		}
	}
}
