package com.fenreren.A.B.A.B;

/**
 * The address ranges of one compilation unit, in .debug_aranges.
 */
public class b {
}
