package com.bravetor.soar.descriptor;

/** A simple combination of a name and a value. */
public class NameValuePair {

    private final String name;
    private final String value;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    /**
     * Immutable pair. Neither argument is checked for null.
     */
    public NameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
