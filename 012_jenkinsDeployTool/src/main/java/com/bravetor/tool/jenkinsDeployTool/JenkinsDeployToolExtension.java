package com.bravetor.tool.jenkinsDeployTool;

import com.fenreren.bravetor.workbench.extension.Extension;
import com.fenreren.bravetor.workbench.extension.Page;

/**
 * Adds the Jenkins deployment page to the Application Launch Configuration dialogs.
 */
public class JenkinsDeployToolExtension implements Extension {

	@Override
	public Page[] getPages() {
		return new Page[] { new JenkinsDeployToolPage() };
	}
}
