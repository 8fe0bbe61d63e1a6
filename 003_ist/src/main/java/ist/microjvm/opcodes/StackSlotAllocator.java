package ist.microjvm.opcodes;

/**
 * Greedy slot allocator. The first four words are taken from the base area,
 * further words go to the stack, where doubles are kept 8-byte aligned.
 * Register pairs are handed out downwards from the start register offset,
 * up to eight of them, before falling back to the stack.
 */

public class StackSlotAllocator implements SlotAllocator
{
    protected static final int SLOT_SIZE = 4;
    protected static final int DOUBLE_SLOT_SIZE = 2*SLOT_SIZE;
    
    /** Number of the four base slots already used. */
    private int usedSlots;
    
    /** Whether the next stack offset is double aligned. */
    private boolean alignFlag;
    
    /** Number of register pairs already allocated. */
    protected int registerCount;
    
    /** 
     * Second half of the register pair taken by the last allocateLong call,
     * returned by the next call; -1 if there is none.
     */
    private int pendingSlot;
    
    /** Base offset of the first slots. */
    protected int baseOffset;

    /** Next stack offset for stack slot allocations. */
    protected int stackOffset;
    
    /** Offset of the last allocated register pair; pairs are allocated downwards. */
    protected int nextRegister;


    public StackSlotAllocator()
    {
        // Register pairs then start at -8 and go down to -64.
        this(0,0);
    }
    
    /** 
     * @param baseOffset initial stack offset
     * @param startRegister initial register stack offset
     */
    
    public StackSlotAllocator(int baseOffset, int startRegister)
    {
        this.baseOffset = baseOffset;
        // Needs baseOffset already set. An overriding initialStackOffset runs here, before
        // subclass fields are initialised.
        this.stackOffset = initialStackOffset();
        this.nextRegister = startRegister;
        this.alignFlag = true;
        this.pendingSlot = -1;
    }

    /*
     * @return stack offset from the base offset for the first stack slot.
     */
    
    protected int initialStackOffset()
    {
        // Skips the four 4-byte base slots, so with base 0 the first stack slot is 16.
        return baseOffset + 16;
    }

    @Override
    public int allocateSingle()
    {
        int offset;
        if( usedSlots < 4 )
        {
            offset = baseOffset + usedSlots*SLOT_SIZE;
            usedSlots++;
        }
        else
        {
            offset = stackOffset;
            stackOffset += SLOT_SIZE;
            alignFlag = !alignFlag;
        }
        return offset;
    }

    @Override
    public int allocateDouble()
    {
        int offset;
        if( usedSlots == 0 || usedSlots == 2 )
        {
            offset = baseOffset + usedSlots*SLOT_SIZE;
            usedSlots += 2;
        }
        else if( usedSlots == 1 )
        {
            // Slot 1 cannot start a pair, so the double takes base+8 and slot 1 stays unused for
            // good.
            offset = baseOffset + DOUBLE_SLOT_SIZE;
            usedSlots = 4;
        }
        else
        {
            // A lone free slot 3 is abandoned, and all later calls use the stack.
            usedSlots = 4;
            // Pads one word when the parity is odd. For example, with base 0, offset 20 becomes
            // 24.
            if( !alignFlag )
            {
                stackOffset += SLOT_SIZE;
                alignFlag = true;
            }
            offset = stackOffset;
            stackOffset += 2*SLOT_SIZE;
        }
        return offset;
    }

    @Override
    public int allocateLong()
    {
        int slot;
        // A long uses two calls: the pair's low offset, then its high word. With start register 64
        // that gives 56, then 60.
        if( pendingSlot != -1 )
        {
            slot = pendingSlot;
            pendingSlot = -1;
        }
        else if( registerCount < 8 )
        {
            nextRegister -= DOUBLE_SLOT_SIZE;
            slot = nextRegister;
            pendingSlot = slot + SLOT_SIZE;
            registerCount++;
        }
        else
        {
            // After eight pairs, each call takes one stack word and flips the parity, like
            // allocateSingle.
            slot = stackOffset;
            stackOffset += SLOT_SIZE;
            alignFlag = !alignFlag;
        }
        return slot;
    }

    @Override
    public int allocateDoubleNoSplit()
    {
        int register;
        if( registerCount < 8 )
        {
            nextRegister -= DOUBLE_SLOT_SIZE;
            register = nextRegister;
            registerCount++;
        }
        else
        {
            registerCount = 8;
            // Drops any pending high word, so the next allocateLong does not return it.
            pendingSlot = -1;
            if( !alignFlag )
            {
                stackOffset += SLOT_SIZE;
                alignFlag = true;
            }
            register = stackOffset;
            stackOffset += 2*SLOT_SIZE;
        }        
        return register;
    }
    
}
