package com.fenreren.elflw.input.soar.nodes;

import com.fenreren.elflw.ElfGenerator;
import com.fenreren.elflw.nodes.RelocationSection;

/**
 * Special SOAR relocation section that refers to one symbol occurrence by a 'masked' match Represent the SOAR
 * relocation.
 * 
 */
public class RelocationSectionSoar extends RelocationSection {

	/**
	 * @param align
	 *            alignment restrictions
	 * @param data
	 *            binary data.
	 */
	public RelocationSectionSoar(int align, byte[] data) {
		// SOAR entries carry no addend, so each entry is 8 bytes.
		super(align, false, data);
	}

	/**
	 * The cast fails with ClassCastException unless the generator also implements
	 * ElfGeneratorSoar.
	 */
	@Override
	public void generateUsing(ElfGenerator gen) {
		((ElfGeneratorSoar) gen).generateSoarRelocationSection(this);
	}
}
