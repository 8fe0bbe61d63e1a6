/*
 * Adds a SIZE of 8 to Cell; the four constructors only pass their arguments to Cell's matching
 * constructors.
 */
package ist.microjvm.layout;

import LANVETO.core.MemoryBuffer;
import ist.microjvm.heap.Cell;

public class MemoryView extends Cell  {
    public final static int SIZE = 8;

	public MemoryView(char offset) {
		super(offset);
	}

	public MemoryView(int offset) {
		super(offset);
	}
    
	public MemoryView(MemoryBuffer memory, char offset) {
		super(memory, offset);
	}

	public MemoryView(MemoryBuffer memory,int offset) {
		super(memory,offset);
	}
}
