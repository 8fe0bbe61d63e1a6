/*
 * Gathers text in a StringBuilder through append calls that return this, so calls can be chained.
 * appendPointer writes a fixed eight-digit uppercase hex offset, not a decimal number. toSymbol
 * and toString each copy the current text and leave the builder as it is, so appending can go on
 * afterwards.
 */
package LANVETO.core;

public class TextBuilder {
	StringBuilder builder = new StringBuilder();

	/**
	 * Maps 0-9 to digits and 10-35 to uppercase letters. Anything else becomes '?'. appendPointer
	 * passes only 0-15.
	 */
	private static char hexDigit(int x) {
		if (x >= 0 && x <= 9)
			return (char) (x + '0');
		if (x >= 10 && x <= 35)
			return (char) ((x - 10) + 'A');
		return '?';
	}

	public TextBuilder appendChar(final char x) {
		builder.append(x);
		return this;
	}

	public TextBuilder appendShort(final short x) {
		builder.append(x);
		return this;
	}

	public TextBuilder appendBoolean(final boolean boolean1) {
		builder.append(boolean1);
		return this;
	}

	public TextBuilder appendInt(int x) {
		builder.append(x);
		return this;
	}

	public TextBuilder appendLong(long x) {
		builder.append(x);
		return this;
	}

	public TextBuilder appendByte(byte b) {
		builder.append(b);
		return this;
	}

	public TextBuilder appendChars(char[] c) {
		builder.append(c);
		return this;
	}

	public TextBuilder appendSymbol(final Symbol s) {
		// A null symbol appends the four letters null.
		builder.append(s == null ? "null" : s.text);
		return this;
	}

	/**
	 * Writes every nibble, high first, so offset 255 gives 000000FF and a null pointer gives
	 * 00000000. The top shift uses >>> so a negative offset still yields 0-15.
	 */
	public final TextBuilder appendPointer(Pointer p) {
		int x = (p == null ? Pointer.NULL_OFFSET : p.getOffset());
		appendChar(hexDigit(x >>> 28));
		appendChar(hexDigit((x >>> 24) & 0xf));
		appendChar(hexDigit((x >>> 20) & 0xf));
		appendChar(hexDigit((x >>> 16) & 0xf));
		appendChar(hexDigit((x >>> 12) & 0xf));
		appendChar(hexDigit((x >>> 8) & 0xf));
		appendChar(hexDigit((x >>> 4) & 0xf));
		appendChar(hexDigit((x & 0xf)));
		return this;
	}

	/*
	 * convert to symbol
	 */
	public Symbol toSymbol() {
		return new Symbol(builder.toString());
	}

	@Override
	public String toString() {
		return builder.toString();
	}
}
