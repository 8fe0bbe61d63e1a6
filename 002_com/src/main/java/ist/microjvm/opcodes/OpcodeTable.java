package ist.microjvm.opcodes;

/**
 * Marks the classes and interfaces that hold or use the VM's opcode numbers; declares none itself.
 */
public interface OpcodeTable {
}
