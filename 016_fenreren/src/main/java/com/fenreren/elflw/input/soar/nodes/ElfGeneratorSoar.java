/*
 * Generator callback that RelocationSectionSoar invokes after casting its generator to this type.
 */
package com.fenreren.elflw.input.soar.nodes;

import com.fenreren.elflw.ElfGenerator;

public interface ElfGeneratorSoar extends ElfGenerator {

	@SuppressWarnings("javadoc")
	public void generateSoarRelocationSection(RelocationSectionSoar node);

}
