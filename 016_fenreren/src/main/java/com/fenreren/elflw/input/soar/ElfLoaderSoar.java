/*
 * Loads ELF input for the SOAR MicroJVM machine by extending the generic loader. Sections of the
 * SOAR relocation type become RelocationSectionSoar nodes. Those nodes call back into
 * generateSoarRelocationSection, which resolves their target section from the header's link field;
 * all other section types go to the base loader.
 */
package com.fenreren.elflw.input.soar;

import com.fenreren.elflw.input.AbstractElfLoader;
import com.fenreren.elflw.input.soar.nodes.ElfGeneratorSoar;
import com.fenreren.elflw.input.soar.nodes.RelocationSectionSoar;
import com.fenreren.elflw.nodes.Section;
import com.fenreren.elflw.support.SectionHeader;

import ej.annotation.Nullable;

/**
 * Reads an ELF file for the SOAR MicroJVM machine.
 * 
 */
public abstract class ElfLoaderSoar extends AbstractElfLoader implements ElfSoarMicroJvmConstants, ElfGeneratorSoar {

	@Override
	public int supportedMachine() {
		return EM_SOARMICROJVM;
	}

	@Override
	public String getTag() {
		return "SOAR";
	}

	// ---------------------
	// Reading methods
	// ---------------------

	@SuppressWarnings("javadoc")
	@Override
	public void generateSoarRelocationSection(RelocationSectionSoar node) {
		SectionHeader sh = currentSectionHeader();
		// SOAR relocation headers hold their target section index in link, whereas SHT_REL and
		// SHT_RELA use info.
		node.targetSection = getExpectedProgSection(sh.link);
	}

	/**
	 * Returns the index of the section being relocated, or 0 for headers that are not relocations;
	 * for example, an SHT_RELA header with info 3 gives 3.
	 */
	public int getRelocatedSection(SectionHeader sh) {
		int type = sh.type;
		int targetSectionIndex;
		if (type == SHT_REL || type == SHT_RELA) {
			targetSectionIndex = sh.info;
			assert (targetSectionIndex != 0);
		} else if (type == SECTION_TYPE_REL_SOAR) {
			targetSectionIndex = sh.link;
			assert (targetSectionIndex != 0);
		} else {
			targetSectionIndex = 0;
		}
		return targetSectionIndex;
	}

	@SuppressWarnings("javadoc")
	@Override
	protected @Nullable Section createCustomSection(SectionHeader sh, byte[] bytes) {
		if (sh.type == SECTION_TYPE_REL_SOAR) {
			return new RelocationSectionSoar(sh.addralign, bytes);
		} else {
			return super.createCustomSection(sh, bytes);
		}
	}
}
