// Stand-in for the IDE workbench's description of a page or option (the help text shown beside it).
package com.fenreren.bravetor.workbench.std.launch.ext;

public interface Description {

	String getText();
}
