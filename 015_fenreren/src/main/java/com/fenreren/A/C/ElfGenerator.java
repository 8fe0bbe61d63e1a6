package com.fenreren.A.C;

import com.fenreren.A.B.k;
import com.fenreren.A.B.l;
import com.fenreren.A.B.m;
import com.fenreren.A.B.n;
import com.fenreren.A.B.o;
import com.fenreren.A.p;
import com.fenreren.A.q;
import com.fenreren.A.r;
import com.fenreren.A.s;
import com.fenreren.A.t;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Builds the generated ELF into a {@link a} underlying byte
 * array from an ELF abstract representation.
 */
public class ElfGenerator implements com.fenreren.A.D.c, com.fenreren.A.d {
	/**
	 * The ELF magic, the header field order and the 52/32/40/16/12/8 byte sizes used below are
	 * those of the 32-bit ELF layout.
	 */
	private static final int INDEX_4 = 4;
	private static final int MASK_15 = 15;
	private static final int ZERO = 0;
	private static final int MASK_15_B = 15;
	private static final int ONE = 1;
	private static final int TWO = 2;

	/**
	 * A mean of collecting errors
	 */
	public com.fenreren.product.error.a errorHandler;

	private a stream;
	private com.fenreren.A.B.f file;
	private com.fenreren.A.D.h currentHeader;
	private com.fenreren.A.D.g currentProgramHeader;

	/** Bit composition for {@link #quietFlags} field */
	public static final int ERROR_NULL_ABS = 0x1;
	/**
	 * Bit set of error conditions not reported; ERROR_NULL_ABS is the only bit tested here.
	 */
	private int quietFlags;
	/**
	 * Bit 0x1 enables streaming mode and bit 0x2 enables string section rebuilding.
	 */
	private int generateFlags;
	/**
	 * Indexed by section generationId, which prepareSectionNames sets to the position in the
	 * file's section array.
	 */
	private e[] sectionEntries;
	/**
	 * Indexed by symbol generationId, assigned in registration order by newSymbolEntry across all
	 * symbol tables.
	 */
	private ArrayList symbolEntries;
	/**
	 * Kept as a field because visitSegment reads it to place a segment of type 6 (PT_PHDR) over
	 * the program header table.
	 */
	private int programHeaderOffset;

	/**
	 * Builds a generator linked to an error handler. The generation process
	 * wont reset the content of error handler.
	 * 
	 * @param errorHandler
	 *            to use when errors occur during generation.
	 */
	public ElfGenerator(com.fenreren.product.error.a errorHandler) {
		this.errorHandler = errorHandler;
	}

	/**
	 * Turn on streaming mode, the section headers are reserved before the
	 * section contents.
	 * 
	 * @param yes
	 *            true is streaming is enabled, else false
	 */
	public void setGenerateForStreaming(boolean yes) {
		setFlag(0x1, yes);
	}

	/**
	 * Rebuilds the non allocated string sections from the section and symbol
	 * names.
	 * 
	 * @param yes
	 *            true is the string sections should be rebuilt, else false
	 */
	public void setGenerateStringSection(boolean yes) {
		setFlag(0x2, yes);
	}

	private void setFlag(int flag, boolean yes) {
		if (yes)
			generateFlags |= flag;
		else
			generateFlags &= ~flag;
	}

	/**
	 * Avoids error emission for all erroneous conditions
	 */
	public void setQuietErrors() {
		// -1 sets every bit, so isQuiet returns true for any non-zero flag mask.
		quietFlags = -1;
	}

	/**
	 * Avoids error emission for some erroneous conditions given as parameter
	 * 
	 * @param flags
	 *            flags of the conditions that should not be reported
	 */
	public void setQuietErrors(int flags) {
		// Only adds bits; this class has no way to clear a quiet flag once set.
		quietFlags |= flags;
	}

	/**
	 * Compute if erroneous condition have to be reported
	 * 
	 * @param flags
	 *            flags of the conditions to check
	 * @return true is erroneous condition should not notified to the handler,
	 *         else false
	 */
	public boolean isQuiet(int flags) {
		return (quietFlags & flags) != 0;
	}

	/**
	 * @return true if generating for streaming
	 */
	public boolean getGenerateStreaming() {
		return (generateFlags & 0x1) != 0;
	}

