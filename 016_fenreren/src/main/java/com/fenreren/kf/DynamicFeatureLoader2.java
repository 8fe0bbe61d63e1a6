/*
 * Applies relocations for ABI version 1 objects with a native routine that takes the code,
 * resource and statics section addresses instead of a per-section table. The routine works in
 * batches: it returns a resume index until finished, and the loop yields the thread between calls.
 */
package com.fenreren.kf;

import com.fenreren.elflw.allocator.MemoryBlock;
import com.fenreren.elflw.input.soar.nodes.RelocationSectionSoar;
import com.fenreren.elflw.nodes.DynamicAllocationSection;
import com.fenreren.elflw.nodes.ProgAllocationSection;
import com.fenreren.elflw.nodes.RelocationSection;
import com.fenreren.elflw.nodes.Section;

import ej.bon.Constants;
import ej.kf.InvalidFormatException;

/**
 * Implementation of an IFeatureLoader (refer to the Kernel Feature API) for the framework Dynamic ELF feature.
 * <p>
 * After reading an input stream, it builds a framework Feature ELF object in memory and returns a Feature descriptor.
 */
public class DynamicFeatureLoader2 extends CommonDynamicFeatureLoader {

	public static final int SUPPORTED_ABI_VERSION = 1;

	@Override
	protected int getSupportedABIVersion() {
		return SUPPORTED_ABI_VERSION;
	}

	@Override
	protected void applyRelocations(RelocationSection rs, ProgAllocationSection relocatedSection)
			throws InvalidFormatException {
		assert rs instanceof RelocationSectionSoar;
		// The relocated section is taken as the code section; the other ProgAllocationSection
		// supplies the resource address and the DynamicAllocationSection the statics address, and
		// the asserts expect at most one of each and a non-zero resource address.
		long sectionCodeStartAddress = relocatedSection.getRelocatedAddress();
		long sectionResourceStartAddress = 0;
		long sectionStaticsStartAddress = 0;

		// Get all sections.
		Section[] sections = getFoLoader().getCurrentUnit().getSections();
		assert sections != null;
		for (Section s : sections) {
			if (s instanceof ProgAllocationSection) {
				ProgAllocationSection ps = (ProgAllocationSection) s;
				long relocatedAddress = ps.getRelocatedAddress();
				// Ignore section if it is the code section (avoid checking it contains
				// 'relocatedSection').
				if (relocatedAddress != sectionCodeStartAddress) {
					assert sectionResourceStartAddress == 0;
					sectionResourceStartAddress = relocatedAddress;
				}
			} else if (s instanceof DynamicAllocationSection) {
				DynamicAllocationSection ds = (DynamicAllocationSection) s;
				assert sectionStaticsStartAddress == 0;
				sectionStaticsStartAddress = ds.getRelocatedAddress();
			}
		}
		assert sectionResourceStartAddress != 0;

		MemoryBlock data = relocatedSection.data;
		long memoryBlockDescriptor = ((NativeMemoryBlock) data).memoryBlockDescriptor;
		byte[] relocationData = rs.data;
		// Passed to each native call as the number of relocations to process per batch.
		int relocationsCount = Constants.getInt(RELOC_CHUNK_CONSTANT);

		// The native result decides the next step: 0 ends, -1 is an internal failure, a positive
		// value is an InvalidFormatException code, and a negative value -n resumes at index n,
		// e.g. -128 restarts at 128, which must lie past the previous start and inside the
		// relocation data.
		for (int startIndex = 0; true;) {
			int res = DynamicLoaderNatives.applyRelocations2(
					memoryBlockDescriptor,
					relocationData,
					startIndex,
					relocationsCount,
					typeHeaderAddress,
					sectionCodeStartAddress,
					sectionResourceStartAddress,
					sectionStaticsStartAddress);
			if (res == 0) {
				return;
			} else if (res == -1) {
				throw new AssertionError();
			} else if (res > 0) {
				throw new InvalidFormatException(res);
			} else {
				int previousIndex = startIndex;
				startIndex = -res;
				assert startIndex > previousIndex && startIndex < relocationData.length;
				// Lets other threads run between native batches.
				Thread.yield();
			}
		}
	}
}
