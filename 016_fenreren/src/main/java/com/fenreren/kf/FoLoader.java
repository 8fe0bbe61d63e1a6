package com.fenreren.kf;

import com.fenreren.elflw.allocator.MemoryBlock;
import com.fenreren.elflw.input.ElfLoaderError;
import com.fenreren.elflw.input.soar.ElfLoaderSoar;
import com.fenreren.elflw.nodes.DynamicAllocationSection;
import com.fenreren.elflw.nodes.ElfRelocatableUnit;
import com.fenreren.elflw.nodes.ProgAllocationSection;
import com.fenreren.elflw.nodes.Section;
import com.fenreren.elflw.support.SectionHeader;

import ej.annotation.Nullable;
import ej.bon.Constants;
import ej.kf.InvalidFormatException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Native-dependent portion of the Foundation {@link FoFile} dynamic installation.
 */
public class FoLoader extends ElfLoaderSoar {

	/**
	 * Alignment of the custom header structure.
	 */
	private static final int CUSTOM_HEADER_STRUCT_ALIGNMENT = 4;

	/**
	 * Allocates in the dynamic loader working buffer.
	 */
	private final NativeSectionAllocator sectionAllocator;

	/**
	 * Set by loadFO and null until then, so getCurrentUnit must not be called before a load.
	 */
	@Nullable
	protected ElfRelocatableUnit currentUnit;


	/**
	 * Indexed by section: the offset from the ROM start for PROGBITS sections and from the RAM
	 * start for NOBITS sections, otherwise 0.
	 */
	@Nullable
	private int[] sectionsRelativeAdresses;

	/**
	 * Indexed by section: true when some relocation section targets that section.
	 */
	@Nullable
	private boolean[] hasRelocations;

	/**
	 * Indexed by section: the CRC of the bytes last copied for that section. A later copy
	 * overwrites an earlier value.
	 */
	@Nullable
	private int[] crcs;

	/**
	 * 0 means no feature area was allocated. Every section then lives in the kernel working
	 * buffer, and transferToRelocatedSections does nothing.
	 */
	private int customFeatureHandle;

	private int customHeaderSize;

	private int nbROMSections;

	/**
	 * These are absolute addresses returned by the natives. checkFeatureAddress rejects 0.
	 */
	private long startAddressROM;

	private long startAddressRAM;

	private int sizeROM;

	private int sizeRAM;

	public FoLoader(NativeSectionAllocator sectionAllocator) {
		this.sectionAllocator = sectionAllocator;
		// Starts at 0 so that a failed feature allocation leaves the working-buffer path selected.
		this.customFeatureHandle = 0;
	}

	/**
	 * Loads the Foundation and link an image using the native EmbeddedVM's ELF Low-level Module
	 *
	 * @see ElfLoader
	 *
	 * @param elfSignature
	 *            The first 4 bytes that are the values of the ELF signature
	 * @param is
	 *            An {@link InputStream} that is opened on the ELF started by its signature. The {@link InputStream}
	 *            should not be closed
	 * @throws IOException
	 * @throws InvalidFormatException
	 *             if the ELF relocatable data are invalid
	 *
	 */
	public void loadFO(byte[] elfSignature, InputStream is) throws IOException, InvalidFormatException {
		// Loader callbacks cannot throw checked exceptions, so they wrap InvalidFormatException in
		// a RuntimeException that the Throwable branch unwraps here. ElfLoaderError is caught
		// first so it keeps its own code.
		try {
			this.currentUnit = load(elfSignature, is);
		} catch (ElfLoaderError e) {
			// Convert the loader error into an invalid format exception
			throw new InvalidFormatException(2, e.getMessage());
		} catch (Throwable e) {
			// Unwrap the exception and rethrow it
			throw unwrapInvalidFormatException(e);
		}
	}

