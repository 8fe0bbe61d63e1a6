/*
 * Loads each Extension class named on the command line and collects its pages. Then it finalizes
 * all of them with one resolver and prints each page's tree. Every visibility and enable condition
 * is evaluated twice: against an empty property map and against a filled one. Browse options and
 * options with a validator are also run on three sample values, and the verdict of each is
 * printed.
 */
package com.bravetor.examples;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.fenreren.bravetor.workbench.extension.Extension;
import com.fenreren.bravetor.workbench.extension.Page;
import com.fenreren.bravetor.workbench.extension.PagesResolver;
import com.fenreren.bravetor.workbench.std.launch.ext.BrowseOption;
import com.fenreren.bravetor.workbench.std.launch.ext.Description;
import com.fenreren.bravetor.workbench.std.launch.ext.Group;
import com.fenreren.bravetor.workbench.std.launch.ext.LabelGroup;
import com.fenreren.bravetor.workbench.std.launch.ext.LabelOption;
import com.fenreren.bravetor.workbench.std.launch.ext.Option;
import com.fenreren.bravetor.workbench.std.launch.ext.PageContent;
import com.fenreren.bravetor.workbench.std.launch.ext.expr.Expression;

/**
 * Does the workbench's part for the IDE launch pages: builds the extensions named on the command line, prints
 * each page's tree, evaluates visibility and enablement against an empty launch configuration (initial values)
 * and against one set here, and shows each checked option's verdict on good and bad values.
 */
public class LaunchPages {

	/**
	 * Empty, so an expression sees no property set, which stands for a launch configuration still
	 * at its initial values.
	 */
	private static final Map<String, String> INITIAL = new LinkedHashMap<>();
	/**
	 * Filled in main before anything is evaluated; insertion order keeps the printed map stable.
	 */
	private static final Map<String, String> CONFIGURED = new LinkedHashMap<>();
	/**
	 * Path of a temporary file that exists for the whole run, the value a browse option should
	 * accept.
	 */
	private static String existingFile;

	public static void main(String[] args) throws Exception {
		CONFIGURED.put("local.deployment", "true");
		CONFIGURED.put("default", "true");
		CONFIGURED.put("application.file.url", "true");
		CONFIGURED.put("feature.deploy.enable", "true");
		CONFIGURED.put("com.bravetor.soar.kernel.featureportabilitycontrol.enabled", "true");
		// Created for real so a browse check has an existing path; deleteOnExit removes it when
		// the JVM ends.
		File file = File.createTempFile("launch", ".kdat");
		file.deleteOnExit();
		existingFile = file.getPath();
		System.out.println("configured: " + CONFIGURED);

		List<Page> pages = new ArrayList<>();
		for (String name : args) {
			// Each argument must be a fully qualified Extension class with a no-argument
			// constructor; otherwise reflection or the cast throws and main stops.
			Extension extension = (Extension) Class.forName(name).getDeclaredConstructor().newInstance();
			for (Page page : extension.getPages()) {
				System.out.println("extension " + name + " gives " + page.getClass().getName());
				pages.add(page);
			}
		}
		// Every page is finalized with the one shared resolver before the first page is printed.
		PagesResolver resolver = new PagesResolver();
		for (Page page : pages) {
			page.finalize(resolver);
		}
		for (Page page : pages) {
			System.out.println();
			System.out.println("page \"" + page.getName() + "\"  parent: " + page.getParent());
			Description description = page.getDescription();
			if (description != null) {
				System.out.println("  description: " + description.getText());
			}
			System.out.println("  visible: " + conditions(page.getVisibility()));
			print(page.getContent(), "  ");
		}
	}

	/**
	 * A null expression means no condition, shown as "always"; otherwise it prints both results,
	 * e.g. "initial false, configured true".
	 */
	private static String conditions(Expression expression) {
		if (expression == null) {
			return "always";
		}
		return "initial " + expression.evaluate(INITIAL) + ", configured " + expression.evaluate(CONFIGURED);
	}

	/**
	 * Walks the content tree depth first, indenting each level by two more spaces. Any content
	 * that is neither a Group nor a LabelOption is cast to Option.
	 */
	private static void print(PageContent content, String indent) throws IOException {
		if (content instanceof Group) {
			Group group = (Group) content;
			String label = group instanceof LabelGroup ? " \"" + ((LabelGroup) group).getLabel() + "\"" : "";
			System.out.println(indent + group.getClass().getSimpleName() + label + ", " + group.getColumns()
					+ " column(s)");
			for (PageContent child : group.getChildren()) {
				print(child, indent + "  ");
			}
		} else if (content instanceof LabelOption) {
			System.out.println(indent + "Label \"" + ((LabelOption) content).getText() + "\"");
		} else {
			Option option = (Option) content;
			System.out.println(indent + option.getClass().getSimpleName() + " \"" + option.getLabel().getText()
					+ "\"  " + option.getProperty() + " = \"" + option.getInitialValue() + "\""
					+ (option.getEnableCondition() == null ? "" : "  enabled: " + conditions(option.getEnableCondition())));
			// A browse option is given the existing temp file, an empty string and a name expected
			// not to exist. Other options are checked only if they have a validator.
			if (option instanceof BrowseOption) {
				checks(option, indent, existingFile, "", "missing.file");
			} else if (option.getOptionValidator() != null) {
				checks(option, indent, "4000", "", "40a0");
			}
		}
	}

	/**
	 * validate returns null for an accepted value and a message otherwise. The output is one line,
	 * e.g. check  "4000": ok  "": followed by the message. The temp path is printed as <existing
	 * file>.
	 */
	private static void checks(Option option, String indent, String... values) {
		StringBuilder line = new StringBuilder(indent + "  check");
		for (String value : values) {
			String verdict = option.validate(value);
			line.append("  \"").append(value.equals(existingFile) ? "<existing file>" : value).append("\": ")
					.append(verdict == null ? "ok" : verdict);
		}
		System.out.println(line);
	}
}
