package com.fenreren.elflw.nodes;

import com.fenreren.elflw.ElfGenerator;

/**
 * Represents relocatable object.
 * 
 */
public class ElfRelocatableUnit extends ElfUnit {

	/**
	 * Relocatable unit for specified target.
	 * 
	 * @param targetMachine
	 *            Target ID
	 * @param lsbAndNotMsb
	 *            boolean LSB is true, MSB is false
	 * @param abiVersion
	 *            unsigned byte: ABI version
	 * @param flags
	 *            unsigned long: ABI flag
	 */
	public ElfRelocatableUnit(int targetMachine, boolean lsbAndNotMsb, int abiVersion, int flags) {
		super(targetMachine, lsbAndNotMsb, abiVersion, flags);
	}

	/**
	 * Double dispatch: the generator picks the relocatable-unit handling.
	 */
	@Override
	public void generateUsing(ElfGenerator gen) {
		gen.generateElfRelocatableUnit(this);
	}
}
