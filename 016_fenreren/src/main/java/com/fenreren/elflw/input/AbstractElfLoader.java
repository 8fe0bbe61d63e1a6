package com.fenreren.elflw.input;

import com.fenreren.elflw.ElfConstants;
import com.fenreren.elflw.ElfGenerator;
import com.fenreren.elflw.allocator.MemoryBlock;
import com.fenreren.elflw.nodes.AllocationSection;
import com.fenreren.elflw.nodes.DynamicAllocationSection;
import com.fenreren.elflw.nodes.ElfRelocatableUnit;
import com.fenreren.elflw.nodes.ElfUnit;
import com.fenreren.elflw.nodes.ProgAllocationSection;
import com.fenreren.elflw.nodes.ProgControlSection;
import com.fenreren.elflw.nodes.ProgSection;
import com.fenreren.elflw.nodes.RelocationEntry;
import com.fenreren.elflw.nodes.RelocationSection;
import com.fenreren.elflw.nodes.Section;
import com.fenreren.elflw.nodes.StringSection;
import com.fenreren.elflw.nodes.SymbolTableEntry;
import com.fenreren.elflw.nodes.SymbolTableSection;
import com.fenreren.elflw.nodes.TargetSpecificSection;
import com.fenreren.elflw.support.Header;
import com.fenreren.elflw.support.SectionHeader;

import ej.annotation.Nullable;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Elf Loader.
 */
