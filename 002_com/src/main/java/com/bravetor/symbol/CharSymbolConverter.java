package com.bravetor.symbol;

/**
 * This extension of the {@link SymbolConverter} interface defines additional methods for
 * {@code char[]} parameter.
 */
public interface CharSymbolConverter extends SymbolConverter<char[]> {

	/**
	 * Return a char array symbol corresponding to the given byte array symbol
	 * @param symbol
	 * @param start
	 * @param end
	 * @return the corresponding char array symbol
	 */
	public char[] decode(byte[] symbol, int start, int end);

}
