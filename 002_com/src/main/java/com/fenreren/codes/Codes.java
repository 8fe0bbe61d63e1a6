/*
 * Integer attribute constants, mostly in code and reference pairs. Several values repeat:
 * ATTR0_REF and ATTR4_REF are both 192, and ATTR7_CODE equals ATTR9_CODE.
 */
package com.fenreren.codes;

public interface Codes {
    static final int ATTR0_CODE = 6;
    
    static final int ATTR0_REF = 192;
    
    static final int ATTR1_CODE = 0;
    
    static final int ATTR1_REF = 64;
    
    static final int ATTR4_CODE = 128;
    
    static final int ATTR4_REF = 192;
    
    static final int ATTR6_CODE = 3;
    
    static final int ATTR7_CODE = 8;
    
    static final int ATTR8_CODE = 0;
    
    static final int ATTR9_CODE = 8;
    
    static final int ATTR10_CODE = 0;
    
    static final int ATTR11_CODE = 7;
}
