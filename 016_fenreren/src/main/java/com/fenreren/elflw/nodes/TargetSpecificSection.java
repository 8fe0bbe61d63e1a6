package com.fenreren.elflw.nodes;

import com.fenreren.elflw.ElfGenerator;

/**
 * A section whose meaning is specific to the target machine.
 */
public abstract class TargetSpecificSection extends Section {

	/**
	 * @param align
	 *            alignment restrictions
	 */
	public TargetSpecificSection(int align) {
		super(align);
	}

	@Override
	public void generateUsing(ElfGenerator gen) {
		gen.generateTargetSpecificSection(this);
	}
}
