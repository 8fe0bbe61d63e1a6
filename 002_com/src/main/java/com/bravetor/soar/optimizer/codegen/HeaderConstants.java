/*
 * Groups shared integer tags and codes with the pair of symbol names that bracket the header types
 * region. The numbers are plain constants whose meaning is not defined here.
 */
package com.bravetor.soar.optimizer.codegen;

public interface HeaderConstants {
    public static final int tagZero = 0;
    public static final int tagOne = 1;
    public static final int tagThree = 3;
    public static final int tagFour = 4;
    public static final int tagFive = 5;
    public static final int codeA = 100;
    public static final int codeB = 105;
    public static final int codeC = 106;
    public static final int codeD = 107;
    public static final int codeE = 108;
    public static final int codeF = 109;
    public static final int codeG = 110;
    public static final int codeH = 111;
    public static final int codeI = 112;
    public static final String headerTypesStart = "_java_header_types_start";
    public static final String headerTypesEnd = "_java_header_types_end";
}
