package com.bravetor.symbol;

/**
 * This extension of the {@link SymbolConverter} interface represents symbols as byte arrays.
 */
public interface ByteSymbolConverter extends SymbolConverter<byte[]> {

}