public abstract class AbstractElfLoader
		implements ElfConstants, InconsistentLibraryErrorConstants, ErrorMessagesConstants, ElfGenerator {

	/** Reference to current ELF Unit. */
	public @Nullable ElfRelocatableUnit currentUnit;
	/** Data store endianess (little or big). */
	public boolean lsbAndNotMsb;
	/**
	 * Array of section header. Loaded originally and used for further section
	 * initializations.
	 */
	protected @Nullable SectionHeader[] sectionHeaders;
	/** Index of the current section to generate. */
	protected int currentSectionIndex;

	/**
	 * Returns the supported machine.
	 *
	 * @return the supported machine.
	 */
	public abstract int supportedMachine();

	/**
	 * Returns the tag of this loader.
	 *
	 * @return the tag of this loader.
	 */
	public abstract String getTag();

	/**
	 * Returns whether the loader supporting this signature can load this ELF Unit
	 * or not.
	 *
	 * @param elfSignature
	 *            the ELF signature.
	 *
	 * @return whether this loader can load this ELF Unit or not.
	 */
	public static boolean canLoad(byte[] elfSignature) {
		// Needs the four magic bytes 0x7f 'E' 'L' 'F'; any bytes after them are ignored here.
		if (elfSignature.length < 4) {
			return false;
		}
		if (elfSignature[0] != (byte) 0x7f) {
			return false;
		}
		if (elfSignature[1] != 'E') {
			return false;
		}
		if (elfSignature[2] != 'L') {
			return false;
		}
		if (elfSignature[3] != 'F') {
			return false;
		}
		return true;
	}

	/**
	 * Reads Header.
	 */
	private int loadHeader(SectionHeader sh, byte[] bytes, int ptr) {
		// Decodes one 40-byte ELF32 section header as ten 4-byte fields in the file's byte order,
		// and returns ptr advanced by 40.
		sh.name = u4(bytes, ptr);
		ptr += 4;
		sh.type = u4(bytes, ptr);
		ptr += 4;
		sh.flags = u4(bytes, ptr);
		ptr += 4;
		sh.addr = u4(bytes, ptr);
		ptr += 4;
		sh.offset = u4(bytes, ptr);
		ptr += 4;
		sh.size = u4(bytes, ptr);
		ptr += 4;
		sh.link = u4(bytes, ptr);
		ptr += 4;
		sh.info = u4(bytes, ptr);
		ptr += 4;
		sh.addralign = u4(bytes, ptr);
		ptr += 4;
		sh.entsize = u4(bytes, ptr);
		ptr += 4;
		return ptr;
	}

	/**
	 * The stream must be positioned just after the four signature bytes, because loadHeader reads
	 * only the remaining 48 bytes of the 52-byte header.
	 */
	public ElfRelocatableUnit load(byte[] elfSignature, InputStream is) throws IOException, ElfLoaderError {
		if (!canLoad(elfSignature)) {
			throw new ElfLoaderError().invalidELFSignature(elfSignature);
		}

		Header header = loadHeader(is);

		// Only 32-bit objects (class 1) are accepted here, even though loadHeader also lets class
		// 2 through.
		if (!(header.e_ident_class == 1)) {
			throw new ElfLoaderError().inconsistentLibrary(2);
		}
		// Section headers must start right after the 52-byte header, since the stream is read
		// forward only and nothing before them is skipped.
		if (!(header.e_shoff == 52)) {
			throw new ElfLoaderError().inconsistentLibrary(4);
		}

		// absoluteBytesPtr tracks the file offset reached in the stream; each section's offset is
		// compared with it to skip padding.
		int absoluteBytesPtr = 52;
		int size = 1 * 40 /* sizeof( SectionHeader ) */;
		byte[] bytes = new byte[size];
		readFully(is, bytes, 0, bytes.length);
		absoluteBytesPtr += size;
		int ptr = 0;
		final ElfRelocatableUnit unit;
		{
			/*
			 * Read First Section Header to have access to info, and extension:
			 */
			SectionHeader firstSection = new SectionHeader();
			// Header 0 is read first because, under ELF extended numbering, it carries the real
			// section count in size and the string table index in link.
			ptr = loadHeader(firstSection, bytes, ptr);

			final int nbSections;
			{
				int temp = header.e_shnum;
				// An e_shnum of 0 means the count did not fit in 16 bits, so it is taken from
				// header 0.
				nbSections = (temp != 0) ? temp : firstSection.size/* extension */;
			}
			// Rejects an empty table, and counts whose header bytes, (n - 1) * 40, would overflow
			// an int.
			if (nbSections < 1 || nbSections - 1 > Integer.MAX_VALUE / 40 /* sizeof( SectionHeader ) */) {
				throw new ElfLoaderError().inconsistentLibrary(4);
			}
			final int strTableHeaderIndex;
			{
				int temp = header.e_shstrndx;
				// An e_shstrndx of 0xffff defers the index to header 0's link field.
				strTableHeaderIndex = (temp != 0xffff) ? temp : firstSection.link;
			}

			// Loading of all other sections headers
			// (as objects, and extracting the reference to the Strings Table
			// header)
			size = 1 * 40 /* sizeof( SectionHeader ) */ * (nbSections - 1);
			bytes = new byte[size];
			readFully(is, bytes, 0, bytes.length);
			absoluteBytesPtr += size;
			ptr = 0;
			SectionHeader strTableHeader = null;
			SectionHeader[] sectionHeaders = new SectionHeader[nbSections];
			sectionHeaders[0] = firstSection;
			// Starts at 1 because header 0 is already loaded; ptr advances by 40 per header.
			for (int headerIndex = 0; ++headerIndex < nbSections;) {
				SectionHeader sh = sectionHeaders[headerIndex] = new SectionHeader();
				if (headerIndex == strTableHeaderIndex) {
					strTableHeader = sh;
				}
				ptr = loadHeader(sh, bytes, ptr);
			}
			// A string table index outside 1..nbSections-1 leaves strTableHeader null, which is
			// allowed only when header 0 is the sole header.
			if (strTableHeader == null && sectionHeaders.length > 1) {
				throw new ElfLoaderError().inconsistentLibrary(1);
			}

			// Calling complementary load for loaders.
			sectionHeadersLoaded(sectionHeaders);

			// currentUnit is set before generation because getExpectedSection and the symbol table
			// registration read it.
			unit = currentUnit = new ElfRelocatableUnit(header.e_machine, header.lsbAndNotMsb(),
					header.e_ident_abiversion, header.e_flags);

			// Section index i (1-based, with 0 the null section) is stored at sections[i - 1];
			// header 0 gets no Section.
			Section[] sections = new Section[nbSections - 1];

			final int[] absoluteBytesPtrRef = { absoluteBytesPtr };

			/*
			 * 1st step: creates sections by reading and adding the data. Reference section
			 * won't be resolved yet: some sections further on the file, at the same level,
			 * can be required, especially for Relocation Table which will require to access
			 * to the Symbol Table as well as to the section it has to apply relocations.
			 */
			for (int sectionIndex = 0; ++sectionIndex < nbSections;) {
				SectionHeader sh = sectionHeaders[sectionIndex];
				assert sh != null; // check[ArrayDim]
				// Sections are created in header order, so their offsets must increase;
				// createSection rejects any offset that goes backwards.
				Section section = createSection(sectionIndex, sh, absoluteBytesPtrRef, is);
				sections[sectionIndex - 1] = section; // check[ArrayDim]
			}
			unit.sections = sections;
			this.sectionHeaders = sectionHeaders;

			/*
			 * 2nd step: the generation is doing by calling the generate method on each
			 * section. This is generating needed references to other section. Call the
			 * generate in a reverse loop since this order can be more efficient when
			 * initializing since only symbolTable section is required to be initialized on
			 * the currentUnit. And the last sections are often the one which are using this
			 * mechanism.
			 */
			final int endIndex = sections.length;
			for (int index = endIndex; --index >= 0;) {
				// Header index is array index + 1, e.g. sections[0] uses sectionHeaders[1].
				currentSectionIndex = index + 1;
				sections[index].generateUsing(this);
			}

		}
		// Every loaded unit needs a symbol table, and only generateSymbolTableSection registers
		// one.
		if (unit.symbolTableSection == null) {
			throw new ElfLoaderError().inconsistentLibrary(ExpectedASymbolTableSection);
		}
		return unit;
	}

	/**
	 * Method for additional treatments after loading all {@linkplain SectionHeader
	 * Section Headers}. You can override it in your {@linkplain ElfLoader} to make
	 * additional verification on {@linkplain SectionHeader Section Headers} and/or
	 * initialize additional/custom sections.
	 * <p>
	 * <b>Note:</b> All sectionHeaders at least actual.
	 *
	 * @param sectionHeaders
	 *            the {@linkplain SectionHeader Section Headers}.
	 */
	protected void sectionHeadersLoaded(SectionHeader[] sectionHeaders) {
	}

	/**
	 * Returns the current {@linkplain SectionHeader}.
	 *
	 * @return the current {@linkplain SectionHeader}.
	 */
	protected SectionHeader currentSectionHeader() {
		// Valid only during generation, after sectionHeaders is set; index 0 is the null header
		// and is never current.
		SectionHeader[] sectionHeaders = this.sectionHeaders;
		assert sectionHeaders != null;
		final int currentSectionIndex = this.currentSectionIndex;
		assert currentSectionIndex > 0;
		SectionHeader sh = sectionHeaders[currentSectionIndex];
		assert sh != null; // check[ArrayDim]
		return sh;
	}

	/**
	 * Calls {@linkplain Section#generateUsing(ElfGenerator)} with better context.
	 * 
	 * @param section
	 *            section to generate.
	 * @param index
	 *            index of the {@linkplain SectionHeader} to set.
	 */
	private void generateSaveAndRestoreContext(Section section, int index) {
		// Linked sections are generated from inside another section's generation. Swapping the
		// index makes currentSectionHeader return the linked header, and restoring it keeps the
		// caller's header for its remaining checks.
		final int previous = currentSectionIndex;
		currentSectionIndex = index;
		section.generateUsing(this);
		currentSectionIndex = previous;
	}

	/**
	 * Extracts the section data as a {@code byte[]}.
	 * 
	 * @param sh
	 *            the corresponding {@link SectionHeader}.
	 * @param absolutePtrRefernce
	 *            the current index in the {@code is} stream.
	 * @param is
	 *            the {@link InputStream} to read.
	 * @return the data of the section as a {@code byte[]}.
	 */
	public byte[] extractDataAsByteArray(SectionHeader sh, int[] absolutePtrRefernce, InputStream is)
			throws IOException {
		// Type 8 is SHT_NOBITS, which occupies no bytes in the file.
		assert sh.type != 8;
		// Sizes of 2^31 or more decode as negative ints through u4 and are rejected.
		if (sh.size < 0) {
			throw new ElfLoaderError().inconsistentLibrary(5);
		}
		final byte[] data = new byte[sh.size];
		readFully(is, data, 0, data.length);
		absolutePtrRefernce[0] += data.length;
		return data;
	}

	/**
	 * Transfers the data of the {@link ProgAllocationSection} read from the stream
	 * to its memory block.
	 * 
	 * @param section
	 *            the {@link ProgAllocationSection}.
	 * @param absolutePtrReference
	 *            the current index in {@code is} stream.
	 * @param is
	 *            the {@link InputStream} to read.
	 * @throws IOException
	 *             if an IO error occurs during the reading of {@code is}.
	 */
	protected void transferSectionDataToMemoryBlock(ProgAllocationSection section, final int[] absolutePtrReference,
			InputStream is) throws IOException {
		// Copies in chunks of at most getTransferBufferSize() bytes, e.g. 1200 bytes with the
		// default 512 go as 512, 512 and 176, or smaller if read returns less.
		byte[] bytes = new byte[getTransferBufferSize()];
		final int size = section.memSize();
		final MemoryBlock block = section.getMemoryBlock();

		for (int totalNbRead = 0; totalNbRead < size;) {
			final int nbRead;
			nbRead = is.read(bytes, 0, Math.min(size - totalNbRead, bytes.length));
			if (nbRead == -1) {
				throw new EOFException();
			}
			// Each chunk is written at totalNbRead, right after the previous one; if onCopyError
			// returns, the loop goes on.
			boolean copyOK = block.copyFrom(bytes, 0, totalNbRead, nbRead);
			if (!copyOK) {
				onCopyError();
			}
			totalNbRead += nbRead;
		}
		// Advances by memSize(), so memSize must equal the bytes the section occupies in the file
		// for later padding computations to stay right.
		absolutePtrReference[0] += size;
	}

	/**
	 * Returns the size of the buffer that should be used to transfer data between a
	 * {@linkplain ProgAllocationSection} and its {@linkplain MemoryBlock}.
	 * <p>
	 * You can override this method.
	 *
	 * @return the size of the transfer buffer.
	 */
	protected int getTransferBufferSize() {
		return 512; // Bytes
	}

	/**
	 * Creates a new section, reading through a stream.
	 * <p>
	 * <b>Note:</b> Performs a skip if there is a padding between two sections. This
	 * can be the case when alignment is greater than 1.
	 * 
	 * @param sectionIndex
	 *            the index of the {@link Section} to create.
	 * @param sh
	 *            the corresponding {@link SectionHeader}.
	 * @param absolutePtrReference
	 *            the index of the beginning of the {@code is} stream.
	 * @param is
	 *            the {@link InputStream} to read.
	 * @return the new {@link Section}; an {@link ElfLoaderError} is thrown if the
	 *         type of the section can not be recognized.
	 */
	public Section createSection(int sectionIndex, SectionHeader sh, int[/* Simulated */] absolutePtrReference,
			InputStream is) throws IOException {

		// Bytes between the current position and sh.offset are read and dropped, e.g. position 100
		// and offset 104 skip 4 bytes. This also consumes the data of sections whose bytes are
		// never read, such as non-allocated PROGBITS.
		int padding = sh.offset - absolutePtrReference[0];
		if (padding < 0) {
			throw new ElfLoaderError().inconsistentLibrary(5);
		}
		if (padding > 0) {
			// The skip buffer holds at least 1 byte and at most one transfer buffer, so large gaps
			// are read in chunks.
			byte[] skipped = new byte[Math.max(1, Math.min(padding, getTransferBufferSize()))];
			for (int remaining = padding; remaining > 0;) {
				int chunk = Math.min(remaining, skipped.length);
				readFully(is, skipped, 0, chunk);
				remaining -= chunk;
			}
		}
		absolutePtrReference[0] += padding;

		final int flags = sh.flags;

		switch (sh.type) {
		case SHT_PROGBITS:

			// Allocated PROGBITS data goes straight into the target memory block instead of a Java
			// array.
			if ((flags & SHF_ALLOC) == SHF_ALLOC) {
				/* Allocate and read sectionHeaderIndex data: */
				ProgAllocationSection section = newProgAllocationSection(sectionIndex, sh);
				transferSectionDataToMemoryBlock(section, absolutePtrReference, is);
				return section;
			} else {
				// The data is not read here and the position is not advanced; the next section's
				// padding skip consumes it.
				return new ProgControlSection(sh.addralign, sh.size);
			}

		case SHT_STRTAB:
			return new StringSection(sh.addralign, extractDataAsByteArray(sh, absolutePtrReference, is));

		case SHT_RELA:
		case SHT_REL:
			return new RelocationSection(sh.addralign, sh.type == SHT_RELA,
					extractDataAsByteArray(sh, absolutePtrReference, is));

		case SHT_SYMTAB:
			return new SymbolTableSection(sh.addralign,
					extractDataAsByteArray(sh, absolutePtrReference, is));

		// NOBITS consumes no file bytes, so the position is unchanged; only allocated NOBITS
		// sections are supported.
		case SHT_NOBITS:
			if ((flags & SHF_ALLOC) == SHF_ALLOC) {
				return newDynamicAllocationSection(sectionIndex, sh);
			} else {
				// Section not supported...
				throw new ElfLoaderError().unknownSectionType(sectionIndex, sh.type);
			}
		default:
			// Create a custom section
			byte[] bytes = extractDataAsByteArray(sh, absolutePtrReference, is);
			Section created = createCustomSection(sh, bytes);
			if (created == null) {
				// Section not supported...
				throw new ElfLoaderError().unknownSectionType(sectionIndex, sh.type);
			}
			return created;
		}
	}

	/**
	 * Returns a new {@link ProgAllocationSection} for the section with index
	 * {@code sectionIndex} linked to the {@link SectionHeader} {@code sh}.
	 * 
	 * @param sectionIndex
	 *            the index of the section.
	 * @param sh
	 *            the corresponding {@link SectionHeader}.
	 * @return the new {@link ProgAllocationSection} reserved for the section data
	 *         described in {@code sh}.
	 */
	protected abstract ProgAllocationSection newProgAllocationSection(int sectionIndex, SectionHeader sh);

	/**
	 * Returns a new {@link DynamicAllocationSection} for the section with index
	 * {@code sectionIndex} linked to the {@link SectionHeader} {@code sh}.
	 * 
	 * @param sectionIndex
	 *            the index of the section.
	 * @param sh
	 *            the corresponding {@link SectionHeader}.
	 * @return the new {@link DynamicAllocationSection} reserved for the section
	 *         data described in {@code sh}.
	 */
	protected abstract DynamicAllocationSection newDynamicAllocationSection(int sectionIndex, SectionHeader sh);

	/**
	 * What to do when recieving a copy error ('copyFrom' method returns
	 * {@code false}.
	 */
	protected abstract void onCopyError();

	/**
	 * Method for additional treatments to create custom Sections. Returns
	 * {@code null} by default. You can override it in your {@linkplain ElfLoader} to
	 * initialize additional/custom sections.
	 * <p>
	 * <b>Note:</b> All sectionHeaders at least actual.
	 *
	 * @param header
	 *            the {@linkplain SectionHeader Section Header} of the new
	 *            {@linkplain Section}.
	 * @param bytes
	 *            the bytes corresponding to the data of the new
	 *            {@linkplain Section}.
	 * @return the created {@linkplain Section section} in case of custom section
	 *         loading, {@code null} otherwise.
	 */
	protected @Nullable Section createCustomSection(SectionHeader header, byte[] bytes) {
		return null;
	}

	/**
	 * Valid indexes are 1..sections.length; 0 and out-of-range values raise code 3.
	 */
	public Section getExpectedSection(int index) {
		final ElfRelocatableUnit currentUnit = this.currentUnit;
		assert currentUnit != null;
		Section[] sections = currentUnit.sections;
		if (sections == null || index <= 0 || index > sections.length) {
			throw new ElfLoaderError().inconsistentLibrary(3);
		}
		Section s = currentUnit.section(index);
		if (s == null) {
			throw new ElfLoaderError().inconsistentLibrary(3);
		}
		return s;
	}

	@Override
	public void generateRelocationSection(final RelocationSection section) {
		SectionHeader sh = currentSectionHeader();

		// Resolve Section's references:
		final int targetSectionIndex = sh.info;

		// Following ELF, info names the section the relocations apply to and link names their
		// symbol table.
		final ProgSection targetSection = section.targetSection = getExpectedProgSection(targetSectionIndex);
		final Section linkedSection = getExpectedSection(sh.link);
		if (!(linkedSection instanceof SymbolTableSection)) {
			throw new ElfLoaderError().inconsistentLibrary(3);
		}
		final SymbolTableSection symbolTable = section.symbolTable = (SymbolTableSection) linkedSection;
		// The symbol table is generated now, out of order, so that its string table is linked
		// before relocation entries name symbols.
		generateSaveAndRestoreContext(symbolTable, sh.link);

		// Check the setting the entSize
		if (targetSection instanceof AllocationSection) {
			// ELF32 relocation entries are 12 bytes with an addend and 8 without; the size is
			// checked only when the target is allocated.
			if ((section.withAddend && sh.entsize != 12) || (!section.withAddend && sh.entsize != 8)) {
				throw new ElfLoaderError().inconsistentLibrary(WrongExpectedEntrySize);
			}
		} else {
			return;
		}
	}

	/**
	 * Returns the expected {@linkplain ProgSection} using
	 * {@code expectedSection(targetSectionIndex)}.
	 */
	protected ProgSection getExpectedProgSection(int targetSectionIndex) {
		// A section of another kind is reported as inconsistent code 3 instead of escaping as a
		// ClassCastException.
		final ProgSection targetSection;
		try {
			targetSection = (ProgSection) getExpectedSection(targetSectionIndex);
		} catch (ClassCastException e) {
			throw new ElfLoaderError().inconsistentLibrary(3);
		}
		return targetSection;
	}
	

	/**
	 * Reads Header.
	 * 
	 * @throws IOException if there are no sufficient data.
	 */
	public Header loadHeader(InputStream is) throws IOException {
		Header header = new Header();

		byte[] bytes = new byte[52];
		// The magic was already consumed by the caller, so reading starts at offset 4 and leaves
		// bytes 0..3 zero; header offsets then match the file.
		readFully(is, bytes, 4, bytes.length - 4);

		header.e_ident_class = bytes[4];
		if (!(header.e_ident_class == 1 || header.e_ident_class == 2)) {
			throw new ElfLoaderError().invalidHeader(1);
		}
		header.e_ident_data = bytes[5];
		if (!(header.e_ident_data == 1 || header.e_ident_data == 2)) {
			throw new ElfLoaderError().invalidHeader(2);
		}
		// Endianness must be set before any u2 or u4 call below, since they decode with this
		// field.
		this.lsbAndNotMsb = header.e_ident_data == 1;
		header.e_ident_version = bytes[6];
		if (!(header.e_ident_version == 1)) {
			throw new ElfLoaderError().invalidHeader(3);
		}
		// e_ident_osabi
		header.e_ident_osabi = bytes[7];
		header.e_ident_abiversion = bytes[8];
		// ElfLoader supports only ET_REL files:
		int ptr = 16;

		int value;
		// e_type must be 1 (ET_REL): only relocatable objects are loaded.
		header.e_type = value = u2(bytes, ptr);
		ptr += 2;
		if (header.e_type != 1) {
			throw new ElfLoaderError().invalidHeaderType(value, ET_REL);
		}

		header.e_machine = value = u2(bytes, ptr);
		ptr += 2;
		if (header.e_machine != supportedMachine()) {
			throw new ElfLoaderError().unsupportedArchitecture(value, supportedMachine());
		}
		header.e_version = value = u4(bytes, ptr);
		ptr += 4;
		// e_version 0 is EV_NONE, which is not a valid version.
		if (value == 0) {
			throw new ElfLoaderError().invalidHeader(4);
		}

		header.e_entry = u4(bytes, ptr);
		ptr += 4;
		header.e_phoff = u4(bytes, ptr);
		ptr += 4;
		header.e_shoff = u4(bytes, ptr);
		ptr += 4;
		header.e_flags = u4(bytes, ptr);
		ptr += 4;
		header.e_ehsize = u2(bytes, ptr);
		ptr += 2;
		header.e_phentsize = u2(bytes, ptr);
		ptr += 2;
		header.e_phnum = u2(bytes, ptr);
		ptr += 2;
		header.e_shentsize = u2(bytes, ptr);
		ptr += 2;
		header.e_shnum = u2(bytes, ptr);
		ptr += 2;
		header.e_shstrndx = u2(bytes, ptr);
		ptr += 2;
		return header;
	}
	
	/**
	 * Read bytes fully from an  {@link InputStream}.
	 *  
	 * @throws IOException if there are no sufficient data.
	 */
	private void readFully(InputStream is, byte[] bytes, int offset, int length) throws IOException {
		final int end = offset + length;
		while (offset < end) {
			int nbRead = is.read(bytes, offset, end - offset);
			if (nbRead != -1)
				offset += nbRead;
			else
				throw new EOFException();
		}
	}

	/**
	 * Reads one Byte.
	 * 
	 * @param bytes
	 *            current bytes array.
	 * @param ptr
	 *            point id.
	 * @return the unsigned byte value.
	 */
	public static int u1(byte[] bytes, int ptr) {
		// Masking keeps the value in 0..255 instead of sign-extending it, e.g. (byte) 0xF0 gives
		// 240.
		return bytes[ptr] & 0xff;
	}

	/**
	 * Returns two bytes from a bytes array according to the loader endianness.
	 * 
	 * @param bytes
	 *            current bytes array.
	 * @param ptr
	 *            point id.
	 * @return the two bytes as an integer.
	 */
	public int u2(byte[] bytes, int ptr) {
		return u2(bytes, ptr, lsbAndNotMsb);
	}

	/**
	 * Returns four bytes from a bytes array according to the loader endianness.
	 * 
	 * @param bytes
	 *            current bytes array.
	 * @param ptr
	 *            point id.
	 * @return the four bytes as an integer.
	 */
	public int u4(byte[] bytes, int ptr) {
		return u4(bytes, ptr, lsbAndNotMsb);
	}

	/**
	 * Returns two bytes from a bytes array according to the given endianness.
	 * 
	 * @param bytes
	 *            current bytes array.
	 * @param ptr
	 *            point id.
	 * @param lsbAndNotMsb
	 *            true if Endianness is little.
	 * @return the two bytes as an integer.
	 */
	public static int u2(byte[] bytes, int ptr, boolean lsbAndNotMsb) {
		// For example, bytes 0x34, 0x12 decode to 0x1234 in little-endian and 0x3412 in
		// big-endian.
		if (lsbAndNotMsb) {
			return (bytes[ptr++] & 0xff) | (bytes[ptr++] & 0xff) << 8;
		} else {
			return (bytes[ptr++] & 0xff) << 8 | (bytes[ptr++] & 0xff);
		}
	}

	/**
	 * Returns four bytes from a bytes array according to the given endianness.
	 * 
	 * @param bytes
	 *            current bytes array.
	 * @param ptr
	 *            point id.
	 * @param lsbAndNotMsb
	 *            true if Endianness is little.
	 * @return the four bytes as an integer.
	 */
	public static int u4(byte[] bytes, int ptr, boolean lsbAndNotMsb) {
		// The result is a signed int, so values of 2^31 and above come back negative.
		if (lsbAndNotMsb) {
			return (bytes[ptr++] & 0xff) | (bytes[ptr++] & 0xff) << 8 | (bytes[ptr++] & 0xff) << 16
					| (bytes[ptr] & 0xff) << 24;
		} else {
			return (bytes[ptr++] & 0xff) << 24 | (bytes[ptr++] & 0xff) << 16 | (bytes[ptr++] & 0xff) << 8
					| (bytes[ptr] & 0xff);
		}
	}

	/**
	 * Write four bytes in a bytes array according to the given endianness.
	 * 
	 * @param bytes
	 *            current bytes array.
	 * @param ptr
	 *            point id.
	 * @param lsbAndNotMsb
	 *            true if Endianness is little.
	 * @param value
	 * 			  the bytes as an integer.
	 */
	public static void writeU4(byte[] bytes, int ptr, boolean lsbAndNotMsb, int value) {
		// Inverse of u4: u4 with the same byte order reads value back.
		if (lsbAndNotMsb) {
			bytes[ptr++] = (byte) value;
			bytes[ptr++] = (byte) (value >>> 8);
			bytes[ptr++] = (byte) (value >>> 16);
			bytes[ptr++] = (byte) (value >>> 24);
		} else {
			bytes[ptr++] = (byte) (value >>> 24);
			bytes[ptr++] = (byte) (value >>> 16);
			bytes[ptr++] = (byte) (value >>> 8);
			bytes[ptr++] = (byte) value;
		}
	}
	
	@Override
	public void generateSymbolTableSection(SymbolTableSection node) {
		// A symbol table can be reached twice, once through a relocation section and once from the
		// main loop. This guard makes the second call a no-op, which also keeps the
		// single-symbol-table check below from firing.
		if (node.stringSection != null) {
			return;
		}
		SectionHeader header = currentSectionHeader();

		final Section linkedSection = getExpectedSection(header.link);
		if (!(linkedSection instanceof StringSection)) {
			throw new ElfLoaderError().inconsistentLibrary(3);
		}
		final StringSection stringTable = (StringSection) linkedSection;
		generateSaveAndRestoreContext(stringTable, header.link);
		node.stringSection = stringTable;

		// ELF32 symbol entries are 16 bytes.
		if (header.entsize != 16) {
			throw new ElfLoaderError().inconsistentLibrary(WrongExpectedEntrySize);
		} else {
			final ElfRelocatableUnit currentUnit = this.currentUnit;
			assert currentUnit != null;
			// Code 6 marks a second symbol table; a unit keeps only one.
			if (currentUnit.symbolTableSection != null) {
				throw new ElfLoaderError().inconsistentLibrary(6);
			} else {
				currentUnit.symbolTableSection = node;
			}
		}
	}

	@Override
	public void generateStringSection(StringSection section) {
	}

	@Override
	public void generateDynamicAllocationSection(DynamicAllocationSection section) {
	}

	@Override
	public void generateProgAllocationSection(ProgAllocationSection node) {
	}

	@Override
	public void generateProgControlSection(ProgControlSection node) {
	}

	@Override
	public void generateTargetSpecificSection(TargetSpecificSection node) {
	}

	@Override
	public void generateElfRelocatableUnit(ElfRelocatableUnit unit) {
		// The loader does not generate units or entries, so reaching these methods is an error.
		throw new RuntimeException();
	}

	@Override
	public void generateRelocationEntry(RelocationEntry entry) {
		throw new RuntimeException();
	}

	@Override
	public void generateSymbolTableEntry(SymbolTableEntry node) {
		throw new RuntimeException();
	}

	/* Constructors of Store classes... */

	public static RelocationEntry loadRelocationEntry(ElfUnit unit, RelocationSection section, int entryIndex) {

		// Entries are fixed size, so entry i starts at i * entrySize(), with r_offset and r_info
		// first.
		int ptr = entryIndex * section.entrySize();
		boolean lsbAndNotMsb = unit.lsbAndNotMsb;
		byte[] bytes = section.data; // This is not a clone!

		int r_offset = u4(bytes, ptr, lsbAndNotMsb);
		ptr += 4;
		int r_info = u4(bytes, ptr, lsbAndNotMsb);
		ptr += 4;

		SymbolTableSection symbolTable = section.symbolTable;
		assert symbolTable != null;
		// Symbol index 0 yields a null symbol.
		SymbolTableEntry symbol = loadSymbolTableEntry(unit, symbolTable,
				RelocationEntry.ELF32_R_SYM(r_info));
		int relocType = RelocationEntry.ELF32_R_TYPE(r_info);

		int addend;
		// Only RELA entries carry an addend; REL entries get a fixed marker value.
		if (section.withAddend) {
			addend = u4(bytes, ptr, lsbAndNotMsb);
			ptr += 4;
		} else {
			addend = 0xCAFECAFE; // Illegal!
		}
		return new RelocationEntry(r_offset, symbol, relocType, addend);
	}

	@Nullable
	public static SymbolTableEntry loadSymbolTableEntry(ElfUnit unit, SymbolTableSection section, int symbolIndex) {
		// Entry 0 is the reserved undefined symbol and maps to null.
		if (symbolIndex == 0) {
			return null;
		}
		final StringSection stringTable = section.stringSection;
		assert stringTable != null;

		boolean lsbAndNotMsb = unit.lsbAndNotMsb;
		byte[] bytes = section.data; // This is not a clone!

		// Only whole 16-byte entries count, e.g. 40 bytes hold entries 0 and 1.
		if (symbolIndex < 0 || symbolIndex >= bytes.length / 16) {
			throw new ElfLoaderError().inconsistentLibrary(WrongExpectedEntrySize);
		}
		// Entry layout: name 4, value 4, size 4, info 1, other 1, section index 2 bytes.
		int ptr = symbolIndex * 16;

		int nameIndex = u4(bytes, ptr, lsbAndNotMsb);
		ptr += 4;
		byte[] name = stringTable.getName(nameIndex);
		int value = u4(bytes, ptr, lsbAndNotMsb);
		ptr += 4;
		int size = u4(bytes, ptr, lsbAndNotMsb);
		ptr += 4;
		int info = u1(bytes, ptr);
		ptr += 1;
		int other = u1(bytes, ptr);
		ptr += 1;
		int sectionIndex = u2(bytes, ptr, lsbAndNotMsb);
		ptr += 2;
		Section targetSection = unit.section(sectionIndex);
		// When unit.section gives no section for the index, the raw index is kept instead.
		if (targetSection == null) {
			return new SymbolTableEntry(name, value, size, info, other, sectionIndex);
		} else {
			return new SymbolTableEntry(name, value, size, info, other, targetSection);
		}
	}
}
