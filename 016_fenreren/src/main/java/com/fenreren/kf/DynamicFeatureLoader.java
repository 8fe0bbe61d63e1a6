/*
 * Applies ELF relocations through a native routine that works on a range of relocation entries at
 * a time. Before delegating to the common resolution pass it records each allocation section's
 * relocated address by section index, and each relocation section is then processed in chunks
 * whose size comes from a build constant, yielding the thread between chunks.
 */
package com.fenreren.kf;

import com.fenreren.elflw.allocator.MemoryBlock;
import com.fenreren.elflw.nodes.AllocationSection;
import com.fenreren.elflw.nodes.ProgAllocationSection;
import com.fenreren.elflw.nodes.RelocationSection;
import com.fenreren.elflw.nodes.Section;
import com.fenreren.elflw.nodes.SymbolTableSection;

import ej.annotation.Nullable;
import ej.bon.Constants;
import ej.kf.InvalidFormatException;

/**
 * Implementation of an IFeatureLoader (refer to the Kernel Feature API) for a dynamic ELF feature.
 * <p>
 * After reading an input stream, it builds a Feature ELF object in memory and returns a Feature descriptor.
 */
public class DynamicFeatureLoader extends CommonDynamicFeatureLoader {

	public static final int SUPPORTED_ABI_VERSION = 0;

	/**
	 * Relocated start address of each section, indexed like the unit's sections, 0 for sections
	 * that are not allocation sections; filled by resolveRelocations and read by applyRelocations.
	 */
	@Nullable
	private long[] sectionStartAddresses;

	@Override
	protected int getSupportedABIVersion() {
		return SUPPORTED_ABI_VERSION;
	}

	@Override
	protected void resolveRelocations(Section[] sections) throws InvalidFormatException {
		// Compute section relocated addresses for all sections.
		// Used by DynamicLoaderNatives.applyRelocations.
		int nbSections = sections.length;
		long[] sectionStartAddresses = new long[nbSections];
		for (int i = nbSections; --i >= 0;) {
			Section section = sections[i];
			if (section instanceof AllocationSection) {
				sectionStartAddresses[i] = ((AllocationSection) section).getRelocatedAddress();
			}
		}
		this.sectionStartAddresses = sectionStartAddresses;

		// Must run after the array is stored, since super calls applyRelocations, which asserts it
		// is set.
		super.resolveRelocations(sections);
	}

	@Override
	protected void applyRelocations(RelocationSection rs, ProgAllocationSection relocatedSection)
			throws InvalidFormatException {
		long[] sectionStartAddresses = this.sectionStartAddresses;
		assert sectionStartAddresses != null;

		MemoryBlock data = relocatedSection.data;
		long memoryBlockDescriptor = ((NativeMemoryBlock) data).memoryBlockDescriptor;
		byte[] section = rs.data;
		boolean withAddend = rs.withAddend;
		int entrySize = rs.entrySize();
		SymbolTableSection symbolTableSection = rs.symbolTable;
		assert symbolTableSection != null;
		byte[] symbolTable = symbolTableSection.data;
		int nbEntries = rs.nbEntries();
		int relocationsChunk = Constants.getInt(RELOC_CHUNK_CONSTANT);

		if (Constants.getBoolean(DEBUG_CONSTANT)) {
			int nbChunks = relocationsChunk == 0 ? 0 : nbEntries / relocationsChunk;
			int remainingEntries = relocationsChunk == 0 ? nbEntries : nbEntries % relocationsChunk;
			System.out.println(
					"Relocations chunk " + relocationsChunk + " nb_chunks " + nbChunks + " remaining " + remainingEntries);
		}
		// Steps through [start,end) windows of relocationsChunk entries: with 10 entries and a
		// chunk of 4 the windows are [0,4), [4,8), [8,10), then start 10 equals end 10 and the
		// loop breaks.
		for (int startIndex = 0; true; startIndex = Math.min(startIndex + relocationsChunk, nbEntries)) {
			// Yields before every chunk except the first so other threads can run during long
			// relocation passes.
			if (startIndex != 0) {
				Thread.yield();
			}
			int endIndex = Math.min(startIndex + relocationsChunk, nbEntries);
			if (startIndex >= endIndex) {
				break;
			}

			if (Constants.getBoolean(DEBUG_CONSTANT)) {
				System.out.println("Apply relocations [" + startIndex + "," + endIndex + "[");
			}
			int res = DynamicLoaderNatives.applyRelocations(memoryBlockDescriptor, section, startIndex,
					endIndex, withAddend,
					entrySize, typeHeaderAddress, symbolTable, sectionStartAddresses);
			// 0 means success, -1 is treated as an internal failure, any other value becomes the
			// InvalidFormatException code.
			if (res != 0) {
				if (res == -1) {
					throw new AssertionError();
				}
				throw new InvalidFormatException(res);
			}
		}
	}
}
