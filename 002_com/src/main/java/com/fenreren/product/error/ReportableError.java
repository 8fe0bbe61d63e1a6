package com.fenreren.product.error;

import LANVETO.lang.annotation.Nullable;

/*
 *
 * Provides support for text formatting facility
 */
public abstract class ReportableError extends RuntimeException {

	/**
	 * Offset in this class local error mapping table.
	 */
	public int kind;
	/**
	 * A shared empty array, so render() works on errors that were given no arguments.
	 */
	private final static String[] EMPTY_ARGS = {};
	public String[] arguments = EMPTY_ARGS;

	public ReportableError() {
		super();
	}

	public String render() {
		return formatMessage(kind,arguments,messageTemplates());
	}

	public abstract String[] messageTemplates();

	public boolean isError() {
		return true;
	}

	public boolean isWarning() {
		return false;
	}

	public String getLabel() {
		final String cat = getCategory();
		// For example, category "X" on a warning gives "X WARNING"; with no category the label is
		// just "ERROR".
		return (cat==null?"":(cat + " ")) + (isWarning()?"WARNING":"ERROR");
	}

	protected @Nullable String getCategory() {
		return null;
	}

	/**
	 * -1 means no location, and describeLocation then prints only the source name.
	 */
	public int getStart() {
		// Start location in source
		return -1;
	}

	public int getEnd() {
		// End location in source
		return -1;
	}

	/**
	 * Formats a message template using arguments.
	 * @param errorCode defines which template should be used in errors array
	 * @param args format argument (see below)
	 * @param errors array of string describing errors with parameters of the form \#, by example:
	 * "The symbol \0 is unknown."
	 * 	\# where # stands for the argument number, starting from 0.
	 * @return formatted message
	 */
	public static String formatMessage(int errorCode, String[] args, String[] errors) {
		char[] template;
		try {
			// An errorCode outside the table yields "--error--" instead of throwing.
			template = errors[errorCode].toCharArray();
		} catch (ArrayIndexOutOfBoundsException e) {
			// template is not defined
			return "--error--";
		}
		char c;
		int newLength;
		char[] newTemplate = template;
		int length = template.length;
		for(int i=-1;++i < length;) {
			c = template[i];
			if(c=='\\') {
				// Substituting pattern in format string \#
				c = template[i+1];
				int argIndex;
				try {
					argIndex = Integer.parseInt((new String(new char[]{c})));
				} catch (NumberFormatException e) {
					// A non-digit maps to an index beyond any args array, so it prints "??".
					argIndex = 999999;
				}
				String argument;
				try {
					argument = args[argIndex];
				} catch (ArrayIndexOutOfBoundsException e) {
					argument = "??";
				}
				// Substituting argument
				char[] argChars = argument.toCharArray();
				// The two-character \# marker is replaced by the argument. For example, "Symbol \0
				// unknown" with {"ab"} keeps length 17 and becomes "Symbol ab unknown".
				newLength = length + argChars.length - 2;
				newTemplate = new char[newLength];
				// assert i<=newTemplate.length
				System.arraycopy(template, 0, newTemplate, 0, i);
				System.arraycopy(argChars, 0, newTemplate, i, argChars.length);
				System.arraycopy(template, i+2, newTemplate, i+argChars.length, newTemplate.length - i - argChars.length);
				template = newTemplate;
				length = newLength;
				// resume right after the substituted argument (the loop increments once more)
				i += argChars.length - 1;
			}
		}
		// Prefixes the template number, for example "[M3] - ...".
		String msg = "[M"+errorCode+"] - " + new String(newTemplate);
		return msg;
	}

}
