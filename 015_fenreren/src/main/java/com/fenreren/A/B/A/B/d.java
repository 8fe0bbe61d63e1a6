package com.fenreren.A.B.A.B;

/**
 * The line program of one compilation unit, in .debug_line.
 */
public class d {
}
