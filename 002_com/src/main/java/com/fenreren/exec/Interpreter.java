/*
 * Contract for an interpreter that runs codes against MemoryBuffer regions, reports its result,
 * status, count and position, and moves data between buffers. It also inherits the exception codes
 * and Sized.
 */
package com.fenreren.exec;

import LANVETO.core.MemoryBuffer;
import LANVETO.core.Placeholder;
import LANVETO.core.Sized;

/**
 * interface of interpreter.
 */
public interface Interpreter extends ExceptionCodes, Sized {
    /**
     * These equal the inherited EXCEPTION_1 (-1) and EXCEPTION_2 (-2), so a returned -1 or -2 does
     * not on its own show which set it came from.
     */
    static final int INTERPRETER_CODE_0 = -1;
    
    static final int INTERPRETER_CODE_1 = -2;

    void initialize();

    int execute(int code, MemoryBuffer buffer);

    int getResult();

    void execute();

    int getStatus();

    boolean accepts(MemoryBuffer buffer);

    int step(int code, MemoryBuffer buffer, boolean isFirst);

    boolean isHalted();

    int getCount();

    int apply(MemoryBuffer buffer, Placeholder first, Placeholder second);

    int apply(MemoryBuffer buffer, Placeholder placeholder);

    int compare(MemoryBuffer buffer, Placeholder first, Placeholder second);

    int getPosition();

    int transfer(MemoryBuffer command, MemoryBuffer execution, MemoryBuffer context);

    int transfer(MemoryBuffer argument, int fieldIndex, MemoryBuffer info);
}
