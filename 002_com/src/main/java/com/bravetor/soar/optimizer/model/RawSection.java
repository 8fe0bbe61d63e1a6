/*
 * Pairs a code byte array with a data byte array, both fixed at construction; EMPTY is a shared
 * zero-length array of sections.
 */
package com.bravetor.soar.optimizer.model;

public class RawSection {

    public RawSection(byte[] code, byte[] data) {
        this.data = data;
        this.code = code;
    }

    public static final RawSection[] EMPTY = new RawSection[0];

    public final byte[] code;
    public final byte[] data;
}
