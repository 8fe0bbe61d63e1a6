/*
 * Parses an ELF-style byte image into an ElfModule tree of section records, accepting either 'E'
 * or 'X' as the second magic byte; with 'X', section counts and indexes are 32 bits wide.
 * loadImageRange checks the identification bytes and reads the main header, which fixes word size
 * and byte order for every later read call. It then reads each section header into a Frame, builds
 * one Record per section with createSection, and visits every record so the visit callbacks can
 * resolve links and decode symbol tables, relocations and groups. The callbacks share the sections
 * array, the image and sectionIndex, which currentSection reads and visitAt saves and restores
 * when one section must be loaded before another. Last, the entries at the program header offset
 * are each turned into a Header that groups the sections they cover or holds a copy of their
 * bytes.
 */
package com.fenreren.e.elf;

import LANVETO.lang.annotation.Nullable;
import com.fenreren.format.Blob;
import com.fenreren.format.Bundle;
import com.fenreren.format.Chunk;
import com.fenreren.format.ClassLinker;
import com.fenreren.format.Detail;
import com.fenreren.format.Element;
import com.fenreren.format.Group;
import com.fenreren.format.LongElement;
import com.fenreren.format.Marker;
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
import com.fenreren.e.elfmodel.LongValue;
import com.fenreren.e.elfmodel.Operand;
import com.fenreren.e.tree.AddendRelocation;
import com.fenreren.e.tree.Annotated;
import com.fenreren.e.tree.Command;
import com.fenreren.e.tree.Composite;
import com.fenreren.e.tree.Container;
import com.fenreren.e.tree.DataSection;
import com.fenreren.e.tree.ElfModule;
import com.fenreren.e.tree.Header;
import com.fenreren.e.tree.Keyed;
import com.fenreren.e.tree.Leaf;
import com.fenreren.e.tree.Note;
import com.fenreren.e.tree.Record;
import com.fenreren.e.tree.Relocation;
import com.fenreren.e.tree.Segment;
import com.fenreren.e.tree.Sized;
import com.fenreren.e.tree.StringTable;
import com.fenreren.e.tree.SymbolTable;
import com.fenreren.e.tree.Tagged;
import com.fenreren.util.ByteUtils;
import com.bravetor.symbol.ByteSymbolConverter;

import java.util.ArrayList;

/**
 * This class is responsible for loading an object image into memory.
 */
public class ElfReader implements Constants2, ElfConstants, Visitor
{
	private final ByteSymbolConverter input;
	private @Nullable Operand header;
	private @Nullable ElfModule image;
	private @Nullable String name;
	private @Nullable byte[] data;
	/**
	 * Start of the image inside data; every file offset from a header is added to it before
	 * indexing data.
	 */
	private int base;
	/**
	 * Absolute cursor into data, used by readIdent, readHeader, readCString and the LEB128
	 * readers; readHeader leaves it just past the main header.
	 */
	private int pos;
	/**
	 * Length of the image, not an absolute index; checkRange compares base-relative offsets
	 * against it.
	 */
	private int end;
	private boolean littleEndian;
	private boolean is64;
	/**
	 * Raw section headers indexed by section number, including section 0, whereas image.sections
	 * leaves section 0 out.
	 */
	private @Nullable Frame [] sections;
	/**
	 * Section number that currentSection returns; set before each record is visited and swapped by
	 * visitAt.
	 */
	private int sectionIndex;
	/**
	 * True when the magic uses 'X'; section counts, name indexes and symbol section indexes are
	 * then read as 4 bytes instead of 2.
	 */
	private boolean wideIndex;
	private final ElfSectionData tables;
	
	/**
	 * Initialized this module.
	 * @param input is the element translator to use.
	 */
	public ElfReader (ByteSymbolConverter input)
	{
		super ();
		this.input = input;
		this.tables = new ElfSectionData(this.input);
	}

	public ElfSectionData getTables ()
	{
		return this.tables;
	}
	
	/**
	 * Needs at least 16 bytes, the identification block that readIdent reads, before it looks at
	 * the magic bytes 0x7F, 'E' or 'X', 'L', 'F'.
	 */
	public boolean isElf (byte[]data, int off, int size)
	{
		boolean r = false;
		
		if (size >= 16)
		{
			final boolean hasX = data [off + 1] == 'X';
			final boolean hasE = data [off + 1] == 'E';
			
			if (data [off + 0] == 0x7F && (hasE || hasX) 
				&& data [off + 2] == 'L' && data [off + 3] == 'F')
			{
				r = true;
			}
		}
		
		return r;
	}
	
