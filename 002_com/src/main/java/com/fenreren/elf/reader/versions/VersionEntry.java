/*
 * An immutable triple. VersionIterator fills key with the entry's name string, value with its path
 * string, and index with the entry's first word.
 */
package com.fenreren.elf.reader.versions;

public class VersionEntry {
    private final long index;
    private final String key;
    private final String value;

    public VersionEntry(String key, String value, long index) {
        this.key = key;
        this.value = value;
        this.index = index;
    }



    public long getIndex() {
        return index;
    }



    public String getKey() {
        return key;
    }



    public String getValue() {
        return value;
    }

}