	/**
	 * @return true if generating string section
	 */
	public boolean getGenerateStringSection() {
		return (generateFlags & 0x2) != 0;
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean generate(com.fenreren.A.i objectFile, a generationStream) {
		this.stream = generationStream;
		com.fenreren.A.B.f objectElf = (com.fenreren.A.B.f) objectFile;
		this.file = objectElf;
		// One slot per section; prepareSectionNames fills every slot before any other step reads
		// them.
		this.sectionEntries = new e[objectElf.sections.length];
		this.symbolEntries = new ArrayList();

		// generate body
		objectElf.generateUsing(this);

		// clean state
		this.stream = null;
		// Fields are cleared so a later call starts from fresh state; errorHandler is kept and
		// never reset.
		this.file = null;
		this.sectionEntries = null;
		this.symbolEntries = null;
		this.currentHeader = null;
		this.currentProgramHeader = null;
		return true;
	}

	/**
	 * Generate all string-based sections (symbol names)
	 */
	private void assignStringIndices() {
		com.fenreren.A.B.f file = this.file;
		assert file != null;
		ArrayList sections = new ArrayList(1);
		Class memberType = o.class;
		com.fenreren.A.D.d.getAllSectionsOfType(file, memberType,
				sections);
		Iterator iter = sections.iterator();
		while (iter.hasNext()) {
			o symbolTableSection = (o) iter.next();
			m stringSection = symbolTableSection
					.getStringSection();
			boolean generateString = shouldUseStringSection(stringSection);
			n[] symbolList = symbolTableSection.entries;
			int index;
			if (generateString)
				initStringSection(stringSection);
			// Walks the table backwards, so symbol generationIds are assigned in reverse table
			// order, while symbolTableSectionIndex keeps the real table position.
			for (index = symbolList.length; --index >= 0;) {
				n symbol = symbolList[index];
				j symbolEntry = newSymbolEntry(symbol);
				int stringSectionIndex;
				if (generateString)
					stringSectionIndex = appendString(stringSection, symbol
							.getName());
				else {
					stringSectionIndex = getSymbolIndex(stringSection, symbol
							.getName());
					// A name absent from a kept string table is reported and falls back to offset
					// 0, the empty name.
					if (stringSectionIndex == -1) {
						stringSectionIndex = ZERO;
						errorHandler.add(new com.fenreren.A.C.A.a()
								.missingSymbolName(symbol.getName()));
					}
				}
				symbolEntry.stringSectionIndex = stringSectionIndex;
				symbolEntry.symbolTableSectionIndex = index;
			}
		}
	}

	/**
	 * Tell if the string table, given as parameter should be generated
	 * 
	 * @param stringSection
	 *            the string table
	 * @return true if the string table should be generated, otherwise false
	 */
	private boolean shouldUseStringSection(p stringSection) {
		// Flag 2 is SHF_ALLOC, so only non-allocated string tables are rebuilt; allocated ones
		// already have fixed addresses and contents.
		return getGenerateStringSection()
				&& (stringSection.getFlags() & 2) == ZERO;
	}

	/**
	 * Writes the current program header at the given position.
	 * 
	 * @param segment
	 *            The segment the header of which is written.
	 * @param stream
	 *            generation stream used for movements.
	 * @param segmentHeaderOffset
	 *            offset of the segment header into the generated binary.
	 * @return next segment entry position
	 */
	private int generateSegmentHeaderAt(com.fenreren.A.o segment, a stream,
			int segmentHeaderOffset) {
		// Saves the append position so that writing the header earlier in the file does not
		// disturb section content output.
		int currentGenerationOffset = stream.relativeAddressNextByte();

		com.fenreren.A.D.g programHeader = currentProgramHeader;
		assert programHeader != null;

		// go to target position to append to program header continuum
		stream.movePtr(segmentHeaderOffset);

		// append header and compute next one
		generateProgramHeader(programHeader);
		int nextGenerationOffset = stream.relativeAddressNextByte();

		// return back to previous position
		stream.movePtr(currentGenerationOffset);
		// End of the header just written, which is the slot for the next program header.
		return nextGenerationOffset;
	}

	/**
	 * Compute the relative generation offset of given section, into the section
	 * header table
	 * 
	 * @param sectionHeader
	 *            to add
	 * @param sectionHeaderOffset
	 *            the section header table relative generation offset
	 * @return relative offset of next section header
	 */
	private int generateSectionHeaderAt(com.fenreren.A.D.h sectionHeader,
			int sectionHeaderOffset) {
		a stream = this.stream;
		assert stream != null;
		int currentGenerationOffset = stream.relativeAddressNextByte();
		// go to target position to append to section header continuum
		stream.movePtr(sectionHeaderOffset);

		// append header and compute next one
		generateSectionHeader(sectionHeader);
		int nextGenerationOffset = stream.relativeAddressNextByte();

		// return back to previous position
		stream.movePtr(currentGenerationOffset);
		// End of the header just written, which is the slot for the next section header.
		return nextGenerationOffset;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void visitObjectFile(com.fenreren.A.i objectFile) {
		// precondition
		a stream = this.stream;
		assert stream != null;
		// Must run first: it assigns section generationIds and creates the section entries that
		// every later lookup relies on.
		m stringTableSection = prepareSectionNames();
		assignStringIndices();

		com.fenreren.A.B.f objectFile_elf = (com.fenreren.A.B.f) objectFile;
		k[] sectionsCopy = objectFile_elf.sections;
		l[] segmentsCopy = objectFile_elf.segments;

		// reserve header
		com.fenreren.A.D.f generatedHeader = new com.fenreren.A.D.f();
		generatedHeader.e_ident_class = objectFile.getClassId();
		generatedHeader.e_ident_data = objectFile.getEncoding();
		generatedHeader.e_ident_version = objectFile.getVersion();
		generatedHeader.e_ident_osabi = objectFile.getOSABI();
		generatedHeader.e_ident_abiversion = objectFile.getABIVersion();
		generatedHeader.e_type = objectFile.getType();
		generatedHeader.e_machine = objectFile.getMachine();
		// Both e_ident version and e_version take the same value from the object file.
		generatedHeader.e_version = objectFile.getVersion();
		generatedHeader.e_entry = objectFile.getEntryAddress().u4();
		generatedHeader.e_flags = objectFile.getFlags();
		generatedHeader.e_ehsize = 52;
		generatedHeader.e_phentsize = 32;
		generatedHeader.e_shentsize = 40;
		generatedHeader.e_shnum = sectionsCopy.length;

		// Add one for null entry
		generatedHeader.e_shnum += ONE;
		generatedHeader.e_shstrndx = sectionIndex(stringTableSection);
		// The header is written last, once e_shoff is known; only its 52 bytes are reserved here.
		int headerPosition = stream.reserveBytes(52);

		// reserve program header
		if (segmentsCopy.length != ZERO) {
			int segHeadersTableSize = segmentsCopy.length * 32;
			programHeaderOffset = stream.reserveBytes(segHeadersTableSize);
			generatedHeader.e_phnum = segmentsCopy.length;
		} else
			// no segment
			programHeaderOffset = 0;
		generatedHeader.e_phoff = programHeaderOffset;

		// reserve section entries on stream
		int sectionHeaderPosition = 0;
		int sectionsNumber = sectionsCopy.length;
		if (getGenerateStreaming())
			sectionHeaderPosition = reserveSectionHeaders(sectionsNumber);

		// reserve elf sections in file
		k[] orderedSections = orderSections(sectionsCopy,
				segmentsCopy);
		for (int index = ZERO; index < orderedSections.length; index++) {
			k elf_section = orderedSections[index];
			e gen_section = sectionEntryOf(elf_section);

			// Sections already written with their segment are skipped; such a section must belong
			// to a load segment.
			if (gen_section.isGenerated()) {

				// This must belongs to a segment
				com.fenreren.product.A.a
						.check(((k) elf_section)
								.getLoadSegment() != null);

			} else {
				l segment = elf_section.segment;
				if (segment == null) {

					// section not in a segment, no padding
					potentialSectionPadding(elf_section);

					// append to section data continuum
					generateSection(elf_section);

				} else {
					com.fenreren.A.n firstSection = segment.getSections()[ZERO];
					// padding from last section of previous Load segment

					// Padding according address property

					int elfSectionOffset = firstSection
							.getOffsetFromLoadSegment();
					int currentOutputSize = stream.relativeAddressNextByte();
					int paddingNeeded;
					// Pads up to the first section's required offset from the load segment;
					// nothing happens if the output is already past it.
					if ((paddingNeeded = elfSectionOffset - currentOutputSize) > ZERO) {
						appendPadding(paddingNeeded, null);
					}

					// Padding according only alignment property.
					int alignmentLimit = segment.getAlignment();
					if (com.fenreren.A.D.d.isAlignmentConstraint(alignmentLimit)) {
						com.fenreren.A.a virt = segment.getVirtualAddress();
						int alignVirtMod = virt.modulo(alignmentLimit).u4();
						int alignVirtPhyMod = firstSection.getAddress().u4()
								- virt.u4();
						int alignVirtPhyMod_assert = (int) (stream
								.relativeAddressNextByte() - alignVirtPhyMod)
								% alignmentLimit;

						// Pads so that the segment start's file offset equals its virtual address
						// modulo the alignment. Example: align 0x1000, virt 0x8000_1234 (mod
						// 0x234), first section at virt+0x10, position 0x100: (0x100-0x10)%0x1000
						// = 0xF0, padding 0x144, new position 0x244.
						if (alignVirtMod >= alignVirtPhyMod_assert)
							// total padding
							paddingNeeded = alignVirtMod - alignVirtPhyMod_assert;
						else
							// alignVirtMod is < alignVirtPhyMod_assert
							paddingNeeded = alignmentLimit
									- alignVirtPhyMod_assert + alignVirtMod;
						appendPadding(paddingNeeded, null);
					}

					// start of the loadable content
					int startOfLoadable = stream.relativeAddressNextByte();
					// Append loadable sections contents
					k[] son_of_first_segment = segment.sections;
					for (int i = ZERO; i < son_of_first_segment.length; i++) {
						elf_section = son_of_first_segment[i];

						// at this point we are after end of previous section
						int alreadyWritten = stream.relativeAddressNextByte()
								- startOfLoadable;
						// Keeps each section at its offset relative to the segment's first
						// section, filling any gap left by the previous one.
						paddingNeeded = (elf_section
								.getOffsetFromLoadSegment() - elfSectionOffset)
								- alreadyWritten;

						appendPadding(paddingNeeded, null);

						// append to loadable section
						generateSection(elf_section);
					}
				}
			}
		}

		// Generate program headers
		if (segmentsCopy.length > ZERO) {
			int programHeaderAppendPosition = programHeaderOffset;
			for (int index = ZERO; index < segmentsCopy.length; index++) {
				com.fenreren.A.o segment = segmentsCopy[index];

				// fills the current program header
				segment.generateUsing(this);

				programHeaderAppendPosition = generateSegmentHeaderAt(segment, stream,
						programHeaderAppendPosition);
			}
		}

		// force a section padding at the end of segment content, to align
		// the section header table on 2 bytes.
		potentialSectionPadding(TWO);
		if (!getGenerateStreaming())
			sectionHeaderPosition = reserveSectionHeaders(sectionsNumber);
		generatedHeader.e_shoff = sectionHeaderPosition;

		// append for section 0
		com.fenreren.A.D.h nullSectionHeader = new com.fenreren.A.D.h();
		// Writes the zeroed null header at index 0; the returned position is the slot for the
		// first real section.
		int currentHeaderPosition = generateSectionHeaderAt(nullSectionHeader,
				sectionHeaderPosition);

		// Compute header & append
		for (int i = ZERO; i < sectionsCopy.length; i++) {
			k sec = sectionsCopy[i];
			e sectionEntry = sectionEntryOf(sec);
			com.fenreren.A.D.h sectionHeader = sectionEntry.header;
			assert sectionHeader != null;
			currentHeaderPosition = generateSectionHeaderAt(sectionHeader,
					currentHeaderPosition);
		}

		// at the end, rewrite elf header
		int currentGenerationOffset = stream.relativeAddressNextByte();
		// go to target position of the elf header
		stream.movePtr(headerPosition);
		generateHeader(generatedHeader);
		stream.movePtr(currentGenerationOffset);
	}

    /**
     * Returns all sections in the order given by f.getSectionsGenerationOrder; the result must
     * contain exactly as many entries as there are sections.
     */
    private k[] orderSections(
            k[] originalSections,
            l[] originalSegments) {
        int nbOriginalSections = originalSections.length;
        com.fenreren.A.C.SectionInfo[] sectionInfos = new com.fenreren.A.C.SectionInfo[nbOriginalSections];
        int i;
        ArrayList loadableSections = new ArrayList();
        for (i = 0; i < originalSections.length; i++) {
            k s = originalSections[i];
            com.fenreren.A.C.SectionInfo info = new com.fenreren.A.C.SectionInfo(s);
            // Relies on generationIds being 0..n-1, as set by prepareSectionNames.
            sectionInfos[s.generationId] = info;
            loadableSections.add(info);
        }
        com.fenreren.A.C.SectionInfo[] loadableSectionsA = (com.fenreren.A.C.SectionInfo[]) (loadableSections
                .toArray(new com.fenreren.A.C.SectionInfo[loadableSections.size()]));

        ArrayList loadSegments = new ArrayList();
        for (i = 0; i < originalSegments.length; i++) {
            l s = (l) originalSegments[i];
            ArrayList loadableSectionsOfSegment = new ArrayList();
            com.fenreren.A.C.d loadSegmentInfo = new com.fenreren.A.C.d(
                    s);
            loadSegments.add(loadSegmentInfo);

            k[] sections = s.sections;
            for (int j = 0; j < sections.length; j++) {
                k ss = sections[j];
                com.fenreren.A.C.SectionInfo info = sectionInfos[ss.generationId];
                assert info != null;

                loadableSectionsOfSegment.add(info);
                // Only a load segment becomes the section's loadSegment; other segments leave it
                // unchanged.
                if (loadSegmentInfo.isLoadSegment()) {
                    info.loadSegment = loadSegmentInfo;
                }
            }

            loadSegmentInfo.sections = (com.fenreren.A.C.SectionInfo[]) (loadableSectionsOfSegment
                    .toArray(new com.fenreren.A.C.SectionInfo[loadableSectionsOfSegment
                            .size()]));
        }

        g[] orderedSectionHeaders = f
                .getSectionsGenerationOrder(loadableSectionsA, (com.fenreren.A.C.d[]) loadSegments
                        .toArray(new com.fenreren.A.C.d[loadSegments
                                .size()]));

        k[] orderedLoadableSections = new k[nbOriginalSections];
        for (i = nbOriginalSections; --i >= 0;) {
            orderedLoadableSections[i] = ((com.fenreren.A.C.SectionInfo) orderedSectionHeaders[i]).section;
        }
        return orderedLoadableSections;
    }

	/**
	 * Reserve space in the file for required number of section headers.
	 * 
	 * @param sectionsNumber
	 *            number
	 * @return position of the reserved section headers table
	 */
	private int reserveSectionHeaders(int sectionsNumber) {
		// precondition
		a stream = this.stream;
		assert stream != null;
		// Add one for null entry
		sectionsNumber++;

		// reserve section headers table
		int sectionHeaderPosition = stream.reserveBytes(sectionsNumber
				* 40);
		return sectionHeaderPosition;
	}

	/**
	 * Avoid to always search <code>sectionIndex</code> to be done on a null
	 * section.
	 * 
	 * @param section
	 *            to compute index
	 * @return linked section index or 0 if no section.
	 */
	private int linkIndex(com.fenreren.A.n section) {
		return section == null ? ZERO : sectionIndex(section);
	}

	/**
	 * Compute a sectionEntry index. Compute a sectionEntry index into the whole
	 * file sections(data & headers)
	 * 
	 * @param nextSection
	 *            section to compute index
	 * @return it's index
	 */
	private int sectionIndex(com.fenreren.A.n nextSection) {
		// Adds one for the null section at index 0: the section with generationId 0 has header
		// index 1.
		return ((k) nextSection).generationId + ONE;
	}

	/**
	 * Compute the data of section, it's size and address (in virtual space,
	 * memory). The addresses should be set during address allocation phase.
	 */
	private void generateSection(k section) {
		// preconditions
		a stream = this.stream;
		assert stream != null;

		com.fenreren.A.D.h nextHeader = new com.fenreren.A.D.h();

		currentHeader = nextHeader;

		int dotNameIndex = sectionStringIndex(section);
		nextHeader.name = dotNameIndex;
		int type = section.getType();
		nextHeader.type = type;
		nextHeader.flags = section.getFlags();
		nextHeader.addr = section.getAddress().u4();
		// The offset is taken before the content is appended, so any padding must already have
		// been written.
		nextHeader.offset = stream.relativeAddressNextByte();
		// The size comes from the section model, not from the number of bytes written.
		nextHeader.size = section.getSize();
		nextHeader.addralign = section.getAlignment();

		// compute data
		section.generateUsing(this);

		// record in section entry, once the data appended
		assert sectionEntryOf(section).header == null;
		// Recorded after the visit; each section must be generated at most once.
		sectionEntryOf(section).header = nextHeader;
	}

	/**
	 * Called here only with n = 2: returns m for even m, 2*m for odd m, and 2 for m = 1. Example:
	 * lcm(2, 4) = 4, lcm(2, 3) = 6.
	 */
	private static int lcm(int n, int m) {
		int i = 1, t = n, d = m;
		while (t != 1) {
			if (d == 1)
				return n;
			if (++i > t || i > d)
				return t * d;
			if (t % i == 0 && d % i == 0) {
				t /= i;
				d /= i;
			}
		}
		return m;
	}

	/**
	 * compute padding for given section
	 * 
	 * @param alignmentLimit
	 *            forces the data alignement
	 */
	public void potentialSectionPadding(int alignmentLimit) {
		// Computes potential needed padding of previous section for
		// given section, in order to match alignment requirements.
		a stream = this.stream;
		assert stream != null;
		int modulo;
		// Example: next byte at 13 with alignment 4 gives 3 padding bytes.
		if ((modulo = stream.relativeAddressNextByte() % alignmentLimit) != 0) {
			// append padding bytes
			appendPadding(alignmentLimit - modulo, null);
		}
	}

	/**
	 * compute potential padding needed before appending this discrete section
	 * value by to the content. Padding is needed to match section alignment
	 * constraint (2 at least).
	 * 
	 * @param section
	 *            section to compute alignment properties
	 */
	public void potentialSectionPadding(com.fenreren.A.n section) {
		int align = TWO;
		int alignFromProperty;
		// The alignment is at least 2; a non-positive section alignment leaves it at 2.
		if ((alignFromProperty = section.getAlignment()) > ZERO) {
			align = lcm(align, alignFromProperty);
		}
		potentialSectionPadding(align);
	}

	/**
	 * This method write 'count' times 'bytes' into stream. bytes are repeated
	 * if necessary
	 * 
	 * @param count
	 *            number of byte to append
	 * @param bytes
	 *            to add
	 */
	public void appendPadding(int count, byte[] bytes) {
		assert count >= ZERO;
		a stream = this.stream;
		assert stream != null;

		// With no pattern the bytes are only reserved through reserveBytes.
		if (bytes == null)
			stream.reserveBytes(count);
		else {
			int def = bytes.length;
			int index = ZERO;

			// The pattern is repeated cyclically: count 5 with bytes {A, B} writes A B A B A.
			for (int i = count; --i >= ZERO;) {
				stream.writeU1(bytes[index++]);

				// turn index to zero when bytes reach
				// end
				if (index == def)
					index = ZERO;
			}
		}
	}

	/**
	 * This method writes header in stream
	 */
	public void generateHeader(com.fenreren.A.D.f file_header) {
		// preconditions
		a stream = this.stream;
		assert stream != null;

		int commonHeaderStartOffset = stream.bytesPtr;

		// Generates the common header
		stream.writeU1(127);
		stream.writeU1(69);
		stream.writeU1(76);
		stream.writeU1(70);
		stream.writeU1(file_header.e_ident_class);
		stream.writeU1(file_header.e_ident_data);
		stream.writeU1(file_header.e_ident_version);
		stream.writeU1(file_header.e_ident_osabi);
		stream.writeU1(file_header.e_ident_abiversion);

		// Move to the elf header after common header
		stream.bytesPtr = commonHeaderStartOffset
				+ 16;

		stream.writeU2(file_header.e_type);
		stream.writeU2(file_header.e_machine);
		stream.writeU4(file_header.e_version);
		stream.writeU4(file_header.e_entry);
		stream.writeU4(file_header.e_phoff);
		stream.writeU4(file_header.e_shoff);
		stream.writeU4(file_header.e_flags);
		stream.writeU2(file_header.e_ehsize);
		stream.writeU2(file_header.e_phentsize);
		stream.writeU2(file_header.e_phnum);
		stream.writeU2(file_header.e_shentsize);
		stream.writeU2(file_header.e_shnum);
		stream.writeU2(file_header.e_shstrndx);
	}

	/**
	 * This method writes a program header (using ELF generation stream defined
	 * by {@link #stream} field)
	 */
	public void generateProgramHeader(com.fenreren.A.D.g header) {
		a stream = this.stream;
		assert stream != null;
		// Eight 4-byte words, 32 bytes, matching e_phentsize.
		stream.writeU4(header.type);
		stream.writeU4(header.offset);
		stream.writeU4(header.virtualAddress);
		stream.writeU4(header.physicalAddress);
		stream.writeU4(header.fileSize);
		stream.writeU4(header.memSize);
		stream.writeU4(header.flags);
		stream.writeU4(header.align);
	}

	/**
	 * This method writes a section header at the {@link #stream}, whether the
	 * section type
	 */
	public void generateSectionHeader(com.fenreren.A.D.h header) {
		// precondition
		a stream = this.stream;
		assert stream != null;
		// Ten 4-byte words, 40 bytes, matching e_shentsize and reserveSectionHeaders.
		stream.writeU4(header.name);
		stream.writeU4(header.type);
		stream.writeU4(header.flags);
		stream.writeU4(header.addr);
		stream.writeU4(header.offset);
		stream.writeU4(header.size);
		stream.writeU4(header.link);
		stream.writeU4(header.info);
		stream.writeU4(header.addralign);
		stream.writeU4(header.entsize);
	}

	// //////////////////////////////////////////////////////////////////////////
	// Visitors for sections
	// //////////////////////////////////////////////////////////////////////////

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void visitStringSection(p section) {
		// preconditions
		a stream = this.stream;
		assert stream != null;
		stream.append(section.getData());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void visitNoBitsSection(com.fenreren.A.g section) {
		currentHeader.link = linkIndex(section.getLinkedSection());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void visitProgBitsSection(com.fenreren.A.j section) {
		// preconditions
		a stream = this.stream;
		assert stream != null;
		currentHeader.link = linkIndex(section.getLinkedSection());
		currentHeader.entsize = section.getEntrySize();
		stream.append(section.getData());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void visitSegment(com.fenreren.A.o segment) {
		// preconditions
		currentProgramHeader = new com.fenreren.A.D.g();
		l lsegment = (l) segment;
		k[] segmentSections = lsegment.sections;

		int fileOffset;

		com.fenreren.A.D.g programHeader = currentProgramHeader;
		// preconditions
		assert programHeader != null;

		programHeader.type = segment.getType();

		// for the PHDR virtual address does not match file
		// offset

		// Address are independent of section offset.
		// Only the 1st loadable section, may correspond to it's initial
		// virtual address.
		com.fenreren.A.a virtualAddress = segment
				.getVirtualAddress();
		// Type 6 is PT_PHDR, which covers the program header table itself.
		if (segment.getType() == 6) {
			fileOffset = programHeaderOffset;
		} else {
			if (segmentSections.length == ZERO)
				fileOffset = 0;
			else {
				e sec = sectionEntries[segmentSections[0].generationId];

				// by definition loadable sections has their
				// physical sections assigned
				com.fenreren.A.D.h sh = sec.header;
				assert sh != null;

				com.fenreren.A.a sectionAddress = new com.fenreren.A.D.a(
						sh.addr);
				fileOffset = sh.offset;

				// If the first section lies inside the segment's memory range, subtracts its
				// distance from the segment start. Example: vaddr 0x1000, section address 0x1010,
				// offset 0x210 gives offset 0x200.
				if (sectionAddress.greaterThanOrEqual(virtualAddress)
						&& sectionAddress.lowerThan(virtualAddress
								.plus(segment
										.getMemorySize()))) {
					// section inside the segment: go back to the segment start
					fileOffset -= sectionAddress
							.minus(
								virtualAddress).u4();
				}
			}
		}
		// proceed to offset assignment
		if (fileOffset < 0)
			throw new AssertionError();
		programHeader.offset = fileOffset;

		// Addresses
		programHeader.virtualAddress = virtualAddress.u4();
		programHeader.physicalAddress = segment.getPhysicalAddress().u4();

		programHeader.fileSize = segment.getFileSize();
		programHeader.memSize = segment.getMemorySize();
		programHeader.flags = segment.getFlags();
		programHeader.align = segment.getAlignment();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void visitSymbolTableSection(r section) {
		q[] entries = section.getEntries();
		int startOfLocalSymbols = -1;
		int delta;
		q entry;
		int sizeof_localSymbol = ZERO;
		// 16 bytes per symbol: name, value and size words, info and other bytes, and a 2-byte
		// section index.
		int entrySize = INDEX_4 * INDEX_4;
		int numberOfEntries = entries.length;
		currentHeader.entsize = entrySize;
		currentHeader.size = numberOfEntries * entrySize;
		currentHeader.link = sectionIndex(section.getStringSection());

		// info holds the index of the first non local symbol
		for (delta = -1; ++delta < numberOfEntries;) {
			entry = entries[delta];

			// compute data
			entry.generateUsing(this);

			// sh_info must be the index of the first non-local symbol; locals are expected to come
			// first.
			if (startOfLocalSymbols == -1
					&& !com.fenreren.A.D.d.isLocal(entry))
				startOfLocalSymbols = delta;
		}
		// If every symbol is local, sh_info is the symbol count.
		if (startOfLocalSymbols == -1)
			startOfLocalSymbols = numberOfEntries;
		sizeof_localSymbol = startOfLocalSymbols;
		currentHeader.info = sizeof_localSymbol;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void visitDynamicSection(com.fenreren.A.c section) {
		// preconditions
		a stream = this.stream;
		assert stream != null;
		// 8 bytes per dynamic entry: a tag word and a value word.
		currentHeader.entsize = INDEX_4 * TWO;
		currentHeader.link = sectionIndex(section.getStringSection());
		stream.append(section.getData());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void visitVerneedSection(s section) {
		// preconditions
		a stream = this.stream;
		assert stream != null;
		currentHeader.info = section.getNbVersionDependencies();
		currentHeader.link = sectionIndex(section.getStringSection());
		stream.append(section.getData());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void visitHashSection(com.fenreren.A.f section) {
		// preconditions
		a stream = this.stream;
		assert stream != null;
		currentHeader.entsize = INDEX_4;
		currentHeader.link = sectionIndex(section
				.getSymbolTableSection());
		stream.append(section.getData());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void visitVersymSection(t section) {
		// preconditions
		a stream = this.stream;
		assert stream != null;
		currentHeader.entsize = TWO;
		currentHeader.link = sectionIndex(section
				.getSymbolTableSection());
		stream.append(section.getData());
	}

	// //////////////////////////////////////////////////////////////////////////
	// Visitors for sub items
	// //////////////////////////////////////////////////////////////////////////

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void visitSymbolTableEntry(q entry) {
		// precondition
		a stream = this.stream;
		assert stream != null;
		// A global absolute symbol with value 0 and a non-empty name is reported unless
		// ERROR_NULL_ABS is quiet.
		if (!isQuiet(ERROR_NULL_ABS)) {
			if (com.fenreren.A.D.d.isGlobal(entry)
					&& com.fenreren.A.D.d.isAbsolute(entry)) {
				if (entry.getValue().u4() == ZERO) {
					if (entry.getName().length > ZERO)
						errorHandler.add(new com.fenreren.A.C.A.a()
								.nullAbsoluteSymbol(entry.getName()));
				}
			}
		}
		int size = entry.getSize();
		int value = entry.getValue().u4();
		com.fenreren.A.n section = entry.getSection();
		stream.writeU4(symbolNameIndex(entry));

		stream.writeU4(value);

		stream.writeU4(size);
		// st_info packs binding into the high nibble and type into the low nibble. Example:
		// binding 1 and type 2 give 0x12.
		stream.writeU1(((entry.getBinding() & 0xF) << INDEX_4)
				| ((entry.getType() & MASK_15_B) << ZERO));
		stream.writeU1((byte) entry.getVisibility());
		int symbolSectionIndex;
		// Without a section object, the raw section index stored on the entry is written as is.
		if (section == null)
			symbolSectionIndex = entry.getSectionIndex();
		else
			symbolSectionIndex = sectionIndex(section);
		stream.writeU2(symbolSectionIndex);
	}

	// //////////////////////////////////////////////////////////////////////////
	// Visitors for DWARF2
	// //////////////////////////////////////////////////////////////////////////

	private int symbolNameIndex(q entry) {
		return symbolEntry(entry).stringSectionIndex;
	}

	private int sectionStringIndex(k section) {
		return sectionEntryOf(section).stringSectionIndex;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void visitDwarf2Section(com.fenreren.A.b section) {
		// precondition
		a stream = this.stream;
		assert stream != null;
		currentHeader.link = linkIndex(section.getLinkedSection());
		currentHeader.entsize = section.getEntrySize();
		stream.append(section.getData());
	}

	// //////////////////////////////////////////////////////////////////////////
	// Visitors for relocations
	// //////////////////////////////////////////////////////////////////////////

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void visitRelocationSection(com.fenreren.A.m section) {
		com.fenreren.A.k[] entries = section.getEntries();
		int numberOfEntries = entries.length;
		// Type 4 is SHT_RELA, whose entries carry an addend (12 bytes); other types use 8-byte
		// entries without one.
		int entrySize = section.getType() == 4 ? 12 : INDEX_4 * TWO;
		com.fenreren.product.A.a.check(section
				.getSize() == numberOfEntries * entrySize);
		currentHeader.entsize = entrySize;
		currentHeader.link = sectionIndex(section
				.getSymbolTableSection());
		com.fenreren.A.n relocatedSection = section.getSection();
		// 0 when the section has no target section to relocate.
		currentHeader.info = relocatedSection == null ? ZERO
				: sectionIndex(relocatedSection);
		for (int delta = -1; ++delta < numberOfEntries;) {
			com.fenreren.A.k relocationEntry = entries[delta];
			relocationEntry.generateUsing(this);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void visitRelocationEntry(com.fenreren.A.k entry) {
		// precondition
		a stream = this.stream;
		assert stream != null;
		stream.writeU4(entry.getOffset());
		q symbol = entry.getSymbol();
		// Uses the symbol's position in its table, not its generationId; a missing symbol encodes
		// as index 0.
		stream.writeU4(ELF32_R_INFO((symbol == null ? ZERO
				: symbolEntry(symbol).symbolTableSectionIndex), entry.getType()));
	}

	/**
	 * Type must fit in 8 bits; it is not masked. Example: sym 3, type 2 gives 0x302.
	 */
	public static int ELF32_R_INFO(int sym, int type) {
		return (sym << 8) | type;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void visitRelocationEntryAddend(com.fenreren.A.l entry) {
		// precondition
		a stream = this.stream;
		assert stream != null;
		visitRelocationEntry(entry);
		stream.writeU4(entry.getAddend());
	}

	// //////////////////////////////////////////////////////////////////////////
	// Visitors for groups
	// //////////////////////////////////////////////////////////////////////////

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void visitGroupSection(com.fenreren.A.e section) {
		// precondition
		a stream = this.stream;
		assert stream != null;
		currentHeader.link = sectionIndex(section
				.getSymbolTableSection());
		currentHeader.info = symbolEntry(section
				.getSignatureSymbol()).symbolTableSectionIndex;
		currentHeader.entsize = INDEX_4;
		// The leading word 1 is the GRP_COMDAT flag, followed by one header index per member
		// section.
		stream.writeU4(1);
		com.fenreren.A.n[] sections = section.getSections();
		for (int delta = ZERO; delta < sections.length; delta++) {
			com.fenreren.A.n member = sections[delta];
			stream.writeU4(sectionIndex(member));
		}
	}

	// //////////////////////////////////////////////////////////////////////////
	// Utilities
	// //////////////////////////////////////////////////////////////////////////

	/**
	 * Search a section by its name.
	 * 
	 * @param file
	 *            the file to search in
	 * @param name
	 *            the section name
	 * @return the first section with the given name, or null if none
	 */
	public static com.fenreren.A.n getSectionNamed(com.fenreren.A.i file, char[] name) {
		com.fenreren.A.n[] sections = file.getSections();
		for (int delta = ZERO; delta < sections.length; delta++) {
			if (com.fenreren.B.e.equals(sections[delta].getName(),
					name)) {
				return sections[delta];
			}
		}
		return null;
	}

	/**
	 * Updates the names of the sections allocating the section header and
	 * string sections.
	 */
	private m prepareSectionNames() {
		// preconditions
		com.fenreren.A.B.f file = this.file;
		assert file != null;
		k[] rawSections = file.sections;
		int numberOfSections = rawSections.length;
		m stringSection;
		k section;
		int delta;
		boolean store;

		// A section named by getDotshstrtab must exist; its index becomes e_shstrndx.
		stringSection = (m) getSectionNamed(file, com.fenreren.A.D.i
				.getDotshstrtab());
		assert stringSection != null;
		store = shouldUseStringSection((p) stringSection);
		if (store) {
			initStringSection(stringSection);
		}

		// Sets generationId to the array position; orderSections and every entry lookup depend on
		// this.
		for (delta = numberOfSections; --delta >= ZERO;) {
			section = rawSections[delta];
			section.generationId = delta;
			e entry = createSectionEntry(section);
			int stringIndex;
			if (store) {
				stringIndex = appendString(stringSection, section.getName());
			} else {
				// As for symbol names, an absent section name is reported and falls back to
				// offset 0, the empty name.
				stringIndex = getSymbolIndex(stringSection, section.getName());
				if (stringIndex == -1) {
					stringIndex = ZERO;
					errorHandler.add(new com.fenreren.A.C.A.a()
							.missingSymbolName(section.getName()));
				}
			}
			entry.stringSectionIndex = stringIndex;
		}
		return stringSection;
	}

	private void initStringSection(m stringSection) {
		/*
		 * file reserves at first offset position a 0 value
		 */
		stringSection.data = new byte[ONE];
		stringSection.size = ONE;
	}

	/**
	 * Build a stream for ELF of requested type.
	 * @param file
	 *            the file giving the encoding
	 * @param type
	 *            the stream type
	 * @return a new generation stream.
	 */
	public a newELFCodeStream(com.fenreren.A.i file, int type) {
		return new a(file.getEncoding(), type);
	}

	// //////////////////////////////////////////////////////////////////////////
	// Generation
	// //////////////////////////////////////////////////////////////////////////

	/**
	 * Create a symbol entry for given symbol.
	 */
	private j newSymbolEntry(n symbol) {
		ArrayList list = symbolEntries;
		assert list != null;
		// The id is the position in symbolEntries, so symbolEntry can look it up directly.
		symbol.generationId = list.size();
		j symbolEntry = new j();
		list.add(symbolEntry);
		return symbolEntry;
	}

	/**
	 * Return symbol entry of given symbol, which has been previously registered
	 * in {@link #symbolEntries}.
	 */
	private j symbolEntry(q symbol) {
		ArrayList list = symbolEntries;
		assert list != null;
		int symbolIndex = ((n) symbol).generationId;
		// The symbol must have been registered by assignStringIndices during this generation.
		j symbolEntry = (j) list.get(symbolIndex);
		assert symbolEntry != null;
		return symbolEntry;
	}

	/**
	 * Implements section entry searching
	 * 
	 * @param section
	 *            to get visitor entry
	 */
	private e sectionEntryOf(k section) {
		e sectionEntry = sectionEntries[section.generationId];
		assert sectionEntry != null;
		return sectionEntry;
	}

	/**
	 * Implements unique section entry creation
	 */
	private e createSectionEntry(k section) {
		int index = section.generationId;
		// Ensures there is one entry per generationId.
		assert sectionEntries[index] == null;
		e newEntry = new e();
		sectionEntries[index] = newEntry;
		return newEntry;
	}

	// //////////////////////////////////////////////////////////////////////////
	// Field access
	// //////////////////////////////////////////////////////////////////////////
	/**
	 * Compute a name index into string section
	 * 
	 * @param stringSection
	 *            the stringSection name space
	 * @param name
	 *            of symbol (string)
	 * @return offset of the name in the string section, or -1 if absent
	 */
	public int getSymbolIndex(p stringSection, char[] name) {
		// The extra zero byte is the terminator, so the search matches the name together with its
		// terminating NUL. Chars keep only their low 8 bits.
		byte[] name_as_byte = new byte[name.length + ONE];
		for (int delta = name.length; --delta >= ZERO;)
			name_as_byte[delta] = (byte) name[delta];
		return getSymbolIndex(stringSection, name_as_byte);

	}

	/**
	 * Compute a name index into string section
	 * 
	 * @param stringSection
	 *            the stringSection name space
	 * @param name
	 *            of symbol (string)
	 * @return offset of the name in the string section, or -1 if absent
	 */
	public int getSymbolIndex(p stringSection,
			byte[] name) {
		byte[] data = stringSection.getData();
		return com.fenreren.B.d.isSubArray(data, name);
	}

	/**
	 * Convert char array into byte array, and add a null character
	 * 
	 * @param name
	 *            char
	 * @return byte
	 */
	public static byte[] getNullTerminated(char[] name) {
		int delta;
		byte[] name_as_byte = new byte[name.length + ONE];

		for (delta = name.length; --delta >= ZERO;) {
			name_as_byte[delta] = (byte) name[delta];
		}
		return name_as_byte;
	}

	/**
	 * Appends a null terminated string at the end of the string table.
	 * 
	 * @param stringSection
	 *            to modify
	 * @param name
	 *            of string to add
	 * @return offset of the appended string in the table
	 */
	protected int appendString(m stringSection,
			char[] name) {
		// The last byte is left at zero as the terminator.
		byte[] name_as_byte = new byte[name.length + 1];
		// We write the name as a null terminated string
		for (int delta = name.length; --delta >= ZERO;)
			name_as_byte[delta] = (byte) name[delta];
		return appendString(stringSection, name_as_byte);
	}

	/**
	 * Appends the given bytes at the end of the string table.
	 * 
	 * @param stringSection
	 *            to modify
	 * @param name
	 *            of string to add
	 * @return offset of the appended string in the table
	 */
	protected int appendString(m stringSection,
			byte[] name) {

		byte[] data = stringSection.data;
		// The new string starts at the old data length. Example: data of length 1 plus "abc" and
		// NUL returns 1, and the length becomes 5.
		int computedOffset = data.length;
		byte[] dataResult = new byte[data.length + name.length];
		System.arraycopy(data, ZERO, dataResult, ZERO, data.length);
		System.arraycopy(name, ZERO, dataResult, data.length, name.length);

		// adjust data buffer
		stringSection.data = dataResult;
		// size is advanced rather than recomputed, so it must match the data length before the
		// call.
		stringSection.size += name.length;
		return computedOffset;
	}
}
