// Stand-in for the IDE workbench's PagesResolver, handed to each page once all pages are loaded.
package com.fenreren.bravetor.workbench.extension;

/**
 * Handed to {@link Page#finalize(PagesResolver)}; the pages of the project resolve nothing through it.
 */
public class PagesResolver {
}