	/**
	 * Reads one section header starting at the absolute position pos and returns the position
	 * after it. A 64-bit header takes 4+4+8+8+8+8+4+4+8+8 = 64 bytes and a 32-bit one ten 4-byte
	 * words = 40 bytes, the sizes loadImageRange uses to bound the header count.
	 */
	private int readSectionHeader (Frame frame, int pos)
	{
		frame.name = readInt (pos);
		pos += 4;
		frame.type = readInt (pos);
		pos += 4;
		if (this.is64)
		{
			// The second argument to checkedInt only tags which field overflowed in the exception;
			// each field has its own number.
			frame.flags = checkedInt (readLong (pos), 100);
			pos += 8;
		}
		else
		{
			frame.flags = readInt (pos);  /* flags */
			pos += 4;
		}
		if (this.is64)
		{
			frame.address = new LongValue (readLong (pos));
			pos += 8;
		}
		else
		{
			frame.address = new IntValue (readInt (pos));
			pos += 4;
		}
		if (this.is64)
		{
			frame.offset = checkedInt (readLong (pos), 101);
			pos += 8;
		}
		else
		{
			frame.offset = readInt (pos);
			pos += 4;
		}
		if (this.is64)
		{
			frame.size = checkedInt (readLong (pos), 102);
			pos += 8;
		}
		else
		{
			frame.size = readInt (pos);
			pos += 4;
		}
		
		/* link and info fields */
		
		frame.link  = readInt (pos);
		pos += 4;
		frame.info = readInt (pos);
		pos += 4;
		if (this.is64)
		{
			frame.alignment = checkedInt (readLong (pos), 103);
			pos += 8;
		}
		else
		{
			frame.alignment = readInt (pos);
			pos += 4;
		}
		
		if (this.is64)
		{
			frame.entrySize = checkedInt (readLong (pos), 104);
			pos += 8;
		}
		else
		{
			frame.entrySize = readInt (pos);
			pos += 4;
		}
		
		return pos;
	}

	/* rejects 64-bit values that do not fit into 32 bits */
	private int checkedInt (long value, int index)
	{
		// Any bit above the low 32 fails; a value such as 0x80000000 passes and becomes a negative
		// int, which later offset checks like checkRange reject.
		if ((value & ~0xFFFFFFFFL) != 0)
		{
			throw new ElfException().withIndex(index);
		}
		return (int)value;
	}

	/**
	 * Reads one entry of the table at the main header's program header offset. The flags word
	 * comes right after type in the 64-bit layout but after memory size in the 32-bit one; both
	 * paths collect it in info and store it last.
	 */
	public int readSymbolHeader (ElfEntry entry, int pos)
	{
		int info = 0;
		
		entry.type = readInt (pos);
		pos += 4;
		if (this.is64)
		{
			info = readInt (pos);
			pos += 4;
		}
		if (this.is64)
		{
			entry.offset = checkedInt (readLong (pos), 105);
			pos += 8;
		}
		else
		{
			entry.offset = readInt (pos);
			pos += 4;
		}
		if (this.is64)
		{
			entry.virtualAddress = new LongValue (readLong (pos));
			pos += 8;
		}
		else
		{
			entry.virtualAddress = new IntValue (readInt (pos));
			pos += 4;
		}
		if (this.is64)
		{
			entry.physicalAddress = new LongValue (readLong (pos));
			pos += 8;
		}
		else
		{
			entry.physicalAddress = new IntValue (readInt (pos));
			pos += 4;
		}
		if (this.is64)
		{
			entry.fileSize = checkedInt (readLong (pos), 106);
			pos += 8;
		}
		else
		{
			entry.fileSize = readInt (pos);
			pos += 4;
		}
		if (this.is64)
		{
			entry.memorySize = checkedInt (readLong (pos), 107);
			pos += 8;
		}
		else
		{
			entry.memorySize= readInt (pos);
			pos += 4;
		}
		if (!this.is64)
		{
			info = readInt (pos);
			pos += 4;
		}
		if (this.is64)
		{
			entry.alignment = checkedInt (readLong (pos), 107);
			pos += 8;
		}
		else
		{
			entry.alignment = readInt (pos);
			pos += 4;
		}
		entry.flags = info;
		
		return pos;
	}

	public ElfModule loadImage (String name, byte[]data)
	{
		return loadImageRange (name, data, 0, data.length);
	}
	
