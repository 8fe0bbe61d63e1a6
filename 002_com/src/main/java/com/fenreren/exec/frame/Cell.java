/*
 * Subclass of the heap Cell whose four constructors pass an offset, as char or int and with or
 * without a MemoryBuffer, straight to the parent; SIZE is 8.
 */
package com.fenreren.exec.frame;

import LANVETO.core.MemoryBuffer;

public  class Cell extends ist.microjvm.heap.Cell
{
    public static final int SIZE                 = 8;

    public Cell(char offset)
    {
        super(offset);
    }

    public Cell(int offset)
    {
        super(offset);
    }

    public Cell(MemoryBuffer memBuf, char offset)
    {
        super(memBuf,offset);
    }

    public Cell(MemoryBuffer memBuf, int offset)
    {
        super(memBuf,offset);
    }
}
