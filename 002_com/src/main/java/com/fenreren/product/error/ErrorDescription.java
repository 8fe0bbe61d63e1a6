package com.fenreren.product.error;

import LANVETO.lang.annotation.Nullable;

/*
 * Bean describing an error for the error collector
 */

public class ErrorDescription {
	@Nullable public String errorName;
	@Nullable public String category;
	/**
	 * Template number; it stays 0 until setKind is called.
	 */
	public int kind;
	@Nullable public String matchMessage;
	public boolean warning;
	/**
	 * Sets the message description template number
	 * @param id error template
	 */
	public void setKind(int id) {
		this.kind = id;
	}
	/**
	 * Sets the message description pattern. Any numeric group in the pattern
	 * should be represented using \#. Example: "cannot find field/method \2 in \1".
	 * Blank patterns are ignored.
	 * 
	 * @param msg message pattern
	 */
	public void setMatchMessage(String msg) {
		// Blank or whitespace-only input leaves the previous value unchanged; the same rule
		// applies to the other string setters.
		msg = msg.trim();
		if(!msg.isEmpty())
			this.matchMessage = msg;
	}
	/**
	 * Error category.
	 * @param name category name
	 */
	public void setCategory(String name) {
		name = name.trim();
		if(!name.isEmpty())
			this.category = name;
	}
	/**
	 * Error name.
	 * @param name name of the error descriptor document.
	 */
	public void setErrorName(String name) {
		name = name.trim();
		if(!name.isEmpty())
			this.errorName = name;
	}
	/**
	 * Set warning status of the error.
	 * @param warn whether the error is a warning
	 */
	public void setWarning(boolean warn) {
		this.warning = warn;
	}
}
