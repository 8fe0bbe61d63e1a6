package com.fenreren.A.B.A.A;

/**
 * An attribute of an abbreviation declaration.
 */
public class b {
}