	/**
	 * Wraps an {@link InvalidFormatException} into a {@link RuntimeException}. The latter is thrown and then unwrapped
	 * by the {@link #unwrapInvalidFormatException(Throwable)} method after stack unwinding.
	 *
	 * @param e
	 *            the {@link InvalidFormatException} to wrap
	 * @return the wrapping {@link RuntimeException}
	 */
	private static RuntimeException wrapInvalidFormatException(InvalidFormatException e) {
		return new RuntimeException(e);
	}

	/**
	 * Unwraps an {@link InvalidFormatException} of a {@link Throwable}. If the input throwable is not an {@link InvalidFormatException}, then an {@link InvalidFormatException} with a faulty cause is created.
	 *
	 * @param e
	 *            the throwable to unwrap
	 * @return the {@link InvalidFormatException} of the input throwable
	 */
	private InvalidFormatException unwrapInvalidFormatException(Throwable e) {
		Throwable cause = e.getCause();

		if (cause instanceof InvalidFormatException) {
			return (InvalidFormatException) cause;
		}

		// Any other throwable, including one with no cause, becomes a code 3 error carrying its
		// toString text.
		return new InvalidFormatException(3, e.toString());
	}

	@Override
	protected void sectionHeadersLoaded(SectionHeader[] sectionHeaders) {
		int nbSections = sectionHeaders.length;
		int[] sectionsRelativeAdresses = new int[nbSections];
		this.sectionsRelativeAdresses = sectionsRelativeAdresses;
		boolean[] hasRelocations = new boolean[nbSections];
		this.hasRelocations = hasRelocations;
		this.crcs = new int[nbSections];

		// Count the allocated PROGBITS (ROM) sections, exclude null section at index 0.
		int nbROMSections = 0;
		// Index 0 is the ELF null section. Flag 2 is SHF_ALLOC and type 1 is PROGBITS. This count
		// sizes the header and must match the CRC entries written later.
		for (int sectionIndex = 1; sectionIndex < nbSections; sectionIndex++) {
			SectionHeader sectionHeader = sectionHeaders[sectionIndex];
			if (((sectionHeader.flags & 2) == 2)
					&& sectionHeader.type == 1) {
				nbROMSections++;
			}
		}

		// Compute ROM and RAM section offsets; the custom header is placed at the start of ROM.
		int headerSize = DynamicLoaderNatives.getCustomInstalledFeatureStructSize(nbROMSections);
		// ROM offsets start after the header, which is written last at offset 0. For example, with
		// a 32-byte header, a 10-byte section aligned 8 lands at 32, and the next section aligned
		// 4 lands at 44.
		int nextAddressROM = headerSize;
		int nextAddressRAM = 0;
		for (int sectionIndex = 1; sectionIndex < nbSections; sectionIndex++) {
			SectionHeader sectionHeader = sectionHeaders[sectionIndex];

			if ((sectionHeader.flags & 2) == 2) {
				if (sectionHeader.type == 1) {
					nextAddressROM = align(nextAddressROM, sectionHeader.addralign);
					sectionsRelativeAdresses[sectionIndex] = nextAddressROM;
					nextAddressROM += sectionHeader.size;
				} else if (sectionHeader.type == 8) {
					// Type 8 is NOBITS: such a section takes RAM only and has no file content.
					nextAddressRAM = align(nextAddressRAM, sectionHeader.addralign);
					sectionsRelativeAdresses[sectionIndex] = nextAddressRAM;
					nextAddressRAM += sectionHeader.size;
				}
			}

			// A nonzero result is the section this relocation section patches. 0 is the null
			// section and means none.
			int relocatedSectionIndex = getRelocatedSection(sectionHeader);
			if (relocatedSectionIndex != 0) {
				hasRelocations[relocatedSectionIndex] = true;
			}
		}

		int sizeROM = nextAddressROM;
		int sizeRAM = nextAddressRAM;

		// A 0 handle leaves all feature fields at their defaults, which makes the section
		// factories use the working buffer.
		int customFeatureHandle = DynamicLoaderNatives.allocateFeature(sizeROM, sizeRAM);
		if (customFeatureHandle != 0x00) {
			this.customFeatureHandle = customFeatureHandle;
			// The handle is stored before the addresses are checked. A 0 address throws a wrapped
			// exception out of load.
			this.startAddressROM = checkFeatureAddress(DynamicLoaderNatives.getFeatureAddressROM(customFeatureHandle));
			this.startAddressRAM = checkFeatureAddress(DynamicLoaderNatives.getFeatureAddressRAM(customFeatureHandle));
			this.sizeROM = sizeROM;
			this.sizeRAM = sizeRAM;
			this.customHeaderSize = headerSize;
			this.nbROMSections = nbROMSections;
		}
	}


