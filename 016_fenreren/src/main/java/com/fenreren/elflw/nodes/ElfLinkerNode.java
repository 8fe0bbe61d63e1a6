package com.fenreren.elflw.nodes;

import com.fenreren.elflw.ElfGenerator;

/**
 * A node of the ELF model (unit, section or entry), visited by an {@link ElfGenerator}.
 */
public abstract class ElfLinkerNode {

	/**
	 * Double dispatch: calls the generator's method for this kind of node.
	 *
	 * @param gen
	 *            the generator.
	 */
	public abstract void generateUsing(ElfGenerator gen);
}
