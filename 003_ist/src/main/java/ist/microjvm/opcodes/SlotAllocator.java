/*
 * Contract for handing out int slot offsets for single, double and long values.
 */
package ist.microjvm.opcodes;

public interface SlotAllocator
{
    public int allocateSingle();
    public int allocateDouble();
    public int allocateLong();
    public int allocateDoubleNoSplit();
}
