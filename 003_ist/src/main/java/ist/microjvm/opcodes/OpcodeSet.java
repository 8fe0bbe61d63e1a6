/*
 * Declares an int-returning contract: forty-six numbered opcodeEntry accessors with no parameters,
 * and opcodeLookup, which takes an int opcode and returns an int.
 */
package ist.microjvm.opcodes;

public interface OpcodeSet
{
    /**
     * Each of the numbered accessors takes no arguments, so an implementation supplies a fixed
     * value or one drawn from its own state.
     */
    public int opcodeEntry01();
    public int opcodeEntry02();
    public int opcodeEntry03();
    public int opcodeEntry04();
    public int opcodeEntry05();
    public int opcodeEntry06();
    public int opcodeEntry07();
    public int opcodeEntry08();
    public int opcodeEntry09();
    public int opcodeEntry10();
    public int opcodeEntry11();
    public int opcodeEntry12();
    public int opcodeEntry13();
    public int opcodeEntry14();
    public int opcodeEntry15();
    public int opcodeEntry16();
    public int opcodeEntry17();
    public int opcodeEntry18();
    public int opcodeEntry19();
    public int opcodeEntry20();
    public int opcodeEntry21();
    public int opcodeEntry22();
    public int opcodeEntry23();
    public int opcodeEntry24();
    public int opcodeEntry25();
    public int opcodeEntry26();
    public int opcodeEntry27();
    public int opcodeEntry28();
    public int opcodeEntry29();
    public int opcodeEntry30();
    public int opcodeEntry31();
    public int opcodeEntry32();
    public int opcodeEntry33();
    public int opcodeEntry34();
    public int opcodeEntry35();
    public int opcodeEntry36();
    public int opcodeEntry37();
    public int opcodeEntry38();
    public int opcodeEntry39();
    public int opcodeEntry40();
    public int opcodeEntry41();
    public int opcodeEntry42();
    public int opcodeEntry43();
    public int opcodeEntry44();
    public int opcodeEntry45();
    public int opcodeEntry46();
    /**
     * The only member that takes a parameter.
     */
    public int opcodeLookup(int opcode);
};
