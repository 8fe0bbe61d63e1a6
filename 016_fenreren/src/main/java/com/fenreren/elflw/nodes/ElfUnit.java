package com.fenreren.elflw.nodes;

import com.fenreren.elflw.ElfConstants;
import com.fenreren.elflw.ElfGenerator;

import ej.annotation.Nullable;

/**
 * The relocatable ELF Object format.
 * 
 */
public abstract class ElfUnit extends ElfLinkerNode implements ElfConstants {
	/**
	 * Target ID, see <code>EM_*</code> constants.
	 */
	public int targetId;
	/**
	 * LSB is true, MSB is false.
	 */
	public boolean lsbAndNotMsb;
	/**
	 * unsigned long: ABI flag
	 */
	public int flags;
	/**
	 * unsigned byte: ABI version
	 */
	public final int abiVersion;

	/**
	 * List of sections
	 */
	public Section @Nullable [] sections;

	/**
	 * Symbol table.
	 */
	public @Nullable SymbolTableSection symbolTableSection;

	/**
	 * Target specific ELF object.
	 * 
	 * @param machine
	 *            target ID
	 * @param lsbAndNotMsb
	 *            boolean LSB is true, MSB is false.
	 * @param abiVersion
	 *            ABI version
	 * @param flags
	 *            ABI flag
	 */
	public ElfUnit(int machine, boolean lsbAndNotMsb, int abiVersion, int flags) {
		// machine is stored as targetId and should be one of the EM_* identifiers.
		targetId = machine;
		this.lsbAndNotMsb = lsbAndNotMsb;
		this.abiVersion = abiVersion;
		this.flags = flags;
	}

	/**
	 * Get the <code>elfSectionIndex</code> section.
	 * 
	 * @param elfSectionIndex
	 *            ELF section index
	 * @return the <code>elfSectionIndex</code> section, <code>null</code> if <code>elfSectionIndex</code> not
	 *         available.
	 * @see #getSections()
	 */
	public @Nullable Section section(int elfSectionIndex) {
		// Index 0 is the ELF null section and never maps to an entry.
		if (elfSectionIndex == 0) {
			return null;
		} else if ((elfSectionIndex & 0xff00) == 0xff00) {
			// reserved section index range
			return null;
		} else {
			// ELF indexes start at 1 while the array starts at 0, so index 3 reads sections[2]. An
			// index past the array end throws ArrayIndexOutOfBoundsException.
			return getSections()[elfSectionIndex - 1];
		}
	}

	@Override
	public abstract void generateUsing(ElfGenerator gen);

	/**
	 * ELF numbering: first section index = 1
	 * 
	 * @param zeroBasedIndex
	 *            internal section index.
	 * 
	 * @return the 1-base index
	 */
	public static int elfSectionIndex(int zeroBasedIndex) {
		// Inverse of the offset used in section(): array slot 0 becomes ELF index 1.
		return zeroBasedIndex + 1;
	}

	/**
	 * Get the list of ELF sections.
	 * 
	 * @return the list of ELF sections.
	 */
	public Section[] getSections() {
		// Precondition: sections must be assigned before this is called. The assert only fires
		// when assertions are enabled.
		Section[] sections2 = sections;
		assert (sections2 != null);
		return sections2;
	}
}