	/**
	 * Offsets in the headers are relative to base, and length bounds the image. Each call
	 * overwrites this reader's per-image fields, so one instance reads one image at a time.
	 */
	public ElfModule loadImageRange (String name, byte[]data, int base, int length)
	{
		ElfModule r;
		Operand h;
		int hdrpos = base;
		Frame hsec = null;
		int hsexp;
		
		/* check header for sanity */
		
		if (!isElf (data, base, length))
		{
			throw new ElfException().withText(name);
		}
		
		/* set up fields */
		
		setData (data, base, length);
		this.name = name;
		
		/* read main header */

		this.header = h = readHeader ();
		// hdrpos becomes the absolute position of section header 0.
		hdrpos += h.sectionHeaderOffset;
		hsexp = h.sectionHeaderCount;
		// Bounds the header count by the room left after the offset; for example, length 4096,
		// offset 3456, 64-bit: (4096 - 3456) / 64 = 10 headers at most.
		if (hsexp < 0 || (hsexp > 0 && (h.sectionHeaderOffset < 0 || h.sectionHeaderOffset > length
			|| hsexp > (length - h.sectionHeaderOffset) / (this.is64 ? 64 : 40))))
		{
			throw new ElfException().withNoInfo();
		}
		// Section 0 is read even when the count is 0, as long as one header fits at the offset,
		// because its size field then supplies the real count.
		if (hsexp > 0 || (h.sectionHeaderOffset > 0 && h.sectionHeaderOffset <= length - (this.is64 ? 64 : 40)))
		{
			hsec = new Frame ();
			hdrpos = readSectionHeader (hsec, hdrpos);
			if (hsexp == 0)
			{
				// Extended count taken from section 0 and checked against the same bound as above.
				hsexp = hsec.size;
				if (hsexp < 0 || hsexp > (length - h.sectionHeaderOffset) / (this.is64 ? 64 : 40))
				{
					throw new ElfException().withNoInfo();
				}
			}
		}
		// A reserved name index maps to 0; the value 0xFFFF with a section 0 present means the
		// real index is in section 0's link field.
		int shstrndx = toSectionIndex(h.sectionNameIndex);
		
		if (h.sectionNameIndex == 0xFFFF && hsec != null)
		{
			shstrndx = hsec.link;
		}
		StringTable sstr = null;
		Frame hstr = null;
		final Frame[] sections = new Frame [hsexp];
		
		if (hsexp > 0)
		{
			sections [0] = hsec;
		}
		
		if (hsexp > 1)
		{
			/* read section headers */
			
			for (int i = 0; ++i < hsexp;)
			{
				final Frame sec = sections [i] = new Frame ();
				
				if (i == shstrndx)
				{
					hstr = sec;
				}
				hdrpos = readSectionHeader (sec, hdrpos);
			}
			
			/* read section names */
			
			if (hstr == null)
			{
				throw new ElfException().withIndex(0x01);
			}
			else
			{
				// The name string table is built before the other sections so their names can be
				// read from it.
				sstr = (StringTable) createSection (hstr, this.tables.getTextBytes ());
			}
		}
		
		/* read section contents */
		
		r = new ElfModule (h.type, h.machine, h.version, h.entry,
			h.flags, h.fileClass, h.dataEncoding, h.osAbi, h.abiVersion, sstr);
		this.image = r;

		// Section 0 has no record, so record i-1 holds section i.
		final Record[] secarr = new Record [hsexp > 0 ? hsexp - 1 : 0];
		
		for (int i = 0; ++i < hsexp;)
		{
			final Frame sec = sections [i];
			final Record rec;
			
			// The name table already has a record, so it is reused rather than built a second
			// time.
			if (sec == hstr)
			{
				rec = sstr;
			}
			else
			{
				final byte[]name2 = sstr.readString (this.input, sec.name);
				
				rec = createSection (sec, name2);
			}
			secarr [i - 1] = rec;
		}
		r.sections = secarr;
		this.sections = sections;
		// Visits in reverse order; sectionIndex is i + 1 because secarr[i] is section i + 1, and
		// currentSection reads sections[sectionIndex].
		for (int i = secarr.length; --i >= 0;)
		{
			this.sectionIndex = i + 1;
			secarr [i].accept (this);
		}
		
		/* read the entry table and map its entries to sections */
		
		r.notes = resolveSymbols (readSymbols (base + h.programHeaderOffset, h.programHeaderCount));
		
		return r;
	}

	/**
	 * Resolves each entry in order, so a section claimed by an earlier type 1 entry is already
	 * marked when later entries run.
	 */
	private Header [] resolveSymbols (ElfEntry[] entries)
	{
		final ArrayList<Object> tmp = new ArrayList<> ();
		
		for (ElfEntry e: entries)
		{
			final Header h = resolveSymbol (e);
			
			tmp.add (h);
		}
		
		return (Header [])tmp.toArray (new Header [tmp.size ()]);
	}

	/**
	 * Scans sections 1..n. A type 1 entry claims the sections matchesSymbol accepts, while any
	 * other entry gathers sections whose address range lies inside its own. With no match the
	 * entry becomes a DataSection holding a copy of its file bytes.
	 */
	private Header resolveSymbol (ElfEntry entry)
	{
		final Frame[] sections = this.sections;
		
		assert sections != null;

		final int len = sections.length;
		final ArrayList<Object> secarr = new ArrayList<> ();
		final ArrayList<Object> secof = new ArrayList<> ();
		
		for (int i = 0; ++i < len;)
		{
			final Frame sbase = sections [i];
			final Record section = sectionAt(i);
			
			assert section != null;
			if (entry.type == 1)
			{
				/* type 1 entries claim the sections they match */
				
				if (matchesSymbol (section, i, sbase, entry))
				{
					// An unclaimed section is taken, and so is one with nonzero flags even if
					// already claimed; the latter then fails the parent check below.
					if (section.parent == null || section.flags != 0)
					{
						/* add section to range */
						
						secarr.add (section);
						secof.add (sbase);
					}
				}				
			}
			else
			{
				/* entry contains sections */
				
				if (!sbase.address.isZero() &&
					sbase.address.isGreaterOrEqual (entry.virtualAddress) &&
					sbase.address.addInt (sbase.size).isLessOrEqual (entry.virtualAddress.addInt (entry.memorySize)))
				{
					// Reached for a nonzero address where [address, address + size] lies within
					// [vaddr, vaddr + memorySize]; for example, a section at 0x1100 of size 0x100
					// fits an entry at 0x1000 of size 0x400.
					secarr.add (section);
				}
			}
		}
		final Frame[] secofs = (Frame [])secof.toArray (new Frame [secof.size ()]);
		final Record [] seca = (Record [])secarr.toArray (new Record [secarr.size ()]);
		final Header sect;
		
		if (seca.length > 0)
		{
			sect = new Composite (entry, seca);
			if (entry.type == 1)
			{
				for (int i = seca.length; --i >= 0;)
				{
					final Record secx = seca [i];
					
					if (secx.parent != null)
					{
						// A section may belong to one type 1 entry only; a second claim aborts the
						// load.
						throw new ElfException().withIndex(0);
					}
					else
					{
						secx.parent = sect;
						// Offset of the section within the entry; a section at file offset 0x1200
						// in an entry at 0x1000 gets 0x200.
						secx.count = secofs [i].offset - entry.offset;
					}
				}
				return sect;
			}
		}
		else
		{
			sect = new DataSection (entry, symbolBytes (entry), this.littleEndian);
		}

		return sect;
	}

