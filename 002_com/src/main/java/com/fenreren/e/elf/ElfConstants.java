/*
 * Declares named int constants whose names state their own values: 1, 2, 4 through 13, and 100
 * through 112. As interface fields they are implicitly public, static and final, so any
 * implementing class sees them unqualified.
 */
package com.fenreren.e.elf;

public interface ElfConstants {

	public static final int VALUE_1 = 1;
	public static final int VALUE_2 = 2;
	public static final int VALUE_4 = 4;
	
	public static final int VALUE_5 = 5;
	public static final int VALUE_6 = 6;
	public static final int VALUE_7 = 7; 
	
	public static final int VALUE_8 = 8;
	public static final int VALUE_9 = 9;
	public static final int VALUE_10 = 10;
	public static final int VALUE_11 = 11;
	public static final int VALUE_12 = 12;
	public static final int VALUE_13 = 13;
	
	/**
	 * The hundred-series runs consecutively from 100 to 112 with no gaps.
	 */
	public static final int VALUE_100 = 100;
	public static final int VALUE_101 = 101;
	public static final int VALUE_102 = 102;
	public static final int VALUE_103 = 103;
	public static final int VALUE_104 = 104;
	public static final int VALUE_105 = 105;
	public static final int VALUE_106 = 106;
	public static final int VALUE_107 = 107;
	public static final int VALUE_108 = 108;
	public static final int VALUE_109 = 109;
	public static final int VALUE_110 = 110;
	public static final int VALUE_111 = 111;
	public static final int VALUE_112 = 112;
}