	@Override
	protected ProgAllocationSection newProgAllocationSection(int sectionIndex, SectionHeader sectionHeader) {
		MemoryBlock allocatedBlock;
		MemoryBlock relocatedBlock;
		int alignment = sectionHeader.addralign;

		// Without a feature area the section is loaded and relocated in place in the working
		// buffer, so both blocks are the same.
		if (this.customFeatureHandle == 0x00) {
			// the content of the ROM section must be copied to allocated RAM.
			try {
				allocatedBlock = allocateInKernelWorkingBuffer(alignment, sectionHeader.size);
				relocatedBlock = allocatedBlock;
			} catch (InvalidFormatException e) {
				// Wrap the exception and rethrow it
				throw wrapInvalidFormatException(e);
			}
		} else {
			// a RAM buffer is allocated only if the section has relocations.
			relocatedBlock = new MappedMemoryBlock(this.startAddressROM + getSectionRelativeAddress(sectionIndex), sectionHeader.size);
			// Relocations need writable memory before the bytes reach ROM, so only then is a
			// working-buffer copy made. Otherwise data is written straight to the mapped ROM
			// block.
			if (hasRelocations(sectionIndex)) {
				try {
					allocatedBlock = allocateInKernelWorkingBuffer(alignment, sectionHeader.size);
				} catch (InvalidFormatException e) {
					// Wrap the exception and rethrow it
					throw wrapInvalidFormatException(e);
				}
			} else {
				allocatedBlock = relocatedBlock;
			}
		}
		return new ProgAllocationSection(sectionIndex, alignment, allocatedBlock, relocatedBlock);
	}

	private boolean hasRelocations(int sectionIndex) {
		boolean[] hasRelocations = this.hasRelocations;
		assert hasRelocations != null;
		return hasRelocations[sectionIndex];
	}

	private int getSectionRelativeAddress(int sectionIndex) {
		int[] sectionsRelativeAdresses = this.sectionsRelativeAdresses;
		assert sectionsRelativeAdresses != null;
		return sectionsRelativeAdresses[sectionIndex];
	}



	@Override
	protected DynamicAllocationSection newDynamicAllocationSection(int sectionIndex, SectionHeader sectionHeader) {
		MemoryBlock allocatedBlock;
		int alignment = sectionHeader.addralign;
		// NOBITS sections map directly into the feature RAM area; nothing is copied to ROM for
		// them.
		if (this.customFeatureHandle == 0x00) {
			try {
				allocatedBlock = allocateInKernelWorkingBuffer(alignment, sectionHeader.size);
			} catch (InvalidFormatException e) {
				// Wrap the exception and rethrow it
				throw wrapInvalidFormatException(e);
			}
		} else {
			allocatedBlock = new MappedMemoryBlock(this.startAddressRAM + getSectionRelativeAddress(sectionIndex), sectionHeader.size);
		}

		return new DynamicAllocationSection(alignment, allocatedBlock);
	}

	@Override
	protected void onCopyError() {
		// Called from a loader callback that cannot throw checked exceptions, hence the wrapping.
		throw wrapInvalidFormatException(newInvalidFormatCopyError());
	}

	@Override
	protected int getTransferBufferSize() {
		// Size of the chunks used to stream section data, read from a build-time constant.
		return Constants.getInt("com.bravetor.runtime.kf.link.transferbuffer.size");
	}

