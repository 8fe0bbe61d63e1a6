/*
 * Numeric codes for value types plus their storage sizes in bytes. The CODE constants repeat TYPE
 * values, so BOOLEAN_CODE equals BOOLEAN_TYPE (4). References count as 4 bytes; long and double
 * count as 8.
 */
package com.bravetor.soar.descriptor;

public interface ValueTypes {
    byte NO_TYPE = -1;
    byte OBJECT_TYPE = 3;
    byte BOOLEAN_TYPE = 4;
    byte CHAR_TYPE = 5;
    byte FLOAT_TYPE = 6;
    byte DOUBLE_TYPE = 7;
    byte BYTE_TYPE = 8;
    byte SHORT_TYPE = 9;
    byte INT_TYPE = 10;
    byte LONG_TYPE = 11;
    byte VOID_TYPE = 12;

    byte BOOLEAN_CODE = 4;
    byte LONG_CODE = 11;
    byte VOID_CODE = VOID_TYPE;

    int BYTE_SIZE = 1;
    int SHORT_SIZE = 2;
    int CHAR_SIZE = 2;
    int INT_SIZE = 4;
    int FLOAT_SIZE = 4;
    int REFERENCE_SIZE = 4;
    int LONG_SIZE = 8;
    int DOUBLE_SIZE = 8;
}
