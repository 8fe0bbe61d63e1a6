package com.fenreren.elflw.nodes;

/**
 * A section of an ELF unit.
 */
public abstract class Section extends ElfLinkerNode {

	/**
	 * Alignment restrictions (sh_addralign).
	 */
	public int align;

	/**
	 * @param align
	 *            alignment restrictions
	 */
	public Section(int align) {
		this.align = align;
	}

	/**
	 * @return the size of the section in bytes.
	 */
	public abstract int size();
}
