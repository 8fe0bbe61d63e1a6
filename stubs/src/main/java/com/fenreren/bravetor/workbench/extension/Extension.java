// Stand-in for the IDE workbench's extension contract: the registered entry that contributes launch pages.
package com.fenreren.bravetor.workbench.extension;

/**
 * The workbench finds launch pages only through extensions: it builds each registered extension class with its
 * no-argument constructor and asks it for its pages.
 */
public interface Extension {

	Page[] getPages();
}