	/**
	 * Type 8 sections carry no file bytes (createSection gives them none), so they are matched by
	 * address and memory size; the rest by file offset and file size.
	 */
	private boolean matchesSymbol (Record section, int i, Frame sbase,
		ElfEntry entry)
	{
		boolean r;
		int addrsz = sbase.type;
		
		if (addrsz != 8)
		{
			r = sameAddress(new IntValue(sbase.offset), sbase.size,
				new IntValue (entry.offset), entry.fileSize);
		}
		else
		{
			r = sameAddress (sbase.address, sbase.size,
				entry.virtualAddress, entry.memorySize);
		}	
		return r;
	}

	/**
	 * A zero-size section matches an empty entry only at the same start, and a non-empty entry if
	 * it starts in [a1, a1 + e). A sized section must fit entirely in [a1, a1 + e]; for example,
	 * 0x100 + 0x20 fits in 0 + 0x200.
	 */
	private boolean sameAddress (Quantity a0, int b0, Quantity a1, int b1)
	{
		Quantity a = a0;
		int b = b0;
		Quantity d = a1;
		int e = b1;
		
		a = a.addInt(b);
		d = d.addInt(e);
		if (b0 == 0)
		{
			if (e == 0)
			{
				return a0.isEqualTo (a1);
			}
			else if (a0.isGreaterOrEqual (a1) && a0.isLessThan(d))
			{
				return true;
			}
		}
		else
		{
			if (a0.isGreaterOrEqual (a1) && a.isLessOrEqual(d))
			{
				return true;
			}
		}
		
		return false;
	}

	/**
	 * Reads count entries one after another from the absolute position pos.
	 */
	private ElfEntry[]readSymbols (int pos, int count)
	{
		final ElfEntry [] r = new ElfEntry [count];
		
		for (int i = -1; ++i < count;)
		{
			r [i] = new ElfEntry ();
			pos = readSymbolHeader (r [i], pos);
		}
		
		return r;
	}

	private Frame currentSection ()
	{
		final Frame[] sections = this.sections;
		
		assert sections != null;

		return sections [this.sectionIndex];
	}
	
	/**
	 * Saves and restores sectionIndex so a callback can load a linked section and then carry on
	 * with its own.
	 */
	private void visitAt (Record rec, int idx)
	{
		final int idx0 = this.sectionIndex;
		
		this.sectionIndex = idx;
		rec.accept (this);
		this.sectionIndex = idx0;
	}
	
	/**
	 * Copies the section's bytes after checking that they lie inside the image; type 8 sections
	 * have none to copy.
	 */
	public byte[] sectionBytes (Frame sec)
	{
		final byte[] r;
		
		assert sec.type != 8;
		checkRange (sec.offset, sec.size);
		System.arraycopy (this.data, this.base + sec.offset,
			r = new byte [sec.size], 0, sec.size);
		
		return r;
	}
	
	/**
	 * Copies the entry's file bytes into a new array, within the same bounds check as sections.
	 */
	public byte[] symbolBytes (ElfEntry sym)
	{
		final byte[] r;
		
		checkRange (sym.offset, sym.fileSize);
		System.arraycopy (this.data, this.base + sym.offset,
			r = new byte [sym.fileSize], 0, sym.fileSize);
		
		return r;
	}

	/* rejects ranges that do not lie within the image data */
	private void checkRange (int off, int size)
	{
		// Tests off > end - size rather than off + size > end so large values cannot overflow;
		// with end 4096, off 4000, size 200 gives 4000 > 3896 and is rejected.
		if (off < 0 || size < 0 || off > this.end - size)
		{
			throw new ElfException().withNoInfo();
		}
	}
	
