/*
 * Two separate byte code sets, each starting with 0 for none. Their values overlap, so a value has
 * meaning only when its set is known.
 */
package com.bravetor.soar.descriptor;

public interface ModeConstants {

    byte FIRST_KIND_NONE = 0x00;

    byte FIRST_KIND_ONE = 0x01;
    byte FIRST_KIND_TWO = 0x02;
    byte FIRST_KIND_THREE = 0x03;
    byte FIRST_KIND_FOUR = 0x04;
    byte FIRST_KIND_FIVE = 0x05;
    byte SECOND_KIND_NONE = 0x00;
    byte SECOND_KIND_ONE = 0x01;
    byte SECOND_KIND_TWO = 0x02;
    byte SECOND_KIND_THREE = 0x03;
}
