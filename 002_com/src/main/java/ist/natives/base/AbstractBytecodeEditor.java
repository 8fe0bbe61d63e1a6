/*
 * Abstract TypeBridge subclass whose concrete editors supply a memory reference setter, a flag
 * test, positional reads, a size and a count.
 */
package ist.natives.base;

import LANVETO.core.MemoryBuffer;

import ist.microjvm.heap.TypeBridge;

public abstract class AbstractBytecodeEditor extends TypeBridge {

	public abstract void setReference(MemoryBuffer mem, int i);

	public abstract boolean isFlagSet(int flag);

	public abstract int getAt(int pos);

	public abstract int getSize();

	public abstract int getCount();

}
