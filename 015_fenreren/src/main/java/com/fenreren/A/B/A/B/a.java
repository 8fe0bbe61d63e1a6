package com.fenreren.A.B.A.B;

/**
 * The abbreviations of one compilation unit, in .debug_abbrev.
 */
public class a {
}