	/**
	 * Allocates a block in the KF manager working buffer.
	 *
	 * @param alignment
	 *            the needed alignment for this block.
	 * @param size
	 *            the number of bytes to allocate.
	 * @return the allocated memory block
	 * @throws InvalidFormatException
	 *             if the block cannot be allocated
	 */
	public NativeMemoryBlock allocateInKernelWorkingBuffer(int alignment, int size) throws InvalidFormatException {
		NativeMemoryBlock allocatedBlock = this.sectionAllocator.allocate(alignment, size);
		// The allocator returns null when the native allocation fails. The requested size goes
		// into the message.
		if (allocatedBlock == null) {
			throw new InvalidFormatException(57, "(" + size + " bytes)");
		}
		return allocatedBlock;
	}

	/**
	 * @param value
	 * @param alignment
	 * @return the value aligned on 'align'
	 */
	public static int align(int value, int alignment) {
		// Example: align(13, 8) = (13 + 7) & ~7 = 16. An already aligned value is unchanged.
		assert isPowerOfTwo(alignment);
		int alignmentMinusOne = alignment - 1;
		return (value + alignmentMinusOne) & ~alignmentMinusOne;
	}

	/**
	 * @param align
	 * @return true if align is a power of two
	 */
	public static boolean isPowerOfTwo(int align) {
		// Shifts out trailing zeros up to the lowest set bit; the value is a power of two only if
		// no other bit remains. 0 runs all 32 rounds and returns false. 12 (1100) stops at 11 and
		// returns false.
		int i = 32;
		while (--i >= 0) {
			if ((align & 1) == 1) {
				return (align & ~1) == 0;
			}
			align >>>= 1;
		}
		return false;
	}

	public int getCustomFeatureHandle() {
		return this.customFeatureHandle;
	}

	@Override
	protected void transferSectionDataToMemoryBlock(ProgAllocationSection section, int[] absolutePtrRef, InputStream is) throws IOException {
		// The CRC covers exactly the bytes this transfer copies. For a relocated section it is
		// later replaced by the CRC of its copy to ROM.
		startCRC();
		super.transferSectionDataToMemoryBlock(section, absolutePtrRef, is);
		endCRC(section);
	}

	/**
	 * Starts the CRC computation of the data copied to ROM.
	 */
	private void startCRC() {
		DynamicLoaderNatives.copyToROMCRCStart();
	}

	/**
	 * Ends the CRC computation and stores the CRC of the given section.
	 *
	 * @param section
	 *            the section whose data has been copied
	 * @see #startCRC()
	 */
	private void endCRC(ProgAllocationSection section) {
		int[] crcs = this.crcs;
		assert crcs != null;
		crcs[section.getSectionIndex()] = DynamicLoaderNatives.copyToROMCRCEnd();
	}

