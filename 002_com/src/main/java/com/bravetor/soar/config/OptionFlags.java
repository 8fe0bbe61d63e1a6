/*
 * Three single-bit flag values (1, 2, 4) that can be combined with bitwise OR.
 */
package com.bravetor.soar.config;

public interface OptionFlags {
    int FLAG_ONE = 1;
    int FLAG_TWO = 2;
    int FLAG_THREE = 4;
}
