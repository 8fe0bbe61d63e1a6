/*
 * Status codes, zero and then negative values, inherited by every type that extends this
 * interface, Interpreter among them. The numbering has gaps: -4, -6 through -11 and -15 have no
 * constant, so a constant's suffix does not predict its value.
 */
package com.fenreren.exec;

import LANVETO.core.Sized;

/**
 * Exception codes<BR/>
 */
public interface ExceptionCodes extends Sized {
    static final int EXCEPTION_0 = 0;
    
    static final int EXCEPTION_1 = -1;
    
    static final int EXCEPTION_2 = -2;
    
    static final int EXCEPTION_3 = -3;
    
    /**
     * The first gap: EXCEPTION_4 is -5, and EXCEPTION_5 then jumps to -12.
     */
    static final int EXCEPTION_4 = -5;
    
    static final int EXCEPTION_5 = -12;
    
    static final int EXCEPTION_6 = -13;
    
    static final int EXCEPTION_7 = -14;
    
    static final int EXCEPTION_8 = -16;
    
    static final int EXCEPTION_9 = -17;
    
    static final int EXCEPTION_10 = -18;
    
    static final int EXCEPTION_11 = -19;
    
    static final int EXCEPTION_12 = -20;
    
    static final int EXCEPTION_13 = -21;
    
    static final int EXCEPTION_14 = -22;
    
    static final int EXCEPTION_15 = -23;
    
    static final int EXCEPTION_16 = -24;
    
    static final int EXCEPTION_17 = -25;
    
    static final int EXCEPTION_18 = -26;
    
    static final int EXCEPTION_19 = -27;
}
