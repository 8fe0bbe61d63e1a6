package com.fenreren.kf.microjvm.extension;

import com.fenreren.bravetor.workbench.extension.Extension;
import com.fenreren.bravetor.workbench.extension.Page;

/**
 * Adds the kernel options page to the Application Launch Configuration dialogs.
 */
public class KernelExtension implements Extension {

	@Override
	public Page[] getPages() {
		return new Page[] { new KernelPage() };
	}
}
