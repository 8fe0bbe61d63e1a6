/*
 * Takes the instruction table built by the base class and changes the size of some entries,
 * leaving every other entry as the base class set it.
 */
package ist.microjvm.opcodes;

public class InstructionSizeTable extends InstructionTable
{
    /** Overrides the sizes of selected table entries. */
    @Override
    public void initSizes()
    {
        // The base setup runs first so that the assignments below replace the sizes it sets for
        // these indices.
        super.initSizes();
        instructions[146].size = 6;
        instructions[147].size = 7;
        instructions[133].size = 6;
        instructions[134].size = 5;
        instructions[135].size = 6;
        instructions[136].size = 7;
        instructions[137].size = 7;
        instructions[138].size = 7;
        instructions[139].size = 7;
        instructions[140].size = 8;
        
        instructions[213].size = 7;
        instructions[214].size = 5;
        instructions[215].size = 7;
        instructions[216].size = 5;
        
        instructions[219].size = 5;
    }
}
