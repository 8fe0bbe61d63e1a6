package com.bravetor.tool.kernel.localdeploy.socket.extension;

import com.fenreren.bravetor.workbench.extension.Extension;
import com.fenreren.bravetor.workbench.extension.Page;

/**
 * Adds the local deployment page to the Application Launch Configuration dialogs.
 */
public class RootExtension implements Extension {

	public RootExtension() {
		// nothing
	}

	@Override
	public Page[] getPages() {
		// Builds a fresh RootPage on each call; this extension contributes only that page.
		return new Page[] { new RootPage() };
	}
}
