/*
 * Holds the disassembler and opcode table for the VM and publishes the last constructed instance
 * in the static field instance; its other methods return fixed values that subclasses can
 * override.
 */
package ist.microjvm;

import ist.microjvm.disasm.Disassembler;
import ist.microjvm.opcodes.OpcodeSizeTable;
import ist.microjvm.opcodes.OpcodeTable2;

public class VmRuntime {
	public static VmRuntime instance;

	public static final int MODE_OFF = 0;
	public static final int MODE_ON = 1;

	public Disassembler support;
	public OpcodeTable2 opcodes;

	/**
	 * Both factory methods run before instance is set, so a subclass override runs before that
	 * subclass's own field initializers.
	 */
	public VmRuntime() {
		this.support = createSupport();
		this.opcodes = createOpcodes();
		
		VmRuntime.instance = this;
	}
	
	public OpcodeTable2 createOpcodes() {
		return new OpcodeSizeTable();
	}
	
	public Disassembler createSupport() {
		return new Disassembler();
	}
	
	public boolean acceptsFlag(int flag) {
		return true;
	}

	public int getVersionCode() {
		return 243581407;
	}

	public int getTargetFlags() {
		return 0;
	}

	public int getBaseAddress() {
		return 0;
	}

	public int getEmitterKind() {
		return 0;
	}
	
	public boolean isUnlocked() {
		return false;
	}
	
	public int getMode() {
		return MODE_ON;
	}
	
	public int getDefaultMode() {
		return MODE_OFF;
	}
}
