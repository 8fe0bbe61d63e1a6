package com.bravetor.symbol;

import LANVETO.lang.annotation.Nullable;

/**
 * Define a interface between a Table with symbol and these symbols.
 *
 */
public interface SymbolConverter<SymbolType> {

	/**
	 * Add a byte array symbol using the given bytes
	 *
	 * @param bytes
	 *            : bytes of a new symbol
	 * @return the added symbol
	 *
	 */
	public SymbolType addSymbol(byte[] bytes);

	/**
	 * Return a symbol based on the given byte array
	 *
	 * @param symbol
	 *            : bytes used for search the symbol
	 * @param create
	 *            : true to create the symbol if it is not found
	 *
	 * @return the related symbol
	 */
	public @Nullable SymbolType findSymbol(byte[] symbol, boolean create);

	/**
	 * Add a byte array symbol using the given string part
	 *
	 * @param string
	 *            : the symbol source
	 * @param start
	 *            : the index of the first byte of the symbol in the string
	 * @param end
	 *            : the index of the last byte of the symbol in the string+1
	 * @return the added symbol
	 *
	 */
	public SymbolType addSymbol(byte[] string, int start, int end);

	/**
	 * Return a symbol based on the given byte array
	 *
	 * @param string
	 *            : string used for build the symbol
	 * @param start
	 *            : the index of the first byte of the symbol in the string
	 * @param end
	 *            : the index of the last byte of the symbol in the string+1
	 * @param create
	 *            : true to create the symbol if it is not found
	 *
	 * @return the related symbol
	 */
	public @Nullable SymbolType findSymbol(byte[] string, int start, int end, boolean create);

	/**
	 * Add a symbol using the given string
	 *
	 * @param string
	 *            : the symbol source
	 * @return the added symbol
	 *
	 */
	public SymbolType addSymbol(char[] string);

	/**
	 * Return a symbol based on the given string
	 *
	 * @param string
	 *            : string used for build the symbol
	 * @param create
	 *            : true to create the symbol if it is not found
	 *
	 * @return the related symbol
	 */
	public @Nullable SymbolType findSymbol(char[] string, boolean create);

	/**
	 * Add a symbol using the given string part
	 *
	 * @param string
	 *            : the symbol source
	 * @param start
	 *            : the index of the first character of the symbol in the string
	 * @param end
	 *            : the index of the last character of the symbol in the string+1
	 * @return the added symbol
	 *
	 */
	public SymbolType addSymbol(char[] string, int start, int end);

	/**
	 * Return a symbol based on the given string part
	 *
	 * @param string
	 *            : string used for search the symbol
	 * @param start
	 *            : the index of the first character of the symbol in the string
	 * @param end
	 *            : the index of the last character of the symbol in the string+1
	 * @param create
	 *            : true to create the symbol if it is not found
	 *
	 * @return the related symbol
	 */
	public @Nullable SymbolType findSymbol(char[] string, int start, int end, boolean create);

	/**
	 * Return the byte array description of a Symbol
	 *
	 * @param symbol
	 *            : the given to be translated
	 *
	 * @return the byte array equivalent of the symbol
	 */
	public byte[] toBytes(SymbolType symbol);

	/**
	 * Return the char array description of a Symbol
	 *
	 * @param symbol
	 *            : the given to be translated
	 *
	 * @return the char array equivalent of the symbol
	 */
	public char[] toChars(SymbolType symbol);
}