	/**
	 * Chooses the record class from the section type; unlisted types fall to the default and are
	 * built like type 1. Type 8 and the Container, SymbolTable and Segment types get no bytes
	 * here, and their visit callbacks decode the section themselves when needed.
	 */
	public Record createSection (Frame sec, byte[] name)
	{
		final Record r;

		switch (sec.type)
		{
		case 0x08:
			r = new Leaf (name, sec.type, sec.flags, sec.address,
				sec.size, sec.alignment);
			break;
		case 0x01:
			r = new Sized (name, sec.type, sec.flags, sec.address,
				sec.size, sec.alignment, sec.entrySize, sectionBytes (sec));
			break;
		case 0x04:
		case 0x09:
			r = new Container (name, sec.type, sec.flags, sec.address,
				sec.size, sec.alignment);
			break;
		case 0x02:
		case 0x0B:
			r = new SymbolTable (name, sec.type, sec.flags, sec.address,
				sec.size, sec.alignment);
			break;
		case 0x11:
			r = new Segment (name, sec.type, sec.flags, sec.address,
				sec.size, sec.alignment);
			break;
		case 0x03:
			r = new StringTable (name, sec.type, sec.flags, sec.address,
				sec.size, sec.alignment, sectionBytes (sec));
			break;
		case 0x6FFFFFFF:
			r = new Tagged (name, sec.type, sec.flags, sec.address,
				sec.size, sec.alignment, sectionBytes (sec));
			break;
		case 0x6FFFFFFE:
			r = new Note (name, sec.type, sec.flags, sec.address,
				sec.size, sec.alignment, sec.info, sectionBytes (sec));
			break;
		case 0x06:
			r = new Keyed (name, sec.type, sec.flags, sec.address,
				sec.size, sec.alignment, sectionBytes (sec));
			break;
		default:
			r = new Sized (name, sec.type, sec.flags, sec.address,
				sec.size, sec.alignment, sec.entrySize, sectionBytes (sec));
			break;
		case 0x05:
		case 0x6FFFFFF6:
			r = new Annotated (name, sec.type, sec.flags, sec.address,
				sec.size, sec.alignment, sectionBytes (sec));
			break;
		}
		
		return r;
	}

	/**
	 * Returns null for index 0 and reserved indexes; otherwise record idx - 1, since section 0 is
	 * not stored.
	 */
	@Nullable public Record sectionAt (int idx)
	{
		final ElfModule image = this.image;
		
		assert image != null;
		idx = toSectionIndex(idx);

		if (idx == 0)
		{
			return null;
		}
		else
		{
			return image.sections [idx - 1];
		}
	}

	/* reserved indexes (0xFF00..0xFFFF) map to 0; wide indexes skip that range */
	private int toSectionIndex (int idx)
	{
		// Examples: 3 stays 3; 0xFFF1 becomes 0; with wide indexes, 0x10100 becomes 0x10000.
		if (idx != 0 && (idx & 0xFF00) != 0xFF00)
		{
			if (this.wideIndex && idx > 0xFFFF)
			{
				idx -= 256;
			}
			return idx;
		}
		return 0;
	}
	
	/**
	 * Decodes a relocation section (types 4 and 9). The info field names the target section, which
	 * must be a Sized record; the link field names the symbol table that relocation entries index.
	 */
	@Override
	public void visit (com.fenreren.format.Container rec)
	{
		final Frame hrec = currentSection ();
		int pos = this.base + hrec.offset;
		
		setNext (rec, hrec);
		
		/* install the section the relocations apply to */
		
		final Container text = (Container)rec;
		final Sized rects;

		try
		{
			// A target of any other record type shows up as a ClassCastException and is turned
			// into a format error.
			rects = (Sized)sectionAt(hrec.info);
		}
		catch (ClassCastException e)
		{
			throw new ElfException().withIndex(0x06);
		}
		if (rects == null)
		{
			// A missing target is accepted only for file types 2 and 3.
			final int type = getFileType ();
			
			if (type != 2 && type != 3)
			{
				throw new ElfException().withIndex(0x0D);
			}
		}
		else
		{
			text.suffix = rects;
		}
		
		final SymbolTable scns = (SymbolTable)rec.getLinkedSection ();
		
		text.prefix = scns;
		if (scns != null)
		{
			// The symbol table is loaded first so that entryAt below finds its entries.
			visitAt (scns, hrec.link);
		}
		
		/* decode relocations */
		
		checkRange (hrec.offset, hrec.size);
		// Entry count is the whole section size divided by the entry size; for example, 0x60 /
		// 0x18 gives 4.
		final int nent = hrec.size / hrec.entrySize;
		final Relocation[] rel = text.children = new Relocation [nent];
		
		for (int i = -1; ++i < nent;)
		{
			final long addend;
			final int rioff;
			int rsym;
			int rtyp;
			
			if (this.is64)
			{
				rioff = checkedInt (readLong (pos), 108);
				pos += 8;
			}
			else
			{
				rioff = readInt (pos);
				pos += 4;
			}
			if (this.is64)
			{
				long info = readLong (pos);
				
				pos += 8;
				// In 64-bit entries the info word is split into upper and lower halves; 32-bit
				// entries use the split helpers on Relocation.
				rsym = Relocation.upperHalf (info);
				rtyp = Relocation.lowerHalf (info);
			}
			else
			{
				int info = readInt (pos);
				
				pos += 4;
				rsym = Relocation.relocationSymbol (info);
				rtyp = Relocation.relocationType (info);
			}
			
			final Command sym;
			
			if (rsym == 0)
			{
				// Symbol index 0 means the relocation has no symbol.
				sym = null;
			}
			else
			{
				assert scns != null;

				sym = scns.entryAt (rsym);
			}
			
			final Relocation rel0;
			
			// Type 9 entries hold offset and info only; type 4 entries also carry an addend of
			// word size.
			if (hrec.type == 9)
			{
				rel0 = new Relocation (rioff, sym, rtyp);
			}
			else if (hrec.type == 4)
			{
				if (this.is64)
				{
					addend = readLong (pos);
					pos += 8;
				}
				else
				{
					addend = readInt (pos);
					pos += 4;
				}
				rel0 = new AddendRelocation (rioff, sym, rtyp, addend);
			}
			else
			{
				throw new AssertionError ();
			}
			rel [i] = rel0;
		}
	}

