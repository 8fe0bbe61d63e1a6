package com.fenreren.elflw.nodes;

import com.fenreren.elflw.ElfGenerator;

/**
 * A data section. It is one or more contiguous data for the linker that should not be put as it is into the code
 * section of the generated ELF object. They can be used to add keep in memory some data and also add symbols that can be
 * bound from other ELF object file.
 * 
 */
public class ProgControlSection extends ProgSection {

	/**
	 * Fixed when the section is built. The section has no data array, so nothing changes it
	 * afterwards.
	 */
	private final int size;

	/**
	 * @param alignment
	 *            alignment restrictions.
	 * @param size
	 *            section size.
	 */
	public ProgControlSection(int alignment, int size) {
		super(alignment);
		this.size = size;
	}

	@Override
	public void generateUsing(ElfGenerator gen) {
		gen.generateProgControlSection(this);
	}

	@Override
	public int size() {
		return size;
	}
}
