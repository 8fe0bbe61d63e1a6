/*
 * An immutable value holding one symbol's name, numeric value and size, as built by
 * SymbolIterator.
 */
package com.fenreren.elf.reader.symbols;

public class Symbol {
    private final long value;
    private final String name;
    private final int size;

    public Symbol(String name, long value, int size) {
        this.name = name;
        this.value = value;
        this.size = size;
    }

    public long getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    public int getSize() {
        return size;
    }

}