	/**
	 * Returns the executable file type.
	 * @return one of the ET_* values.
	 */
	private int getFileType ()
	{
		final Operand head = this.header;
		
		assert head != null;

		return head.type;
	}

	/**
	 * Must run before readHeader because readIdent reads at pos and every reader uses data;
	 * wideIndex is decided from the second magic byte.
	 */
	private void setData (byte[] data, int base, int len)
	{
		this.data = data;
		this.base = base;
		this.pos = base;
		this.end = len;
		this.wideIndex = data [base + 1] == 'X';
	}
	
	/**
	 * Reads identification bytes 4 to 8 relative to pos, which setData has just set to base.
	 */
	private Operand readIdent ()
	{
		final Operand r = new Operand ();
		final byte[] data = this.data;
		
		assert data != null;
		
		int pos = this.pos;
		
		/* identification bytes following the magic */
		
		r.fileClass = data [pos + 4];
		r.dataEncoding = data [pos + 5];
		r.identVersion = data [pos + 6];
		r.osAbi = data [pos + 7];
		r.abiVersion = data [pos + 8];
		
		return r;
	}
	
	/**
	 * Validates class, byte order, identification version, file type and version, in that order;
	 * is64 and littleEndian are set here, so it must run before any other multi-byte read.
	 */
	public Operand readHeader ()
	{
		final Operand h = readIdent ();
		
		switch (h.fileClass)
		{
		case 1:
			this.is64 = false;
			break;
		case 2:
			this.is64 = true;
			break;
		default:
			throw new ElfException().withNoInfo();
		}
		
		switch (h.dataEncoding)
		{
		case 1:
			this.littleEndian = true;
			break;
		case 2:
			this.littleEndian = false;
			break;
		default:
			throw new ElfException().withNoInfo();
		}
		
		if (h.identVersion != 1)
		{
			throw new ElfException().withNoInfo();
		}
		
		// Header fields start after the 16 identification bytes.
		int pos = this.pos + 16;
		
		h.type = readUnsignedShort (pos);
		pos += 2;
		switch (h.type)
		{
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 0xFE00:
		case 0xFEFF:
		case 0xFF00:
		case 0xFFFF:
			break;
		default:
			throw new ElfException().withNoInfo();
		}
		h.machine = readUnsignedShort (pos);
		pos += 2;
		h.version = readInt (pos);
		pos += 4;
		if (h.version == 0)
		{
			throw new ElfException().withNoInfo();
		}
		
		/* read platform -dependent fields */
		
		if (this.is64)
		{
			h.entry = new LongValue (readLong (pos));
			pos += 8;
		}
		else
		{
			h.entry = new IntValue (readInt (pos));
			pos += 4;
		}
		if (this.is64)
		{
			h.programHeaderOffset = checkedInt (readLong (pos), 111);
			pos += 8;
			h.sectionHeaderOffset = checkedInt (readLong (pos), 112);
			pos += 8;
		}
		else
		{
			h.programHeaderOffset = readInt (pos);
			pos += 4;
			h.sectionHeaderOffset = readInt (pos);
			pos += 4;
		}
		h.flags = readInt (pos);
		pos += 4;
		
		h.headerSize = readUnsignedShort (pos);
		pos += 2;
		h.programHeaderEntrySize = readUnsignedShort (pos);
		pos += 2;
		h.programHeaderCount = readUnsignedShort (pos);
		pos += 2;
		h.sectionHeaderEntrySize = readUnsignedShort (pos);
		pos += 2;
		// The 'X' variant stores section count and name index as 4-byte ints.
		if (this.wideIndex)
		{
			h.sectionHeaderCount = readInt (pos);
			pos += 4;
			h.sectionNameIndex = readInt (pos);
			pos += 4;
		}
		else
		{
			h.sectionHeaderCount = readUnsignedShort (pos);
			pos += 2;
			h.sectionNameIndex = readUnsignedShort (pos);
			pos += 2;
		}
		
		this.pos = pos;
		
		return h;
	}
	
	/**
	 * pos is an absolute index into data, so callers add base to file offsets themselves.
	 */
	public int readUnsignedByte (int pos)
	{
		final byte[] data = this.data;
		
		assert data != null;

		return data [pos] & 0xFF;
	}

	public int readUnsignedShort (int pos)
	{
		final byte[] data = this.data;
		
		assert data != null;

		return ByteUtils.readUnsignedShort(data, pos, this.littleEndian);
	}

	public int readInt (int pos)
	{
		final byte[]data = this.data;
		
		assert data != null;
		
		return ByteUtils.readIntSwapped(data, pos, this.littleEndian);
	}

	public long readLong (int pos)
	{
		final byte[]data = this.data;
		
		assert data != null;
		
		return ByteUtils.readLongSwapped(data, pos, this.littleEndian);
	}

