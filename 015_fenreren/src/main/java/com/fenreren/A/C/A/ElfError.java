package com.fenreren.A.C.A;

import com.fenreren.product.error.e;

/**
 * The errors for ELF building.
 *
 */
public class ElfError extends e implements ElfErrorCodes {

	public boolean isWarning;

	/**
	 * There is no attached character information.
	 * @return -1.
	 */
	@Override
	public int startPosition() {
		return -1;
	}

	/**
	 * There is no attached character information.
	 * @return -1.
	 */
	@Override
	public int stopPosition() {
		return -1;
	}

	/**
	 * Return the array of messages.
	 * @return The array.
	 */
	@Override
	public String[] getMessages() {
		return ElfMessages.messages;
	}

	/**
	 * @return true, if this is not a warning.
	 */
	@Override
	public boolean isFatal() {
		// Fatal and warning are exclusive: exactly one of them holds.
		return !this.isWarning;
	}

	/**
	 * @return true, if this is a warning.
	 */
	@Override
	public boolean isWarning() {
		return this.isWarning;
	}

	/**
	 * @return <code>ELF ERROR</code> if this is not a warning.
	 * Else <code>ELF WARNING</code>.
	 */
	@Override
	public String outputName() {
		return "ELF " + (this.isWarning ? "WARNING" : "ERROR");
	}

	/**
	 * Null absolute symbol.
	 * @param name the symbol name
	 * @return the built error.
	 */
	public ElfError nullAbsoluteSymbol(char[] name) {
		// Only this builder sets isWarning and nothing resets it, so reusing this instance for
		// another error keeps it a warning.
		this.isWarning = true;
		this.kind = NullAbsoluteSymbol;
		// The name is the single part, filling the message's \0 placeholder.
		this.parts = new String[]{new String(name)};

		return this;
	}

	/**
	 * Symbol name is missing.
	 * @param name the symbol description
	 * @return the built error.
	 */
	public ElfError missingSymbolName(char[] name) {
		// Leaves isWarning unchanged, so a fresh instance yields a fatal error.
		this.kind = MissingSymbolName;
		this.parts = new String[]{new String(name)};

		return this;
	}
}
