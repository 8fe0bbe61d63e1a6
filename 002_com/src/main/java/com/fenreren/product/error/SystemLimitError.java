/*
 * Builds an error whose message is chosen by fluent setters. Each setter sets kind to a slot in
 * MESSAGES, replaces the arguments and returns this, so a call can be chained right after
 * construction and the result thrown or reported.
 */
package com.fenreren.product.error;

public class SystemLimitError extends ReportableError {

	/**
	 * Slots 0 to 3 hold templates, and \0 in a template is replaced by the first argument when the
	 * error is rendered.
	 */
	public static String[] MESSAGES = new String[5];
	static {
		MESSAGES[0] = "Internal limits reached (\\0).";
		MESSAGES[1] = "Unsupported feature (\\0).";
		MESSAGES[2] = "OutOfMemory error. Try to increase heap space using JVM option '-Xmx' (e.g. '-Xmx4096M')";
		MESSAGES[3] = "StackOverflow error. Try to increase stack space using JVM option '-Xss' (e.g. '-Xss2048M')";

	}
	public final static int NONE = -1;
	private final static int INTERNAL_LIMIT = 0;
	private final static int UNSUPPORTED = 1;
	private final static int OUT_OF_MEMORY = 2;
	private final static int STACK_OVERFLOW = 3;
	private final static int EXTRA = 5;

	public SystemLimitError() {
		super();
	}

	public SystemLimitError withLimit(int err) {
		kind = INTERNAL_LIMIT;
		// The limit is passed as text, so withLimit(64) renders as "[M0] - Internal limits reached
		// (64).".
		arguments = new String[] {String.valueOf(err)};
		return this;
	}

	public SystemLimitError outOfMemory() {
		kind = OUT_OF_MEMORY;
		arguments = new String[] {};
		return this;
	}

	public SystemLimitError stackOverflow() {
		kind = STACK_OVERFLOW;
		arguments = new String[] {};
		return this;
	}


	public SystemLimitError unsupported(String feature) {
		kind = UNSUPPORTED;
		arguments = new String[] {feature};
		return this;
	}


	@Override
	public String[] messageTemplates() {
		return MESSAGES;
	}

}
