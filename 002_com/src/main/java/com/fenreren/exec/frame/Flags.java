/*
 * Shared constants: 4-byte slots, invalid index -2, first index 0, step 1, default flags 0.
 */
package com.fenreren.exec.frame;

public  interface Flags
{
    public static final int slotSize = 4;
    public static final int invalidIndex = -2;
    public static final int firstIndex = 0;
    public static final int stepSize = 1;
    public static final int defaultFlags = 0;
}
