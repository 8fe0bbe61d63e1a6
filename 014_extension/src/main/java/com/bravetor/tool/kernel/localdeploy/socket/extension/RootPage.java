/*
 * Defines a launch configuration tab for local deployment. getContent wraps one labeled two-column
 * group, holding host, port, timeout and storage options with defaults, in a one-column group.
 * Each option's value is kept under a fixed key such as board.server.port. The tab has no parent
 * and no description. It is shown according to getVisibility, a binary expression built from the
 * script configuration local.deployment and the constant "true".
 */
package com.bravetor.tool.kernel.localdeploy.socket.extension;

import com.fenreren.bravetor.workbench.extension.Page;
import com.fenreren.bravetor.workbench.extension.PagesResolver;
import com.fenreren.bravetor.workbench.std.launch.ext.CheckBoxOption;
import com.fenreren.bravetor.workbench.std.launch.ext.Description;
import com.fenreren.bravetor.workbench.std.launch.ext.Group;
import com.fenreren.bravetor.workbench.std.launch.ext.LabelGroup;
import com.fenreren.bravetor.workbench.std.launch.ext.LabelOption;
import com.fenreren.bravetor.workbench.std.launch.ext.PageContent;
import com.fenreren.bravetor.workbench.std.launch.ext.StringLabel;
import com.fenreren.bravetor.workbench.std.launch.ext.TextFieldOption;
import com.fenreren.bravetor.workbench.std.launch.ext.expr.BinaryExpression;
import com.fenreren.bravetor.workbench.std.launch.ext.expr.Expression;
import com.fenreren.bravetor.workbench.std.launch.ext.expr.ScriptConfiguration;
import com.fenreren.bravetor.workbench.std.launch.ext.expr.StringConstant;
import com.fenreren.bravetor.workbench.std.launch.ext.validator.UIntOptionValidator;

/**
 * Local deployment tab in the Launch configuration.
 */
@SuppressWarnings("javadoc")
public class RootPage implements Page {

	/** Launch tab options */
	private static String BOARD_SERVER_HOST = "board.server.host"; //$NON-NLS-1$
	private static String BOARD_SERVER_PORT = "board.server.port"; //$NON-NLS-1$
	private static String BOARD_TIMEOUT = "board.timeout"; //$NON-NLS-1$
	private static String USE_STORAGE = "use.storage"; //$NON-NLS-1$

	public RootPage() {
		// nothing
	}

	@Override
	public String getParent() {
		return null;
	}

	@Override
	public String getName() {
		return Messages.BOARD;
	}

	@Override
	public Description getDescription() {
		return null;
	}

	@Override
	public PageContent getContent() {
		PageContent[] contents;
		contents = new PageContent[] { getStoreGroup() };
		return new Group(contents, 1);
	}

	private PageContent getStoreGroup() {
		LabelOption hostnameLabel;
		TextFieldOption hostname;
		LabelOption portLabel;
		TextFieldOption port;
		LabelOption timeoutLabel;
		TextFieldOption timeout;
		LabelOption storageLabel;
		CheckBoxOption storage;

		// "Host: [________]"
		hostnameLabel = new LabelOption(Messages.BOARD_HOST);
		// The field's own label is empty because the LabelOption just before it supplies the
		// visible text.
		hostname = new TextFieldOption(new StringLabel(""), BOARD_SERVER_HOST);
		hostname.setInitialValue("localhost"); //$NON-NLS-1$

		// "Port: [________]"
		portLabel = new LabelOption(Messages.BOARD_PORT);
		port = new TextFieldOption(new StringLabel(""), BOARD_SERVER_PORT);
		// Port and timeout values must pass an unsigned-integer validator, which is given the
		// field's label.
		port.setOptionValidator(new UIntOptionValidator(Messages.BOARD_PORT));
		port.setInitialValue("4000");

		// "Timeout: [________]"
		timeoutLabel = new LabelOption(Messages.BOARD_TIMEOUT);
		timeout = new TextFieldOption(new StringLabel(""), BOARD_TIMEOUT);
		timeout.setOptionValidator(new UIntOptionValidator(Messages.BOARD_TIMEOUT));
		timeout.setInitialValue("60000");

		// "[x] Use storage"
		storageLabel = new LabelOption(Messages.USE_STORAGE);
		storage = new CheckBoxOption(new StringLabel(""), USE_STORAGE);
		// The storage check box starts checked.
		storage.setInitialValue(true);

		// Labels and their fields alternate, so with two columns each label shares a row with its
		// field, matching the layout comments above.
		final PageContent[] pageContents = { hostnameLabel, hostname, portLabel, port, timeoutLabel, timeout,
		storageLabel, storage };

		return new LabelGroup(Messages.BOARD, pageContents, 2);
	}

	/**
	 * Has a parameter, so it does not override Object.finalize. It adds nothing once the pages are
	 * resolved.
	 */
	@Override
	public void finalize(PagesResolver resolver) {
	}

	@Override
	public Expression getVisibility() {
		return new BinaryExpression(1, new ScriptConfiguration("local.deployment"), //$NON-NLS-1$
		new StringConstant("true")); //$NON-NLS-1$
	}
}
