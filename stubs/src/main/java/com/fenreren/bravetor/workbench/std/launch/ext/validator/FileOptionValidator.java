// Stand-in for the IDE workbench's validator of a file or directory path.
package com.fenreren.bravetor.workbench.std.launch.ext.validator;

import java.io.File;

public class FileOptionValidator implements OptionValidator {

	private final String errorMessage;
	private final boolean mustExist;
	private final boolean directory;

	/**
	 * @param errorMessage
	 *            the message shown when the path is refused.
	 * @param mustExist
	 *            whether the path must name an existing file or directory.
	 * @param directory
	 *            whether the path names a directory rather than a file.
	 */
	public FileOptionValidator(String errorMessage, boolean mustExist, boolean directory) {
		this.errorMessage = errorMessage;
		this.mustExist = mustExist;
		this.directory = directory;
	}

	@Override
	public String validate(String value) {
		if (!this.mustExist) {
			return null;
		}
		File file = new File(value);
		boolean found = this.directory ? file.isDirectory() : file.isFile();
		return found ? null : this.errorMessage;
	}
}
