package com.fenreren.elflw.nodes;

import com.fenreren.elflw.ElfGenerator;

/**
 * A section should not be put as it is into the code section of the generated ELF object.
 * 
 */
public abstract class ProgSection extends Section {

	/**
	 * @param align
	 *            alignment restrictions
	 */
	public ProgSection(int align) {
		super(align);
	}

	/**
	 * Subclasses must give their own dispatch and size; this class adds no state.
	 */
	@Override
	public abstract void generateUsing(ElfGenerator gen);

	@Override
	public abstract int size();
}
