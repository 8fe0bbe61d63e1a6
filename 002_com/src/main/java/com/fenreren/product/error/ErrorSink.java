package com.fenreren.product.error;

/**
 * Interface describing an error destination for reportable issues (exceptions, errors, warnings...)
 */
public interface ErrorSink {

	/**
	 * src is the text that the error's start and end offsets index into; name labels it in printed
	 * reports.
	 */
	void add(char src[], String name, ReportableError err);
	void add(ReportableError err);
	boolean printAll();
	boolean hasErrors();
}
