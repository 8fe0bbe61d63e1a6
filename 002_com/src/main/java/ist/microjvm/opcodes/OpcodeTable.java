package ist.microjvm.opcodes;

/**
 * Marks the classes that deal with opcodes.
 */
public interface OpcodeTable {
}