	public long readBits(int bitOffset, int bitLength)
	{
		final byte[]data = this.data;
		
		assert data != null;

		return ByteUtils.readVarLong(data, bitOffset, bitLength, this.littleEndian);
	}

	/**
	 * Binds the region to its section record when the index maps to one; for 0 and reserved
	 * indexes the raw index is kept instead.
	 */
	public Command newRegion (byte []name, int virtualAddress,
		 int size, int binding, int type, int section)
	{
		Record scn = sectionAt (section);
		Command r;
		
		if (scn == null)
		{
			r = new Command (name, virtualAddress,
				size, binding, type, section);
		}
		else
		{
			r = new Command (name, virtualAddress,
				size, binding, type, scn);
		}
		return r;
	}
	
	/**
	 * Decodes a group section (type 0x11): the link field names a symbol table, which is loaded
	 * first, and the info field picks the symbol kept as the group header.
	 */
	@Override
	public void visit (Unit rec)
	{
		final Frame hrec = currentSection ();
		
		setNext (rec, hrec);
		
		final Segment grp = (Segment)rec;
		final SymbolTable scns = (SymbolTable)rec.getLinkedSection ();
		
		assert scns != null;
		grp.table = scns;
		visitAt (scns, hrec.link);
		grp.header = scns.entryAt (hrec.info);
		
		/* load group data */
		
		int pos = 0;
		final byte[] bytes = sectionBytes (hrec);
		int val = ByteUtils.readIntSwapped(bytes, pos, this.littleEndian);
		
		pos += 4;
		// The first word must be 1; the remaining words are section indexes, so a 12-byte section
		// names 2 sections.
		if (val == 1)
		{
			final int count = (bytes.length - pos) / 4;
			final Record[] sections = new Record [count];
			
			grp.sections = sections;
			for (int i = -1; ++i < count;)
			{
				val = ByteUtils.readIntSwapped(bytes, pos, this.littleEndian);
				pos += 4;
				sections [i] = sectionAt (val);
				
				final Record sect = sections [i];
				
				assert sect != null;
				// A section may belong to one group only; a second group aborts the load.
				if (sect.attribute != null)
				{
					throw new ElfException().withIndex(0x07);
				}
				sect.attribute = grp;
			}
		}
		else
		{
			throw new ElfException().withIndex(0x08);
		}
	}

	/**
	 * Loads a symbol table, building one Command per entry with its name read from the linked
	 * string table.
	 */
	@Override
	public void visit (Section rec)
	{
		/* load symbol table */

		final Frame hrec = currentSection ();
		
		setNext (rec, hrec);
		
		final SymbolTable sect = (SymbolTable)rec;
		
		// A symbol table may already have been loaded through visitAt from a relocation or group
		// section; returning here keeps the first decode.
		if (sect.entries != null)
		{
			return;
		}
		
		final StringTable scns = (StringTable)rec.getLinkedSection ();
		
		assert scns != null;
		
		sect.strings = scns;
		visitAt (scns, hrec.link);
		checkRange (hrec.offset, hrec.size);
		int pos = this.base + hrec.offset;
		// Entry count is size divided by entry size; for example, 0x180 / 0x18 gives 16 entries.
		final int nent = hrec.size / hrec.entrySize;
		final Command[] entries = sect.entries = new Command [nent];
		
		for (int i = -1; ++i < nent; )
		{
			final int oname, value, info, shndx, size, other;
			
			oname = readInt (pos);
			pos += 4;
			if (this.is64)
			{
				// 64-bit entries order the fields name, info, other, section index, value, size,
				// while 32-bit entries order them name, value, size, info, other, section index.
				info = readUnsignedByte (pos);
				pos++;
				other = readUnsignedByte (pos);
				pos++;
				if (this.wideIndex)
				{
					shndx = readInt (pos);
					pos += 4;
				}
				else
				{
					shndx = readUnsignedShort (pos);
					pos += 2;
				}
				value = checkedInt (readLong (pos), 109);
				pos += 8;
				size = checkedInt (readLong (pos), 110);
				pos += 8;
			}
			else
			{
				value = readInt (pos);
				pos += 4;
				size = readInt (pos);
				pos += 4;
				info = readUnsignedByte (pos);
				pos++;
				other = readUnsignedByte (pos);
				pos++;
				if (this.wideIndex)
				{
					shndx = readInt (pos);
					pos += 4;
				}
				else
				{
					shndx = readUnsignedShort (pos);
					pos += 2;
				}
			}
			final byte[] name = scns.readString (this.input, oname);
			final Command sym = newRegion
			(
				name, value,
				size, info, other, shndx
			);
			entries [i] = sym;
		}
	}

	/**
	 * The remaining callbacks record the linked section through setNext and store it in the field
	 * their record type uses.
	 */
	@Override
	public void visit (Sheet rec)
	{
		final Frame hrec = currentSection ();
		
		setNext (rec, hrec);
		
		final Annotated sstr = (Annotated)rec;
		final SymbolTable syms = (SymbolTable)rec.getLinkedSection ();
		
		sstr.digest = syms;
	}

	@Override
	public void visit (ClassLinker rec)
	{
		final Frame hrec = currentSection ();
		
		setNext (rec, hrec);
		
		final Tagged sect = (Tagged)rec;
		final SymbolTable scns = (SymbolTable)rec.getLinkedSection ();
		
		sect.tag = scns;
	}

