/*
 * Named integer constants whose values equal their numeric suffix, 1 through 20, usable
 * unqualified by implementing classes. Values 13 to 18 form a separate group declared after 19 and
 * 20.
 */
package com.bravetor.soar.optimizer.codegen2;

public interface OpcodeTypes {

	public static final int TYPE_1 = 1;
	public static final int TYPE_2 = 2;
	public static final int TYPE_3 = 3;
	public static final int TYPE_4 = 4;
	public static final int TYPE_5 = 5;
	public static final int TYPE_6 = 6;
	public static final int TYPE_7 = 7;
	public static final int TYPE_8 = 8;
	public static final int TYPE_9 = 9;
	public static final int TYPE_10 = 10;
	public static final int TYPE_11 = 11;
	public static final int TYPE_12 = 12;
	public static final int TYPE_19 = 19;
	public static final int TYPE_20 = 20;

	public static final int TYPE_13 = 13;
	public static final int TYPE_14 = 14;
	public static final int TYPE_15 = 15;
	public static final int TYPE_16 = 16;
	public static final int TYPE_17 = 17;
	public static final int TYPE_18 = 18;

}
