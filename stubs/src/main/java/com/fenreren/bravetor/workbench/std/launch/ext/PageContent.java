// Stand-in for the IDE workbench's element of a launch page's content tree (group, label or option).
package com.fenreren.bravetor.workbench.std.launch.ext;

public interface PageContent {
}
