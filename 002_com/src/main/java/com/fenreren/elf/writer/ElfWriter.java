/*
 * Serializes an ElfModule to an output stream in ELF layout by walking the model twice as a
 * visitor. write sets up per-run state and hands the visitor to the module. visit(Frame) first
 * gives each section its index and name offset. A sizing pass follows, in which section and note
 * visitors build headers (Frame or ElfEntry) and only advance a layout cursor. Then a writing pass
 * emits the file header, the program and section header tables and the section bytes, zero-padding
 * up to the offsets planned earlier. Sections are ordered by a topological sort so that Group
 * members stay together at their recorded spacing, and the writable, allocated and executable
 * flags change placement and field widths.
 */
package com.fenreren.elf.writer;

import LANVETO.lang.annotation.Nullable;
import com.fenreren.format.Blob;
import com.fenreren.format.Bundle;
import com.fenreren.format.Chunk;
import com.fenreren.format.ClassLinker;
import com.fenreren.format.Container;
import com.fenreren.format.Detail;
import com.fenreren.format.Element;
import com.fenreren.format.Group;
import com.fenreren.format.LongElement;
import com.fenreren.format.Marker;
import com.fenreren.format.Node;
import com.fenreren.format.Quantity;
import com.fenreren.format.Section;
import com.fenreren.format.Sheet;
import com.fenreren.format.Slab;
import com.fenreren.format.Token;
import com.fenreren.format.Unit;
import com.fenreren.format.Visitor;
import com.fenreren.e.elfmodel.Constants2;
import com.fenreren.e.elfmodel.ElfEntry;
import com.fenreren.e.elfmodel.ElfSectionData;
import com.fenreren.e.elfmodel.Frame;
import com.fenreren.e.elfmodel.IntValue;
import com.fenreren.e.elfmodel.Operand;
import com.fenreren.e.elfmodel.ValueHelper;
import com.fenreren.e.tree.Command;
import com.fenreren.e.tree.Composite;
import com.fenreren.e.tree.DataSection;
import com.fenreren.e.tree.ElfModule;
import com.fenreren.e.tree.Header;
import com.fenreren.e.tree.Record;
import com.fenreren.e.tree.StringTable;
import com.fenreren.e.tree.SymbolTable;
import com.fenreren.elf.writer.errors.ElfError;
import com.fenreren.product.support.Checks;
import com.fenreren.product.error.ErrorCollector;
import com.fenreren.util.ByteArrays;
import com.bravetor.symbol.ByteSymbolConverter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class ElfWriter implements Visitor, Constants2
{
	/**
	 * Shift that moves a symbol's binding into the high nibble of its info byte.
	 */
	private static final int SHIFT_NIBBLE = 4;

	private static final int MASK_NIBBLE = 0xF;

	private static final int NONE = 0;

	private static final int MASK_LOW_NIBBLE = 0xF;

	private static final int VERSION_CURRENT = 1;

	private static final int ALIGN_MIN = 2;

	private static final int ALIGN_WORD = 4;

	/**
	 * Passed to ElfSectionData.newEmptyBytes to get the name bytes that findSection matches
	 * against.
	 */
	private final ByteSymbolConverter target;

	/**
	 * Collects format problems; writing carries on after a report, so output is still produced.
	 */
	private final ErrorCollector reporter;

	/**
	 * True during the first pass, when visitors only build headers and advance offset; false
	 * during the second pass, when they write bytes.
	 */
	private boolean sizing;

	/**
	 * Layout cursor of the sizing pass: the file offset the next reserved byte would get.
	 */
	private int offset;

	/**
	 * Bytes actually sent to out in the writing pass; padToOffset compares it with planned
	 * offsets, and at the end it must equal offset.
	 */
	private int written;

	/**
	 * Set from data encoding 1; chooses the byte order in writeHalf, writeWord and writeXWord.
	 */
	private boolean littleEndian;

	/**
	 * Set from file class 2; selects the 64-bit field widths and entry sizes.
	 */
	private boolean is64Bit;

	@Nullable
	private OutputStream out;

	@Nullable
	private ElfModule model;

	/**
	 * Header of the section being sized, created by emitSection so the calling visit method can
	 * fill in size, link, info and entry size.
	 */
	@Nullable
	private Frame currentHeader;

	public static final int TYPE_REL = 01;

	/**
	 * Starts at 0; resetPending sets every bit, after which hasPending is true for any nonzero
	 * mask. Bit 1 suppresses the report in visit(Token).
	 */
	private int pendingMask;

	/**
	 * Bit 1 writable, bit 2 allocated, bit 4 executable, changed through the public setters.
	 */
	private int flags;

	/**
	 * Per-section slots indexed by Record.index, holding the name offset and the header built in
	 * the sizing pass.
	 */
	@Nullable
	private SymbolSlot[] symbolSlots;

	/**
	 * Per-note slots indexed by Header.cursor, each holding the ElfEntry built in the sizing pass.
	 */
	@Nullable
	private SectionSlot[] sectionSlots;

	/**
	 * One entry per symbol, indexed by Command.slot and shared by all symbol tables of the module.
	 */
	@Nullable
	private ArrayList<RelocationEntry> relocations;

	/**
	 * Offset where the program header table was reserved, or 0 without notes; a type 6 Group
	 * segment takes it as its own offset.
	 */
	private int sectionTableOffset;

	public ElfWriter(ByteSymbolConverter target, ErrorCollector reporter)
	{
		this.target = target;
		this.reporter = reporter;
	}

	/**
	 * Writable mode places the section header table right after the program headers instead of
	 * after all data.
	 */
	public void setWritable(boolean value)
	{
		setFlag(1, value);
	}

	/**
	 * Allocated mode rebuilds string tables whose flag bit 2 is clear from the names, instead of
	 * searching their content.
	 */
	public void setAllocated(boolean value)
	{
		setFlag(2, value);
	}

	/**
	 * Executable mode widens the section count, name index and symbol section indexes to 32 bits
	 * and moves section indexes past 0xFF00.
	 */
	public void setExecutable(boolean value)
	{
		setFlag(4, value);
	}

	private void setFlag(int mask, boolean value)
	{
		if (value)
		{
			flags |= mask;
		}
		else
		{
			flags &= ~mask;
		}
	}

	public void resetPending()
	{
		pendingMask = -1;
	}

	public void addPending(int mask)
	{
		pendingMask |= mask;
	}

	public boolean hasPending(int mask)
	{
		return ((pendingMask & mask) != 0);
	}

	public boolean isWritable()
	{
		return ((flags & 1) != 0);
	}

	public boolean isAllocated()
	{
		return ((flags & 2) != 0);
	}

	public boolean isExecutable()
	{
		return ((flags & 4) != 0);
	}

	/**
	 * Resets the cursors, reads byte order and width from the frame, sizes the slot arrays and
	 * runs the visit; node must be an ElfModule. Per-run state is cleared only on normal return,
	 * and the result is true whenever no exception escapes.
	 */
	public boolean write(com.fenreren.format.Frame node, OutputStream out) throws IOException
	{
		this.out = out;
		offset = 0;
		written = 0;

		littleEndian = node.getDataEncoding() == 1;
		is64Bit = node.getFileClass() == 2;

		final ElfModule module = (ElfModule) node;
		this.model = module;

		final int resolvedSymbolCount = module.sections.length;
		final int sectionCount = module.notes.length;
		symbolSlots = new SymbolSlot[resolvedSymbolCount];
		sectionSlots = new SectionSlot[sectionCount];
		relocations = new ArrayList<RelocationEntry>();
		try
		{
			module.accept(this);
		}
		catch (WrappedIOException e)
		{
			// Visitor methods cannot throw IOException, so writeByte and writeBytes wrap it;
			// unwrapping here gives the caller the checked exception back.
			throw e.getCause();
		}
		this.out = null;
		model = null;
		symbolSlots = null;
		sectionSlots = null;
		relocations = null;
		currentHeader = null;
		return true;
	}

	/**
	 * Gives each symbol a name offset in its string table (stored in start) and its position in
	 * its table (stored in end). When the string table is emitted by this writer its data is
	 * rebuilt from the names; otherwise each name must already occur in the content, and a missing
	 * one is reported and mapped to 0.
	 */
	private void resolveSymbols()
	{
		final ElfModule model = this.model;
		assert model != null;
		final ArrayList<SymbolTable> tables = new ArrayList<SymbolTable>(1);
		ValueHelper.collectOfType(model, SymbolTable.class, tables);

		for (final SymbolTable table : tables)
		{
			final StringTable strings = table.getStringTable();
			final boolean sizing = isEmittedSection(strings);
			final Command[] elements = table.entries;
			final ByteArrayOutputStream data;
			if (sizing)
			{
				data = new ByteArrayOutputStream();
				startStream(strings, data);
			}
			else
			{
				data = null;
			}
			// Entries are walked from last to first, so both the slots from newRelocation and the
			// rebuilt names come in reverse order: for entries A and B the data is a 0 byte, then
			// B at offset 1 and A at offset 3.
			int index2 = elements.length;
			while (--index2 >= 0)
			{
				final Command element = elements[index2];
				final RelocationEntry entry = newRelocation(element);

				int nameOffset;
				if (sizing)
				{
					assert data != null;
					nameOffset = appendBytes(data, element.getNameBytes());
				}
				else
				{
					nameOffset = findBytes(strings, element.getNameBytes());
					if (nameOffset == -1)
					{
						reporter.add(new ElfError().withChars(element.getName().toCharArray()));
						nameOffset = 0;
					}
				}
				entry.start = nameOffset;
				entry.end = index2;
			}
			if (sizing)
			{
				assert data != null;
				endStream(strings, data);
			}
		}
	}

	/**
	 * Gives each note its array position as cursor and an empty slot; slotOfSection depends on
	 * this having run.
	 */
	private void assignSectionIndexes()
	{
		final ElfModule model = this.model;
		assert model != null;

		final Header[] elements = model.notes;
		final int length = elements.length;
		for (int index = 0; index < length; index++)
		{
			final Header element = elements[index];
			element.cursor = index;
			newSectionSlot(element);
		}
	}

	/**
	 * True in allocated mode when the section's flag bit 2 is clear; such string tables are
	 * rebuilt rather than searched.
	 */
	private boolean isEmittedSection(final Blob section)
	{
		return isAllocated() && ((section.getFlags() & 2) == 0);
	}

	/**
	 * Lays out and writes the whole image. findHeaderSymbol must run first, since it sets each
	 * Record.index and creates the section slots that resolveSymbols, sectionIndex and slotOf use.
	 */
	@Override
	public void visit(final com.fenreren.format.Frame self)
	{
		final ElfModule module = (ElfModule) self;
		final StringTable strings = findHeaderSymbol();

		resolveSymbols();
		assignSectionIndexes();
		final Record[] sections = module.sections;
		final Header[] notes = module.notes;

		self.getFileClass();
		// Executable mode writes the section count and name index as words rather than halves in
		// writeFileHeader, 2 + 2 more bytes: 52 becomes 56 for 32-bit.
		int fileHeaderSize = is64Bit ? 64 : 52;
		if (isExecutable())
		{
			fileHeaderSize += 4;
		}

		final Operand constants = new Operand();
		constants.fileClass = self.getFileClass();
		constants.dataEncoding = self.getDataEncoding();
		constants.identVersion = self.getVersion();
		constants.osAbi = self.getOsAbi();
		constants.abiVersion = self.getAbiVersion();
		constants.type = self.getType();
		constants.machine = self.getMachine();
		constants.version = self.getVersion();
		constants.entry = self.getEntryPoint();
		constants.flags = self.getFlags();
		constants.headerSize = fileHeaderSize;

		final int programHeaderEntrySize = is64Bit ? 56 : 32;
		constants.programHeaderEntrySize = programHeaderEntrySize;
		if (sections.length > 0)
		{
			constants.sectionHeaderEntrySize = headerSize();
			// One more than the section count for the leading record that writeSectionTable writes
			// first.
			constants.sectionHeaderCount = sections.length + 1;
			if (strings != null)
			{
				constants.sectionNameIndex = sectionIndex(strings);
			}
		}

		// First pass: compute the layout (offsets and sizes) without writing anything.
		sizing = true;

		reserve(fileHeaderSize);
		if (notes.length != 0)
		{
			final int length = notes.length;
			// Program headers follow the file header directly: for 32-bit with three notes, 3 * 32
			// = 96 bytes starting at offset 52.
			sectionTableOffset = reserve(programHeaderEntrySize * length);
			constants.programHeaderCount = length;
		}
		else
		{
			sectionTableOffset = 0;
		}
		constants.programHeaderOffset = sectionTableOffset;

		int segmentTableOffset = 0;
		// In writable mode the section header table comes right after the program headers;
		// otherwise it is reserved after all section and note data.
		if (isWritable())
		{
			segmentTableOffset = allocateProgramHeaders(sections);
		}

		final Record[] table = sortDependencies(sections, notes);

		// A section whose slot already has a header was laid out together with its Group's other
		// members, so it is skipped here.
		for (final Record section : table)
		{
			if (slotOf(section).isResolved())
			{
				Checks.check(section.getParent() != null);
			}
			else
			{
				// Group members keep the spacing recorded in the model: the cursor is padded to
				// the first member's recorded offset, optionally aligned, and each member is then
				// padded to its recorded distance from that first one.
				final Header group = section.parent;
				if (group != null)
				{
					if (group instanceof Group)
					{
						final Node segmentList = ((Group) group).getSections()[0];
						final int start = segmentList.getOffset();
						final int next = offset;
						if (next < start)
						{
							padTo(start - next);
						}
						final int align = group.getAlignment();
						if (ValueHelper.isNotBit(align))
						{
							final Quantity segment = group.getVirtualAddress();
							// The padding makes (offset - adjust) congruent to the segment address
							// modulo align: with align 0x1000, a segment at 0x400123, adjust 0 and
							// offset 0x80, align2 is 0x123, rem is 0x80 and 0xA3 bytes are
							// reserved, giving 0x123.
							final int align2 = segment.remainderInt(align).intValue();
							final int adjust = segmentList.getAddress().intValue() - segment.intValue();
							final int rem = (offset - adjust) % align;
							padTo(align2 >= rem ? align2 - rem : align - rem + align2);
						}
						final int name = offset;
						for (final Record entry2 : ((Composite) group).elements)
						{
							final int currentOffset = offset - name;
							// With the first member recorded at 0x100 and this one at 0x140, if
							// 0x20 bytes were used since name, another 0x20 are reserved.
							padTo(entry2.getOffset() - start - currentOffset);
							entry2.accept(this);
						}
						continue;
					}
					throw new AssertionError();
				}
				alignSection(section);
				section.accept(this);
			}
		}

		// Notes are sized after every section, so a Group visit can read the header of its first
		// member.
		for (final Header section : notes)
		{
			section.accept(this);
		}

		if (!isWritable())
		{
			segmentTableOffset = allocateProgramHeaders(sections);
		}

		if (sections.length > 0)
		{
			constants.sectionHeaderOffset = segmentTableOffset;
		}

		// Second pass: write the bytes at the offsets computed above.
		sizing = false;

		writeFileHeader(constants);

		if (notes.length > 0)
		{
			// padToOffset writes zeros from written up to the planned offset and asserts the
			// stream has not passed it.
			padToOffset(sectionTableOffset);
			writeSectionHeaders(notes);
		}
		if (isWritable())
		{
			padToOffset(segmentTableOffset);
			writeSectionTable(sections);
		}

		// Same order as the sizing pass; each section visit pads to the offset stored in its
		// header before writing.
		for (final Record element : table)
		{
			element.accept(this);
		}
		if (notes.length > 0)
		{
			for (final Header element : notes)
			{
				element.accept(this);
			}
		}
		if (!isWritable())
		{
			padToOffset(segmentTableOffset);
			writeSectionTable(sections);
		}
		assert written == offset;
	}

	/**
	 * Size of one record from writeSectionRecord: 4+4+8+8+8+8+4+4+8+8 = 64 bytes for 64-bit, ten
	 * 4-byte fields = 40 bytes otherwise.
	 */
	private int headerSize()
	{
		return is64Bit ? 64 : 40;
	}

	/**
	 * Writes one program header per note from its ElfEntry, with flags second in the 64-bit order
	 * and seventh in the 32-bit order; each entry is 56 or 32 bytes, matching
	 * programHeaderEntrySize.
	 */
	private void writeSectionHeaders(Header[] table)
	{
		for (final Header element2 : table)
		{
			final ElfEntry entry = slotOfSection(element2).entry;
			assert entry != null;
			writeWord(entry.type);
			if (is64Bit)
			{
				writeWord(entry.flags);
				writeUnsigned(entry.offset);
				writeStart(entry.virtualAddress);
				writeStart(entry.physicalAddress);
				writeUnsigned(entry.fileSize);
				writeUnsigned(entry.memorySize);
				writeUnsigned(entry.alignment);
			}
			else
			{
				writeWord(entry.offset);
				writeEnd(entry.virtualAddress);
				writeEnd(entry.physicalAddress);
				writeWord(entry.fileSize);
				writeWord(entry.memorySize);
				writeWord(entry.flags);
				writeWord(entry.alignment);
			}
		}
	}

	/**
	 * Writes a leading record with address 0, then one record per section. module.sections is
	 * passed, whose positions findHeaderSymbol made the Record.index values, so record k + 1
	 * describes index k as sectionIndex expects.
	 */
	private void writeSectionTable(Record[] mapping)
	{
		final Frame reset = new Frame();
		reset.address = new IntValue(0);
		writeSectionRecord(reset);
		for (final Record section : mapping)
		{
			final Frame header = slotOf(section).header;
			assert header != null;
			writeSectionRecord(header);
		}
	}

	/**
	 * Builds one task per section and one requirement per Group note, then orders sections with
	 * TopologicalSorter. Members of segment-type-1 groups point back to their group as
	 * requirement; other groups only list their members.
	 */
	private Record[] sortDependencies(Record[] sections, Header[] notes)
	{
		final int elementCount = sections.length;
		final SymbolNode[] rows = new SymbolNode[elementCount];
		final ArrayList<SymbolNode> allSymbols = new ArrayList<SymbolNode>();
		for (final Record symbol : sections)
		{
			final SymbolNode row = new SymbolNode(symbol);
			// Indexed by Record.index so group members, given as records, are found without a
			// search.
			rows[symbol.index] = row;
			allSymbols.add(row);
		}

		final SymbolNode[] rowList = allSymbols.toArray(new SymbolNode[allSymbols.size()]);

		final ArrayList<GroupNode> graph = new ArrayList<GroupNode>();
		for (final Header section : notes)
		{
			if (section instanceof Group)
			{
				final Composite loadee = (Composite) section;
				final ArrayList<SymbolNode> items = new ArrayList<SymbolNode>();
				final GroupNode node = new GroupNode(loadee);
				graph.add(node);
				for (final Record entry : loadee.elements)
				{
					final SymbolNode subNode = rows[entry.index];
					assert subNode != null;
					items.add(subNode);
					if (node.isOptional())
					{
						subNode.requirement = node;
					}
				}
				node.members = items.toArray(new SymbolNode[items.size()]);
			}
		}

		final TopologicalSorter.Task[] dependencies = TopologicalSorter.sort(rowList,
				graph.toArray(new GroupNode[graph.size()]));
		final Record[] result = new Record[elementCount];

		int index = elementCount;
		while (--index >= 0)
		{
			result[index] = ((SymbolNode) dependencies[index]).symbol;
		}

		return result;
	}

	/**
	 * Aligns to 2 and reserves the section header table: one headerSize() record per section plus
	 * the leading one, e.g. 40 * (5 + 1) = 240 bytes for five 32-bit sections.
	 */
	private int allocateProgramHeaders(Node[] table)
	{
		alignTo(2);
		return reserve(headerSize() * (table.length + 1));
	}

	/**
	 * Section index for a header link, 0 when no section is linked.
	 */
	private int indexOrZero(@Nullable Node section)
	{
		if (section == null)
		{
			return 0;
		}

		return sectionIndex(section);
	}

	/**
	 * Index 0 belongs to the leading record, so position k gets k + 1. From 0xFF00 on, executable
	 * mode skips 0x100 values (0xFF00 becomes 0x10000); otherwise the value is reported and
	 * returned unchanged.
	 */
	private int sectionIndex(Node section)
	{
		int x = ((Record) section).index + 1;
		if (x >= 0xFF00)
		{
			if (isExecutable())
			{
				x += 0x100;
			}
			else
			{
				reporter.add(new ElfError().withValue("Section index range [0,0xFF00[", x));
			}
		}
		return x;
	}

	/**
	 * In the sizing pass creates the section header at the current offset and stores it in both
	 * the slot and currentHeader; in the writing pass pads output to that stored offset. Each
	 * section visitor calls it first, and the assert allows one header per section.
	 */
	private void emitSection(Record section)
	{
		if (sizing)
		{
			final Frame hdr = currentHeader = new Frame();
			// Offset of the section's name in the section-name table, from findHeaderSymbol.
			hdr.name = slotIndexOf(section);
			hdr.type = section.getType();
			hdr.flags = section.getFlags();
			hdr.address = section.getAddress();
			hdr.offset = offset;
			hdr.alignment = section.getAlignment();

			assert slotOf(section).header == null;
			slotOf(section).header = hdr;
		}
		else
		{
			final Frame header = slotOf(section).header;
			assert header != null;
			padToOffset(header.offset);
		}
	}

	// Least common multiple of two alignments.
	private static int lcm(int x, int y)
	{
		// Called with x = 2 here. Common divisors are stripped from both values: lcm(2, 4) leaves
		// 1 and 2 and returns 4; lcm(2, 3) finds none and returns 2 * 3 = 6; lcm(2, 1) returns 2.
		int divisor = 1;
		int reducedX = x;
		int reducedY = y;
		while (reducedX != 1)
		{
			if (reducedY == 1)
			{
				return x;
			}
			if (++divisor > reducedX || divisor > reducedY)
			{
				return reducedX * reducedY;
			}
			if (reducedX % divisor == 0 && reducedY % divisor == 0)
			{
				reducedX /= divisor;
				reducedY /= divisor;
			}
		}
		return y;
	}

	/**
	 * Moves the sizing cursor to the next multiple of align: at offset 10 with align 4, 2 bytes
	 * are reserved.
	 */
	private void alignTo(int align)
	{
		final int remainder = offset % align;
		if (remainder != 0)
		{
			padTo(align - remainder);
		}
	}

	/**
	 * Sections are aligned to at least 2: alignment 0 keeps 2, 8 gives 8, 3 gives 6.
	 */
	private void alignSection(Node section)
	{
		int lcm = ALIGN_MIN;

		final int align = section.getAlignment();
		if (align > 0)
		{
			lcm = lcm(lcm, align);
		}
		alignTo(lcm);
	}

	/**
	 * Moves only the layout cursor; the matching zeros are written in the second pass by
	 * padToOffset.
	 */
	private void padTo(int advance)
	{
		assert (advance >= 0);

		reserve(advance);
	}

	/**
	 * Must run with written at 0, since padToOffset(16) pads the identification bytes by absolute
	 * position. Executable mode writes 'X' as byte 1 and the last two fields as words; the total
	 * is 52 or 64 bytes, plus 4 in that mode, matching fileHeaderSize.
	 */
	private void writeFileHeader(Operand constants)
	{
		final boolean x = isExecutable();

		writeByte(0x7F);
		if (x)
		{
			writeByte('X');
		}
		else
		{
			writeByte('E');
		}
		writeByte('L');
		writeByte('F');

		writeByte(constants.fileClass);
		writeByte(constants.dataEncoding);
		writeByte(constants.identVersion);
		writeByte(constants.osAbi);
		writeByte(constants.abiVersion);
		padToOffset(16);

		writeHalf(constants.type);
		writeHalf(constants.machine);
		writeWord(constants.version);

		if (is64Bit)
		{
			writeStart(constants.entry);
			writeUnsigned(constants.programHeaderOffset);
			writeUnsigned(constants.sectionHeaderOffset);
		}
		else
		{
			writeEnd(constants.entry);
			writeWord(constants.programHeaderOffset);
			writeWord(constants.sectionHeaderOffset);
		}

		writeWord(constants.flags);
		writeHalf(constants.headerSize);
		writeHalf(constants.programHeaderEntrySize);
		writeHalf(constants.programHeaderCount);
		writeHalf(constants.sectionHeaderEntrySize);

		int length = constants.sectionHeaderCount, mark = constants.sectionNameIndex;
		if (x)
		{
			writeWord(length);
			writeWord(mark);
		}
		else
		{
			writeHalf(length);
			writeHalf(mark);
		}
	}

	/**
	 * Fields go name, type, flags, address, offset, size, link, info, alignment, entry size;
	 * flags, address, offset, size, alignment and entry size take 8 bytes for 64-bit.
	 */
	private void writeSectionRecord(Frame record)
	{
		writeWord(record.name);
		writeWord(record.type);
		if (is64Bit)
		{
			writeUnsigned(record.flags);
			writeStart(record.address);
			writeUnsigned(record.offset);
			writeUnsigned(record.size);
		}
		else
		{
			writeWord(record.flags);
			writeEnd(record.address);
			writeWord(record.offset);
			writeWord(record.size);
		}
		writeWord(record.link);
		writeWord(record.info);
		if (is64Bit)
		{
			writeUnsigned(record.alignment);
			writeUnsigned(record.entrySize);
		}
		else
		{
			writeWord(record.alignment);
			writeWord(record.entrySize);
		}
	}

	/**
	 * The sizing pass reserves getSize bytes and the writing pass writes getContent, so the two
	 * must agree in length for later offsets to hold.
	 */
	@Override
	public void visit(Blob self)
	{
		emitSection((Record) self);
		if (sizing)
		{
			final int value = self.getSize();
			currentHeader.size = value;
			reserve(value);
		}
		else
		{
			writeBytes(self.getContent());
		}
	}

	/**
	 * Records size and link but reserves and writes no bytes, so the next section starts at the
	 * same file offset.
	 */
	@Override
	public void visit(Marker self)
	{
		emitSection((Record) self);
		if (sizing)
		{
			currentHeader.link = indexOrZero(self.getLinkedSection());
			currentHeader.size = self.getSize();
		}
	}

	/**
	 * Laid out like Blob, with link and entry size added to the header.
	 */
	@Override
	public void visit(Chunk self)
	{
		emitSection((Record) self);
		if (sizing)
		{
			currentHeader.link = indexOrZero(self.getLinkedSection());
			currentHeader.entrySize = self.getEntrySize();
			final int value = self.getSize();
			currentHeader.size = value;
			reserve(value);
		}
		else
		{
			writeBytes(self.getContent());
		}
	}

	/**
	 * Sizing reserves fileSize bytes at the cursor and keeps that offset in the note's ElfEntry;
	 * writing pads there and writes the content, whose length must equal fileSize.
	 */
	@Override
	public void visit(Detail symbol)
	{
		final DataSection data = (DataSection) symbol;
		if (sizing)
		{
			final ElfEntry entry = new ElfEntry();
			entry.type = symbol.getSegmentType();
			entry.virtualAddress = symbol.getVirtualAddress();
			entry.physicalAddress = symbol.getPhysicalAddress();
			entry.fileSize = symbol.getFileSize();
			entry.offset = reserve(entry.fileSize);
			entry.memorySize = symbol.getMemorySize();
			entry.flags = symbol.getSegmentFlags();
			entry.alignment = symbol.getAlignment();
			assert slotOfSection(data).entry == null;
			slotOfSection(data).entry = entry;
		}
		else
		{
			final ElfEntry entry = slotOfSection(data).entry;
			assert entry != null;
			padToOffset(entry.offset);
			writeBytes(data.getContent());
		}
	}

	/**
	 * Builds the program header for a segment made of sections; nothing is written for it in
	 * either pass, since its members are written as sections.
	 */
	@Override
	public void visit(Group function)
	{
		final Composite input = (Composite) function;
		final Record[] elements = input.elements;

		if (sizing)
		{
			final ElfEntry entry = new ElfEntry();
			entry.type = function.getSegmentType();

			final Quantity segmentList = function.getVirtualAddress();

			int segmentOffset;
			// Type 6 uses the program header table offset; an empty group gets 0; otherwise the
			// offset is derived from the first member's header.
			if (function.getSegmentType() == 6)
			{
				segmentOffset = this.sectionTableOffset;
			}
			else if (elements.length == 0)
			{
				segmentOffset = 0;
			}
			else
			{
				// Member headers exist by now because notes are visited after all sections in the
				// sizing pass.
				final Frame hdr2 = symbolSlots[elements[0].index].header;
				assert (hdr2 != null);

				final Quantity segList = hdr2.address;
				final int executableLength = hdr2.offset;

				// When the member's address lies in [vaddr, vaddr + memory size), the segment
				// starts that far before it in the file: member at 0x400100 and offset 0x1100 with
				// vaddr 0x400000 gives 0x1000. Otherwise the member's offset is taken as is.
				if (segList.isGreaterOrEqual(segmentList)
						&& segList.isLessThan(segmentList.addInt(function.getMemorySize())))
				{
					segmentOffset = executableLength - segList.subtract(segmentList).intValue();
				}
				else
				{
					segmentOffset = executableLength;
				}
			}
			if (segmentOffset < 0)
			{
				throw new AssertionError();
			}
			entry.offset = segmentOffset;
			entry.virtualAddress = segmentList;
			entry.physicalAddress = function.getPhysicalAddress();
			entry.fileSize = function.getFileSize();
			entry.memorySize = function.getMemorySize();
			entry.flags = function.getSegmentFlags();
			entry.alignment = function.getAlignment();
			assert slotOfSection(input).entry == null;
			slotOfSection(input).entry = entry;
		}
	}

	/**
	 * Symbol table: sizing derives its size from the symbol count; writing emits each symbol
	 * through its accept.
	 */
	@Override
	public void visit(Section self)
	{
		emitSection((Record) self);

		final Token[] items = self.getSymbols();
		if (sizing)
		{
			final int length = items.length;
			// Matches visit(Token): 4+1+1+2+8+8 = 24 or 4+4+4+1+1+2 = 16, and the section index is
			// two bytes wider in executable mode.
			int entrySize = is64Bit ? 24 : 16;
			if (isExecutable())
			{
				entrySize += 2;
			}
			currentHeader.entrySize = entrySize;
			final int size = length * entrySize;
			currentHeader.size = size;
			((SymbolTable) self).size = size;
			reserve(size);

			currentHeader.link = sectionIndex(self.getStringTable());

			// sh_info holds the index of the first entry that is not local (isEmptyKind: binding 0)
			int first = -1, scan = -1;
			// For example, if entries 0 to 2 match isEmptyKind and entry 3 does not, info is 3. If
			// every entry matches, info is the entry count.
			while (++scan < length)
			{
				final Token entry = items[scan];
				if (first == -1 && !ValueHelper.isEmptyKind(entry))
				{
					first = scan;
					break;
				}
			}
			if (first == -1)
			{
				first = length;
			}
			currentHeader.info = first;
		}
		else
		{
			for (final Token entry : items)
			{
				entry.accept(this);
			}
		}
	}

	/**
	 * On 64-bit the problem is only reported; the section is still sized with 8-byte entries and
	 * written.
	 */
	@Override
	public void visit(Bundle addend)
	{
		if (is64Bit)
		{
			reporter.add(new ElfError().withNumber(-3));
		}

		emitSection((Record) addend);

		if (sizing)
		{
			currentHeader.entrySize = 8;
			currentHeader.link = sectionIndex(addend.getLinkedSection());
			final int value = addend.getSize();
			currentHeader.size = value;
			reserve(value);
		}
		else
		{
			writeBytes(addend.getContent());
		}
	}

	/**
	 * info carries the entry count and link the linked section's index; the content is written as
	 * is.
	 */
	@Override
	public void visit(Slab table)
	{
		emitSection((Record) table);
		if (sizing)
		{
			currentHeader.info = table.getEntryCount();
			currentHeader.link = sectionIndex(table.getLinkedSection());
			final int value = table.getSize();
			currentHeader.size = value;
			reserve(value);
		}
		else
		{
			writeBytes(table.getContent());
		}
	}

	/**
	 * On 64-bit the problem is only reported; the section is still sized with 4-byte entries and
	 * written.
	 */
	@Override
	public void visit(Sheet reference)
	{
		if (is64Bit)
		{
			reporter.add(new ElfError().withNumber(-2));
		}

		emitSection((Record) reference);
		if (sizing)
		{
			currentHeader.entrySize = 4;
			currentHeader.link = sectionIndex(reference.getLinkedSection());
			final int value = reference.getSize();
			currentHeader.size = value;
			reserve(value);
		}
		else
		{
			writeBytes(reference.getContent());
		}
	}

	/**
	 * On 64-bit the problem is only reported; the section is still sized with 2-byte entries and
	 * written.
	 */
	@Override
	public void visit(ClassLinker reference)
	{
		if (is64Bit)
		{
			reporter.add(new ElfError().withNumber(-1));
		}

		emitSection((Record) reference);
		if (sizing)
		{
			currentHeader.entrySize = 2;
			currentHeader.link = sectionIndex(reference.getLinkedSection());
			final int value = reference.getSize();
			currentHeader.size = value;
			reserve(value);
		}
		else
		{
			writeBytes(reference.getContent());
		}
	}

	/**
	 * Writes one symbol entry. The name offset comes from resolveSymbols, and a symbol with no
	 * section object uses its stored section index instead of sectionIndex.
	 */
	@Override
	public void visit(Token entry)
	{
		// Unless pending bit 1 is set, a named symbol passing isKindThree and isUnsetPair with
		// value 0 is reported; the entry is written anyway.
		if (!hasPending(1) && ValueHelper.isKindThree(entry) && ValueHelper.isUnsetPair(entry)
				&& entry.getValue().intValue() == 0 && entry.getNameBytes().length > 0)
		{
			reporter.add(new ElfError().withStrictChars(entry.getName().toCharArray()));
		}

		final int addrValue = entry.getSize();
		final Quantity addr = entry.getValue();
		final Node section = entry.getSection();
		// Binding 1 and type 2 give info 0x12; values above 15 keep only their low 4 bits.
		final int bindInfo = (entry.getBinding() & MASK_NIBBLE) << SHIFT_NIBBLE;
		final int typeInfo = (entry.getType() & MASK_NIBBLE) << 0;
		final int info = bindInfo | typeInfo;
		final int other = entry.getVisibility();
		final int idx;
		if (section == null)
		{
			idx = entry.getSectionIndex();
		}
		else
		{
			idx = sectionIndex(section);
		}

		writeWord(slotIndexOfEntry(entry));
		// 64-bit entries put info, other and section index before value and size; 32-bit entries
		// put value and size first.
		if (is64Bit)
		{
			writeByte(info);
			writeByte(other);
			if (isExecutable())
			{
				writeWord(idx);
			}
			else
			{
				writeHalf(idx);
			}
			writeStart(addr);
			writeUnsigned(addrValue);
		}
		else
		{
			writeEnd(addr);
			writeWord(addrValue);
			writeByte(info);
			writeByte(other);
			if (isExecutable())
			{
				writeWord(idx);
			}
			else
			{
				writeHalf(idx);
			}
		}
	}

	/**
	 * Offset of the symbol's name in its string table.
	 */
	private int slotIndexOfEntry(Token entry)
	{
		return findRelocation(entry).start;
	}

	/**
	 * Offset of the section's name in the section-name table.
	 */
	private int slotIndexOf(Record element)
	{
		return slotOf(element).index;
	}

	/**
	 * Relocation section: sizing derives its size from the entry count; writing emits each entry
	 * through its accept.
	 */
	@Override
	public void visit(Container element)
	{
		emitSection((Record) element);

		final Element[] elements = element.getRelocations();
		if (!sizing)
		{
			for (final Element elem : elements)
			{
				elem.accept(this);
			}
		}
		else
		{
			final int length = elements.length;
			int s;
			if (is64Bit)
			{
				// Type 4 entries are one field wider, matching the addend LongElement adds after
				// offset and info: 8+8+8 = 24 or 4+4+4 = 12.
				s = element.getType() == 4 ? 24 : 16;
			}
			else
			{
				s = element.getType() == 4 ? 12 : 8;
			}
			currentHeader.entrySize = s;
			s = length * s;
			currentHeader.size = s;
			((com.fenreren.e.tree.Container) element).size = s;
			reserve(s);

			final Section segmentList = element.getSymbolTable();
			if (segmentList != null)
			{
				currentHeader.link = sectionIndex(segmentList);
			}

			final Node section = element.getTarget();
			// Index of the section the entries apply to, or 0 with no target.
			currentHeader.info = (section == null ? 0 : sectionIndex(section));
		}
	}

	/**
	 * The symbol part of info is the symbol's position in its table (end from resolveSymbols), or
	 * 0 without a symbol.
	 */
	@Override
	public void visit(Element item)
	{
		final Token entry = item.getSymbol();
		final int item2 = ((entry == null) ? 0 : findRelocation(entry).end);
		final int kind = item.getType();

		if (is64Bit)
		{
			writeUnsigned(item.getOffset());
			writeXWord(packLong(item2, kind));
		}
		else
		{
			writeWord(item.getOffset());
			writeWord(packPair(item2, kind));
		}
	}

	/**
	 * Symbol 5 and type 2 give 0x502; the type must fit in 8 bits to leave the symbol bits intact.
	 */
	private static int packPair(int hi, int lo)
	{
		return hi << 8 | lo;
	}

	/**
	 * Symbol 5 and type 2 give 0x0000000500000002; lo is zero-extended so it cannot touch the high
	 * half.
	 */
	private static long packLong(int hi, int lo)
	{
		return (long) hi << 32 | lo & 0xFFFFFFFFL;
	}

	/**
	 * Writes the plain entry, then the addend, cut to its low 32 bits in 32-bit files.
	 */
	@Override
	public void visit(LongElement item)
	{
		visit((Element) item);
		final long symbol = item.getAddend();

		if (is64Bit)
		{
			writeXWord(symbol);
		}
		else
		{
			writeWord((int) symbol);
		}
	}

	/**
	 * Writing emits the word 1 and then one index per member, so getSize must be 4 * (members +
	 * 1); info is the signature symbol's position in its table.
	 */
	@Override
	public void visit(Unit self)
	{
		emitSection((Record) self);

		if (!sizing)
		{
			writeWord(1);
			for (final Node elem : self.getMembers())
			{
				writeWord(sectionIndex(elem));
			}
		}
		else
		{
			currentHeader.link = sectionIndex(self.getLinkedSection());
			currentHeader.info = findRelocation(self.getSignature()).end;
			currentHeader.entrySize = 4;
			final int size = self.getSize();
			currentHeader.size = size;
			reserve(size);
		}
	}

	// Section names are compared by identity.
	@Nullable
	private static Node findSection(final com.fenreren.format.Frame self, final byte[] name)
	{
		for (final Node elem : self.getSections())
		{
			if (elem.getNameBytes() == name)
			{
				return elem;
			}
		}
		return null;
	}

	/**
	 * Finds the section-name string table and, when found, gives every section its Record.index
	 * and slot with its name offset. The table is rebuilt from the names when isEmittedSection
	 * holds, otherwise each name is searched in its content. Returns null with no indexes assigned
	 * when no section matches.
	 */
	private StringTable findHeaderSymbol()
	{
		final ElfModule module = this.model;
		assert module != null;

		final Record[] sections = module.sections;
		final int sectionCount = sections.length;

		final StringTable strings = (StringTable) findSection(module,
				ElfSectionData.newEmptyBytes(target));
		if (strings == null)
		{
			return null;
		}

		final boolean sizing = isEmittedSection(strings);
		final ByteArrayOutputStream data;
		if (sizing)
		{
			data = new ByteArrayOutputStream();
			startStream(strings, data);
		}
		else
		{
			data = null;
		}

		// Walked from the last section to the first, so rebuilt names appear in reverse section
		// order.
		for (int index = sectionCount; --index >= 0;)
		{
			final Record element = sections[index];
			element.index = index;
			final SymbolSlot req = newSlot(element);
			int nameOffset;
			if (sizing)
			{
				assert data != null;
				nameOffset = appendBytes(data, element.getNameBytes());
			}
			else
			{
				nameOffset = findBytes(strings, element.getNameBytes());
				// A name absent from the section name table is reported, and offset 0 is used so
				// writing can go on.
				if (nameOffset == -1)
				{
					reporter.add(new ElfError().withChars(new String(element.getNameBytes()).toCharArray()));
					nameOffset = 0;
				}
			}
			req.index = nameOffset;
		}
		if (sizing)
		{
			assert data != null;
			endStream(strings, data);
		}
		return strings;
	}

	/**
	 * Discards old data and writes the leading 0 byte, so offset 0 is the empty name and the first
	 * real name starts at 1.
	 */
	private void startStream(StringTable strings, ByteArrayOutputStream data)
	{
		strings.data = null;
		strings.size = -1;

		data.write(0);
	}

	/**
	 * Stores the rebuilt bytes and their length on the table.
	 */
	private void endStream(StringTable strings, ByteArrayOutputStream data)
	{
		final byte[] array = data.toByteArray();
		strings.data = array;
		strings.size = array.length;
	}

	/**
	 * Slots follow creation order: the n-th symbol processed gets slot n, which findRelocation
	 * reads back.
	 */
	private RelocationEntry newRelocation(Command element)
	{
		final ArrayList<RelocationEntry> table = this.relocations;
		assert table != null;
		element.slot = table.size();
		final RelocationEntry result = new RelocationEntry();
		table.add(result);
		return result;
	}

	/**
	 * The token must be a Command that went through newRelocation in resolveSymbols.
	 */
	private RelocationEntry findRelocation(Token element)
	{
		final ArrayList<RelocationEntry> table = this.relocations;
		assert table != null;
		final RelocationEntry result = table.get(((Command) element).slot);
		assert result != null;
		return result;
	}

	private SymbolSlot slotOf(Record element)
	{
		final SymbolSlot result = this.symbolSlots[element.index];
		assert result != null;
		return result;
	}

	private SectionSlot slotOfSection(Header element)
	{
		final SectionSlot result = this.sectionSlots[element.cursor];
		assert result != null;
		return result;
	}

	/**
	 * One slot per section index; a second call for the same index trips the assert.
	 */
	private SymbolSlot newSlot(Record section)
	{
		final int index = section.index;

		assert (this.symbolSlots[index] == null);

		final SymbolSlot result = new SymbolSlot();

		this.symbolSlots[index] = result;
		return result;
	}

	private SectionSlot newSectionSlot(Header element)
	{
		final int index = element.cursor;
		assert (this.sectionSlots[index] == null);
		final SectionSlot result = new SectionSlot();
		sectionSlots[index] = result;
		return result;
	}

	/**
	 * Returns the first occurrence followed by a 0 byte, so a name can match the tail of a longer
	 * one: in 0,f,o,o,0,f,o,o,b,a,r,0 the name bar is found at 8. A match ending at the last byte
	 * has no terminator inside the array and is skipped; -1 means not found.
	 */
	private int findBytes(Blob storage, byte[] symbol)
	{
		int fromIndex = 0;
		final byte[] array = storage.getContent();
		final int limit = array.length;

		for (;;)
		{
			final int index = ByteArrays.indexOf(array, symbol, fromIndex, limit);
			if (index == -1)
			{
				return -1;
			}
			final int temp = index + symbol.length;
			if (temp < limit && array[temp] == 0)
			{
				return index;
			}
			fromIndex = index + 1;
		}
	}

	/**
	 * Returns the offset where the name starts, then appends it and a 0 terminator. The catch
	 * exists only because write(byte[]) declares IOException; an in-memory stream does no I/O.
	 */
	private int appendBytes(ByteArrayOutputStream data, byte[] snippet)
	{
		final int result = data.size();
		try
		{
			data.write(snippet);
		}
		catch (IOException e)
		{
			throw new AssertionError(e);
		}
		data.write(0);
		return result;
	}

	/**
	 * Wraps IOException in an unchecked exception so visitor methods can pass it up; write unwraps
	 * it.
	 */
	private void writeBytes(byte[] buffer)
	{
		try
		{
			out.write(buffer);
			written += buffer.length;
		}
		catch (IOException e)
		{
			throw new WrappedIOException(e);
		}
	}

	private void writeByte(int value)
	{
		// A value outside 0..255 is reported but still written; OutputStream.write keeps only its
		// low 8 bits.
		if ((value & 0xFF) != value)
		{
			reporter.add(new ElfError().withValue("U1", value));
		}
		try
		{
			out.write(value);
			written++;
		}
		catch (IOException e)
		{
			throw new WrappedIOException(e);
		}
	}

	private void writeHalf(int rawValue)
	{
		// Out-of-range values are reported, then the low 16 bits go out in the chosen order:
		// 0x1234 becomes 34 12 little-endian or 12 34 big-endian.
		if ((rawValue & 0xFFFF) != rawValue)
		{
			reporter.add(new ElfError().withValue("U2", rawValue));
		}
		if (littleEndian)
		{
			writeByte(rawValue & 0xFF);
			writeByte((rawValue >>> 8) & 0xff);
		}
		else
		{
			writeByte((rawValue >>> 8) & 0xff);
			writeByte(rawValue & 0xFF);
		}
	}

	private void writeWord(int rawValue)
	{
		if (littleEndian)
		{
			writeByte(rawValue & 0xFF);
			writeByte((rawValue >>> 8) & 0xff);
			writeByte((rawValue >>> 16) & 0xff);
			writeByte((rawValue >>> 24) & 0xff);
		}
		else
		{
			writeByte((rawValue >>> 24) & 0xFF);
			writeByte((rawValue >>> 16) & 0xff);
			writeByte((rawValue >>> 8) & 0xff);
			writeByte(rawValue & 0xFF);
		}
	}

	private void writeUnsigned(int rawValue)
	{
		// Zero-extends: -1 is written as 0x00000000FFFFFFFF, not all ones.
		writeXWord(rawValue & 0xFFFFFFFFL);
	}

	private void writeXWord(long value)
	{
		if (littleEndian)
		{
			writeByte((((int) value) & 0xFF));
			writeByte(((int) (value >>> 8)) & 0xff);
			writeByte(((int) (value >>> 16)) & 0xff);
			writeByte(((int) (value >>> 24)) & 0xff);
			writeByte(((int) (value >>> 32)) & 0xff);
			writeByte(((int) (value >>> 40)) & 0xff);
			writeByte(((int) (value >>> 48)) & 0xff);
			writeByte(((int) (value >>> 56)) & 0xff);
		}
		else
		{
			writeByte((((int) (value >>> 56)) & 0xFF));
			writeByte(((int) (value >>> 48)) & 0xff);
			writeByte(((int) (value >>> 40)) & 0xff);
			writeByte(((int) (value >>> 32)) & 0xff);
			writeByte(((int) (value >>> 24)) & 0xff);
			writeByte(((int) (value >>> 16)) & 0xff);
			writeByte(((int) (value >>> 8)) & 0xff);
			writeByte(((int) value) & 0xFF);
		}
	}

	private void writeStart(Quantity entry)
	{
		writeXWord(entry.longValue());
	}

	private void writeEnd(Quantity row)
	{
		// Writes only intValue as a 32-bit word.
		writeWord(row.intValue());
	}

	/**
	 * Writes zeros until written reaches newOffset, reproducing in the second pass the gaps that
	 * padTo and alignTo left in the layout.
	 */
	private void padToOffset(int newOffset)
	{
		final int numBytes = newOffset - written;
		assert numBytes >= 0;
		for (int i = numBytes; --i >= 0;)
		{
			writeByte(0);
		}
	}

	/**
	 * Returns the start of the reserved block and moves the cursor past it.
	 */
	private int reserve(int numBytes)
	{
		final int previous = offset;
		offset += numBytes;
		return previous;
	}

	private int restoreOffset(int newOffset)
	{
		final int previous = offset;
		offset = newOffset;
		return previous;
	}

	/**
	 * index is the section's name offset, -1 until findHeaderSymbol sets it; a set header marks
	 * the section as already laid out.
	 */
	private static class SymbolSlot
	{
		public boolean isResolved()
		{
			return this.header != null;
		}

		public int index = -1;

		@Nullable
		public Frame header;
	}

	/**
	 * Holds the program header entry built for one note in the sizing pass.
	 */
	private static class SectionSlot
	{
		@Nullable
		public ElfEntry entry;

		public boolean isDefined()
		{
			return this.entry != null;
		}
	}

	/**
	 * start is the symbol's name offset in its string table and end its position in its table,
	 * both -1 until resolveSymbols sets them.
	 */
	private static class RelocationEntry
	{
		public int start = -1, end = -1;
	}

	/**
	 * Unchecked carrier for an IOException raised inside a visitor; getCause is narrowed so write
	 * can rethrow it directly.
	 */
	private static class WrappedIOException extends RuntimeException
	{
		public WrappedIOException(IOException cause)
		{
			super(cause);
		}

		@Override
		public IOException getCause()
		{
			return (IOException) super.getCause();
		}
	}

	/**
	 * Requirement handed to TopologicalSorter for one Group note; its tasks are the member nodes,
	 * set by sortDependencies after construction.
	 */
	private static class GroupNode implements TopologicalSorter.Requirement
	{
		public Group header;

		@Nullable
		public SymbolNode[] members;

		public GroupNode(Group header)
		{
			this.header = header;
		}

		@Override
		public TopologicalSorter.Task[] getTasks()
		{
			final SymbolNode[] result = this.members;
			assert result != null;
			return result;
		}

		@Override
		public String toString()
		{
			StringBuilder result;
			result = new StringBuilder();
			for (final TopologicalSorter.Task element : getTasks())
			{
				if (result.length() > 0)
				{
					result.append(',');
				}
				result.append(element);
			}
			// Text such as LOAD-[a,b], with the prefix only for segment type 1.
			return (isOptional() ? "LOAD-" : "")
					+ "[" + result.toString() + "]";
		}

		@Override
		public boolean isOptional()
		{
			return this.header.getSegmentType() == 1;
		}

		/**
		 * Required only for an optional group whose first section sits at a positive file offset.
		 */
		@Override
		public boolean isRequired()
		{
			if (!isOptional())
			{
				return false;
			}
			final Node[] sections = this.header.getSections();
			if (sections.length == 0)
			{
				return false;
			}
			return sections[0].getOffset() > 0;
		}
	}

	/**
	 * Task for one section record; requirement is set only when the section belongs to a
	 * segment-type-1 group.
	 */
	private static class SymbolNode implements TopologicalSorter.Task
	{
		public final Record symbol;

		@Nullable
		public TopologicalSorter.Requirement requirement;

		public SymbolNode(Record symbol)
		{
			this.symbol = symbol;
		}

		@Override
		@Nullable
		public TopologicalSorter.Requirement getRequirement()
		{
			return this.requirement;
		}

		@Override
		public String toString()
		{
			// new String(byte[]) decodes with the platform default charset.
			return new String(this.symbol.getNameBytes());
		}
	}
}
