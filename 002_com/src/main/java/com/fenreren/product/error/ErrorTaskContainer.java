package com.fenreren.product.error;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.tools.ant.BuildException;

/**
 * Nested Ant element of a product task: the errors the run is expected to report. The collected
 * errors are printed, then each one must match one expected description and each description one
 * error, else the build fails.
 */
public class ErrorTaskContainer {

	private boolean omitWarnings;
	private final List<ErrorDescription> expected = new ArrayList<>();

	/**
	 * Warnings are left out of the comparison when set.
	 */
	public void setOmitWarnings(boolean omitWarnings) {
		this.omitWarnings = omitWarnings;
	}

	public void addConfiguredErrorDescription(ErrorDescription description) {
		expected.add(description);
	}

	public void outputError(ErrorCollector handler) {
		List<ReportableError> reported = new ArrayList<>();
		for (int i = 0; i <= handler.lastIndex; i++) {
			ReportableError err = handler.errors[i];
			if (!(omitWarnings && err.isWarning()))
				reported.add(err);
		}
		handler.printAll();

		List<ErrorDescription> missing = new ArrayList<>(expected);
		List<ReportableError> unexpected = new ArrayList<>();
		for (ReportableError err : reported) {
			ErrorDescription found = null;
			for (ErrorDescription d : missing) {
				if (matches(d, err)) {
					found = d;
					break;
				}
			}
			if (found == null)
				unexpected.add(err);
			else
				missing.remove(found);
		}
		if (missing.isEmpty() && unexpected.isEmpty())
			return;

		StringBuilder b = new StringBuilder("Reported errors differ from the expected ones");
		for (ErrorDescription d : missing)
			b.append("\n  expected but not reported: ").append(d.category).append(", ").append(d.kind)
					.append(", ").append(d.matchMessage);
		for (ReportableError err : unexpected)
			b.append("\n  reported but not expected: ").append(err.getLabel()).append(' ').append(err.render());
		throw new BuildException(b.toString());
	}

	/**
	 * Same kind and warning status; the category, when given, is the error's ("undefined" for an
	 * error without one); the message pattern, when given, is found in the rendered message, each
	 * \# in it standing for any argument text.
	 */
	static boolean matches(ErrorDescription d, ReportableError err) {
		if (d.kind != err.kind || d.warning != err.isWarning())
			return false;
		if (d.category != null) {
			String cat = err.getCategory();
			if (!d.category.equals(cat == null ? "undefined" : cat))
				return false;
		}
		String pattern = d.matchMessage;
		return pattern == null || toRegex(pattern).matcher(err.render()).find();
	}

	private static Pattern toRegex(String pattern) {
		StringBuilder regex = new StringBuilder();
		String[] parts = pattern.split("\\\\[0-9]", -1);
		for (int i = 0; i < parts.length; i++) {
			if (i > 0)
				regex.append(".*?");
			regex.append(Pattern.quote(parts[i]));
		}
		return Pattern.compile(regex.toString());
	}
}