	/**
	 * Initializes the EmbeddedVM custom header structure of the {@link FoFile} and copy both
	 * the relocated sections contents and the customized header part to the ROM.
	 *
	 * @param featuresHeaderStart
	 *            the features header start passed to the custom header structure
	 * @throws InvalidFormatException
	 *             thrown if a 'copyToROM' EmbeddedVM native function
	 *             fails
	 */
	public void transferToRelocatedSections(int featuresHeaderStart) throws InvalidFormatException {

		int customFeatureHandle = this.customFeatureHandle;
		if (customFeatureHandle != 0x00) {
			ElfRelocatableUnit currentUnit = getCurrentUnit();
			// Now that the relocations are applied, we can flush the section's contents from the temporary
			// allocated area to the ROM.
			Section[] sections = currentUnit.getSections();
			for (Section section : sections) {
				if (section instanceof ProgAllocationSection) {
					ProgAllocationSection progSection = (ProgAllocationSection) section;
					long relocatedAddress = progSection.getRelocatedAddress();
					long address = progSection.getMemoryBlock().getAddress();
					// test if the section has relocations
					if (address != relocatedAddress) {
						startCRC();
						int size = progSection.size();
						copyToROM(relocatedAddress, address, size);
						endCRC(progSection);
					}
				}
			}

			// Fill the ELF Low-level custom native header

			int headerSize = this.customHeaderSize;
			int nbROMSections = this.nbROMSections;
			// Allocates in memory buffer
			NativeMemoryBlock headerBlock = allocateInKernelWorkingBuffer(CUSTOM_HEADER_STRUCT_ALIGNMENT, headerSize);

			// The header is built in the working buffer and then copied to ROM offset 0, the space
			// reserved before the first section.
			DynamicLoaderNatives.initializeCustomInstalledFeatureStruct(headerBlock.memoryBlockDescriptor, customFeatureHandle, featuresHeaderStart, this.sizeROM, this.sizeRAM, nbROMSections);

			// CRC entries are numbered in section order, and the count must come to exactly
			// nbROMSections, as asserted below.
			int crcROMSectionIndex = 0;
			for (Section section : sections) {
				if (section instanceof ProgAllocationSection) {
					ProgAllocationSection progSection = (ProgAllocationSection) section;
					int sectionIndex = progSection.getSectionIndex();
					int relativeAddressROM = getSectionRelativeAddress(sectionIndex);
					int size = progSection.size();
					int crc = getCRC(sectionIndex);
					DynamicLoaderNatives.initializeCustomInstalledFeatureStructCRCSection(headerBlock.memoryBlockDescriptor, crcROMSectionIndex, relativeAddressROM, size, crc);
					crcROMSectionIndex++;
				}
			}
			assert crcROMSectionIndex == nbROMSections;

			DynamicLoaderNatives.finalizeCustomInstalledFeatureStruct(headerBlock.memoryBlockDescriptor);

			// The header goes last, once every section's data and CRC are final. The flush result
			// is checked like every copy.
			copyToROM(this.startAddressROM, headerBlock.getAddress(), headerSize);

			checkCopyToROM(DynamicLoaderNatives.flushCopyToROM());
		}
	}

	private int getCRC(int sectionIndex) {
		int[] crcs = this.crcs;
		assert crcs != null;
		return crcs[sectionIndex];
	}

	/**
	 * Copies a block of data from the KF engine working buffer to a data section located in ROM.
	 *
	 * @param destAddress
	 *            the destination data section ROM address
	 * @param srcAddress
	 *            the source block address of the KF engine working buffer.
	 * @param size
	 *            the size in bytes.
	 * @throws InvalidFormatException
	 *             thrown if the EmbeddedVM native functions failed.
	 */
	private void copyToROM(long destAddress, long srcAddress, int size) throws InvalidFormatException {
		// A false result from the native copy becomes error 56.
		checkCopyToROM(DynamicLoaderNatives.copyKernelWorkingBufferToROM(destAddress, srcAddress, size));
	}

	/**
	 * Throws an exception if the native copyToROM function returns false.
	 *
	 * @param result
	 *            -in: the KF engine ROM verification result: true: no error
	 * @throws InvalidFormatException
	 *
	 */
	public static void checkCopyToROM(boolean result) throws InvalidFormatException {
		if (!result) {
			throw newInvalidFormatCopyError();
		}
	}

	/**
	 *
	 * @param startAddressROMOrRAM
	 *            the Feature Address to check
	 * @return the address
	 * @throws ElfLoaderError
	 *             if the address is <code>0</code>
	 */
	public static long checkFeatureAddress(long startAddressROMOrRAM) throws ElfLoaderError {
		// 0 is the natives' failure value. The error is thrown wrapped so it can leave loader
		// callbacks, and loadFO turns it back into an InvalidFormatException.
		if (startAddressROMOrRAM == 0x00) {
			final InvalidFormatException exception = new InvalidFormatException(60);
			throw wrapInvalidFormatException(exception);
		}
		return startAddressROMOrRAM;
	}

	private static InvalidFormatException newInvalidFormatCopyError() {
		return new InvalidFormatException(56);
	}

	public ElfRelocatableUnit getCurrentUnit() {
		ElfRelocatableUnit currentUnit = this.currentUnit;
		assert currentUnit != null;
		return currentUnit;
	}

}