	@Override
	public void visit (Bundle rec)
	{
		final Frame hrec = currentSection ();
		
		setNext (rec, hrec);
		
		final Keyed sect = (Keyed)rec;
		final StringTable scns = (StringTable)rec.getLinkedSection ();
		
		sect.key = scns;
	}

	@Override
	public void visit (Slab rec)
	{
		final Frame hrec = currentSection ();
		
		setNext (rec, hrec);
		
		final Note sect = (Note)rec;
		final StringTable scns = (StringTable)rec.getLinkedSection ();
		
		sect.name = scns;
	}

	@Override
	public void visit (Blob rec)
	{
		final Frame hrec = currentSection ();
		
		setNext (rec, hrec);
	}
	
	/**
	 * Records of this kind need no decoding.
	 */
	@Override
	public void visit (Element rec)
	{
		/* nothing here */
	}

	@Override
	public void visit (Chunk rec)
	{
		final Frame hrec = currentSection ();
		
		setNext (rec, hrec);
		
	}

	@Override
	public void visit (Marker rec)
	{
		final Frame hrec = currentSection ();
		
		setNext (rec, hrec);
		
	}
	
	@Override
	public void visit (com.fenreren.format.Frame rec)
	{
		// A record of this kind reaching the reader fails the load with an unchecked exception.
		throw new RuntimeException ();
	}
	
	@Override
	public void visit (Detail rec)
	{
		throw new RuntimeException ();
	}
	
	@Override
	public void visit (Group rec)
	{
		throw new RuntimeException ();
	}
	
	@Override
	public void visit (Token rec)
	{
		throw new RuntimeException ();
	}
	
	@Override
	public void visit (LongElement rec)
	{
		throw new RuntimeException ();
	}

	/**
	 * Stores the record named by the header's link field as next, or null when the link is 0 or
	 * reserved.
	 */
	private void setNext (com.fenreren.format.Node rec, Frame hrec)
	{
		final Record r2 = (sectionAt (hrec.link));
		
		((Record) rec).next = r2;
	}

	/**
	 * Matches by array identity (==), so only the very array stored in a record matches, not an
	 * equal copy; the match is visited before it is returned.
	 */
	private @Nullable Record findSectionByName (byte[] name)
	{
		final ElfModule image = this.image;
		
		assert image != null;

		final Record [] sections = image.sections;
		
		for (int i = sections.length; --i >= 0;)
		{
			final Record sec = sections [i];
			
			if (sec.bytes == name)
			{
				visitAt (sec, ElfModule.increment (i));
				return sec;
			}
		}
		return null;
	}

	/**
	 * Advances pos past the terminating zero; the returned array includes that zero, so "ab"
	 * yields 3 bytes.
	 */
	protected byte[]readCString ()
	{
		final int start = this.pos;
		final byte[]data = this.data;
		
		assert data != null;

		while (data [this.pos++] != 0)
		{
			// nothing;
		}
		final int cnt = this.pos - start;
		final byte[] r = new byte [cnt];

		System.arraycopy (data, start, r, 0, cnt);
		
		return r;
	}
	
	/**
	 * Reads an unsigned LEB128 integer from the data. This method modifies the
	 * {@link #pos} field.
	 * 
	 * @return the read value.
	 */
	public int readUnsignedLeb128 ()
	{
		int ret = 0;
		int pos = 0;
		byte data;

		// At most 5 bytes, 7 bits each; for example, 0xE5 0x8E 0x26 gives 0x65 + (0x0E << 7) +
		// (0x26 << 14) = 624485.
		for (int i = 5; --i >= 0; )
		{
			data = (byte)readUnsignedByte (this.pos++);
			ret |= (data & 0x7F) << pos;
			if ((data & 0x80) == 0)
			{
				return ret;
			}
			pos += 7;
		}
		// Reached when the fifth byte still has its continuation bit set.
		throw new RuntimeException();
	}

	/**
	 * Reads a signed LEB128 integer from the data. This method modifies the
	 * {@link #pos} field.
	 * 
	 * @return the read value.
	 */
	public int readSignedLeb128 ()
	{
		int ret = 0;
		int len = 0;
		byte data = 0;
		
		for (int i = 5; --i >= 0; )
		{
			data = (byte)readUnsignedByte (this.pos++);
			ret |= (data & 0x7F) << len;
			len += 7;
			if ((data & 0x80) == 0)
			{
				break;
			}
			// A continuation bit on the fifth byte is rejected.
			if (i == 0)
			{
				throw new RuntimeException();
			}
		}
		// Sign-extends from bit 6 of the last byte; a single 0x7F gives len 7 and ret 0x7F | -128
		// = -1.
		if (len < 32 && (data & 0x40) != 0)
		{
			ret |= -(1 << len);
		}

		return ret;
	}

	/**
	 * Reads a zero-terminated String.
	 * @param data is the data to read the string from.
	 */
	public String readString (byte[] data, int pos)
	{
		int e = pos;
		
		while (data [e] != 0)
		{
			++e;
		}
		
		return new String (data, pos, e - pos);
	}
}
