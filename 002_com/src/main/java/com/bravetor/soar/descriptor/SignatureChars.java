package com.bravetor.soar.descriptor;

/**
 * Characters of JVM type descriptors, held as bytes so they compare directly with descriptor
 * bytes.
 */
public interface SignatureChars {
    /** Single char field type. */
    byte BOOLEAN_CHAR = 'Z';
    byte BYTE_CHAR = 'B';
    byte SHORT_CHAR = 'S';
    byte CHAR_CHAR = 'C';
    byte INT_CHAR = 'I';
    byte FLOAT_CHAR = 'F';
    byte LONG_CHAR = 'J';
    byte DOUBLE_CHAR = 'D';

    /** Void only exists as return type of a method. */
    byte VOID_CHAR = 'V';

    byte OBJECT_CHAR = 'L';
    byte END_CLASS_CHAR = ';';

    byte ARRAY_CHAR = '[';

    byte PACKAGE_SEP_CHAR = '/';
    byte PARAMS_START_CHAR = '(';
    byte PARAMS_END_CHAR = ')';
}
