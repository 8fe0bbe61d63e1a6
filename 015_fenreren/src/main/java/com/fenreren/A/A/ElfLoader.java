/*
 * Parses a 32-bit ELF image held in a byte array into a com.fenreren.A.B.f object that holds its
 * sections and segments. load reads the file header and then every section header into
 * sectionHeaders, creates one section object per header, and calls generateUsing on each section
 * from the last to the first. Each section calls back into a visit method here, which finds its
 * header through currentSectionHeader. A visitor that needs another section first calls
 * generateSection, which switches currentSectionIndex and restores it afterwards. Program headers
 * are read last and turned into segments, and PT_LOAD segments set back links on their sections.
 * All reads go through the shared data, dataOffset, dataLimit and littleEndian fields, so one
 * instance loads one image at a time.
 */
package com.fenreren.A.A;

import com.fenreren.A.B.A.n;
import com.fenreren.A.B.A.o;
import com.fenreren.A.B.A.p;
import com.fenreren.A.B.j;
import com.fenreren.A.B.k;
import com.fenreren.A.B.l;
import com.fenreren.A.B.m;
import com.fenreren.A.B.q;
import com.fenreren.A.D.g;
import com.fenreren.A.D.h;
import com.fenreren.A.D.i;
import com.fenreren.A.r;
import com.fenreren.A.s;
import com.fenreren.A.t;
import com.fenreren.B.w;

import java.util.ArrayList;

/**
 * Section objects invoke the visit and generate methods below from generateUsing(this). State from
 * one load stays in the fields after load returns, and the next load call overwrites it.
 */
public class ElfLoader implements e,
              o,
              p,
              com.fenreren.A.D.c,
              com.fenreren.A.d
   {

   // ======================================================================
   // Constructors
   // ======================================================================

   public ElfLoader(w ssb)
      {
      super();
      this.ssb     = ssb;
      // symbols is built once from ssb. createDebugSection and findSection compare section names
      // read from the image against its name arrays by reference, not by content.
      this.symbols = new i(ssb);
      }

   // ======================================================================
   // Accessors
   // ======================================================================

   public i getSymbols()
      {
      return this.symbols;
      }

   /**
    * Can this loader interpret this image?
    */
   public boolean canLoad(byte[] data, int dataOffset, int dataLength)
      {
      // An ELF identification block is 16 bytes, so shorter input is rejected before any index is
      // read. Only the four magic bytes at dataOffset are then checked; class, data encoding and
      // version are left to loadHeader.
      if (dataLength < 16)
          {
          return false;
          }
      if (   data[dataOffset + EI_MAG0] == 0x7F
          && data[dataOffset + EI_MAG1] == 'E'
          && data[dataOffset + EI_MAG2] == 'L'
          && data[dataOffset + EI_MAG3] == 'F')
          {
          return true;
          }
      return false;
      }

   /**
    * Reads one 40-byte ELF32 section header at the absolute array index dataOffset, as ten 4-byte
    * words in file order. It returns the index just past the header, so load can chain calls over
    * consecutive headers. No range check is done here; load calls checkRange first.
    */
   private int readSectionHeader(h sh, int dataOffset)
      {
      sh.name = u4(dataOffset);
      dataOffset += 4;
      sh.type = u4(dataOffset);
      dataOffset += 4;
      sh.flags = u4(dataOffset);
      dataOffset += 4;
      sh.addr = u4(dataOffset);
      dataOffset += 4;
      sh.offset = u4(dataOffset);
      dataOffset += 4;
      sh.size = u4(dataOffset);
      dataOffset += 4;
      sh.link = u4(dataOffset);
      dataOffset += 4;
      sh.info = u4(dataOffset);
      dataOffset += 4;
      sh.addralign = u4(dataOffset);
      dataOffset += 4;
      sh.entsize = u4(dataOffset);
      dataOffset += 4;
      return dataOffset;
      }

   /**
    * Read the program header
    */
   public int loadHeader(g phdr, int phoff)
      {
      // Reads the eight 4-byte words of an ELF32 program header (32 bytes) in file order, using
      // the current byte order. It returns phoff + 32, so readProgramHeaders can step through the
      // table.
      phdr.type = u4(phoff);
      phoff += 4;
      phdr.offset = u4(phoff);
      phoff += 4;
      phdr.virtualAddress = u4(phoff);
      phoff += 4;
      phdr.physicalAddress = u4(phoff);
      phoff += 4;
      phdr.fileSize = u4(phoff);
      phoff += 4;
      phdr.memSize = u4(phoff);
      phoff += 4;
      phdr.flags = u4(phoff);
      phoff += 4;
      phdr.align = u4(phoff);
      phoff += 4;
      return phoff;
      }

   public com.fenreren.A.B.f load(String      name,
                                   byte[]      bytecodes)
      {
      // Loads the whole array: offsets in the image count from index 0, and dataLimit is the array
      // length.
      return load(name, bytecodes, 0, bytecodes.length);
      }
   public com.fenreren.A.B.f load(String      name, 
                            byte[]      data,
                            int         dataOffset, 
                            int         dataLength)
      {
      // Set up the data to read from.
      setData(data, dataOffset, dataLength);
      // setData has already set position to dataOffset, so the identification reads in loadHeader
      // start at the image's first byte.
      this.name = name;
      // 52 bytes is the size of an ELF32 file header. The check runs before any field is read, so
      // a short image fails with invalidHeader rather than an array index error.
      checkRange(0, 52);

      // Decode ident fields, and check validity when relevant.
      com.fenreren.A.D.f header = loadHeader();
      this.header = header;

      // Now check the basic data with respect to this loader limitations.
      if (header.e_ident_class != ELFCLASS32)
         {
         // loadHeader also accepts ELFCLASS64, but every layout read below is the 32-bit one, so
         // any class other than ELFCLASS32 stops here with code 3.
         throw new b().inconsistentLibrary(3);
         }

      // Read and check the section headers
      int         offset         = dataOffset + header.e_shoff;
      h    sh             = new h();
      // Only the first 40-byte header is checked at this point, because the real section count may
      // be stored inside it.
      checkRange(header.e_shoff, 40);
      offset = readSectionHeader(sh, offset);
      int         sectionCount   = header.e_shnum;
      // Extended numbering: an e_shnum of 0 means the count is stored in the size field of section
      // header 0. Example: e_shnum 0 with sh.size 70000 gives 70000 sections.
      if (sectionCount == 0)
         {
         sectionCount = sh.size;
         }
      // A count below 1 is rejected, which includes a size read with its top bit set. This
      // guarantees that shs always has an element 0.
      if (sectionCount < 1)
         {
         throw new b().invalidHeader();
         }
      // The product is computed in long so it cannot wrap. Example: 3 sections at e_shoff 0x200
      // must end by 0x278, within dataLimit.
      checkRange(header.e_shoff, (long)sectionCount * 40);
      int         shstrndx       = header.e_shstrndx;
      // SHN_XINDEX in e_shstrndx means the real index is in the link field of section header 0,
      // which is already in sh.
      if (shstrndx == SHN_XINDEX)
         {
         shstrndx = sh.link;
         }
      h    shstrtab       = null;
      // shs is indexed by ELF section number, so shs[k] holds header k.
      h[] shs            = new h[sectionCount];
      shs[0]             = sh;
      int         shindex        = 0;
      // The loop starts at 1 because header 0 has already been read. Header 0 is never picked as
      // shstrtab, so an e_shstrndx of 0 leaves shstrtab null and the check below fails.
      while (++shindex < sectionCount)
         {
         sh                = new h();
         shs[shindex]      = sh;
         if (shindex == shstrndx)
            {
            shstrtab = sh;
            }
         offset = readSectionHeader(sh, offset);
         }

      // The section name string table must exist
      if (shstrtab == null)
         {
         throw new b().inconsistentLibrary(1);
         }

      // Create the section holding the names, then create the file object
      m shstrSection = (m)createSection(shstrtab, this.symbols.dotshstrtab);
      // The name string table was created first, under the fixed name symbols.dotshstrtab, because
      // every other section's name is read from it. The entry point is wrapped in
      // com.fenreren.A.D.a, as every address is.
      com.fenreren.A.B.f elf = new com.fenreren.A.B.f(header.e_type,
                                  header.e_machine,
                                  header.e_version,
                                  new com.fenreren.A.D.a(header.e_entry),
                                  header.e_flags,
                                  header.e_ident_class,
                                  header.e_ident_data,
                                  header.e_ident_osabi,
                                  header.e_ident_abiversion,
                                  shstrSection);
      // elfFile is set before any section is generated, because section(), which every visitor
      // uses, reads it.
      this.elfFile = elf;

      // Create the table of sections. They are generated below.
      k[] sections = new k[sectionCount-1];
      shindex = 0;
      while (++shindex < sectionCount)
         {
                 sh          = shs[shindex];
         // The name string table object is reused rather than created a second time, so the array
         // holds the same instance the file object was given.
         k ks = ((sh == shstrtab)
               ?  shstrSection
               :  createSection(sh, shstrSection.getName(ssb, sh.name)));

         sections[shindex-1] = ks; // Note the index shift: sections start at index=1 in shs[]
         }
      // The sections are attached before generation, because section() lookups made by visitors go
      // through the file object.
      elf.sections = sections;

      // Now loop on sections from the last one down, and generate them.
      // currentSectionIndex tells the visitors which section header
      // belongs to the section being generated.
      this.sectionHeaders = shs;
      // currentSectionIndex is the header index, one more than the array index. Example: with 5
      // headers, sections has 4 entries; the loop first visits array entry 3 with header 4, down
      // to array entry 0 with header 1.
      int phase = sections.length;
      while (--phase >= 0)
         {
         this.currentSectionIndex = phase+1;
         sections[phase].generateUsing(this);
         }

      // Read the program headers and build the segments.
      offset = dataOffset + header.e_phoff;
      // Each ELF32 program header is 32 bytes. With e_phnum 0 the check passes and no segments are
      // built.
      checkRange(header.e_phoff, (long)header.e_phnum * 32);
      g[]   progHeaders = readProgramHeaders(offset, header.e_phnum);
      // Segments are built only after every section is generated, because createSegment reads
      // sectionHeaders and writes back links onto the section objects.
      elf.segments = createSegments(progHeaders);

      return elf;
      }

   private l[] createSegments(g[] progHeaders)
      {
      // One segment is built per program header, in table order. A PT_LOAD segment's back links
      // are set before the next header is processed, so the duplicate check in createSegment sees
      // earlier load segments.
      ArrayList<l> segments = new ArrayList<l>();
      for (g ph : progHeaders)
         {
         segments.add(createSegment(ph));
         }
      return segments.toArray(new l[segments.size()]);
      }
   private l createSegment(g progHeader)
      {
      // sectionHeaders is set only by load, so this method must run after the section loop there.
      h[]   sections           = this.sectionHeaders;  assert sections != null;
      int         sectionhCount      = sections.length;
      ArrayList<k>      members            = new ArrayList<k>();
      ArrayList<h> memberSections = null;
      // Non-load segments gather sections by address and never set back links, so one section can
      // appear in many of them. Load segments match by file offset through isSegmentMember and
      // claim their sections.
      if (progHeader.type != PT_LOAD)
         {
         // Address-based lookup
         int vaddr = progHeader.virtualAddress;
         // These sums and comparisons use signed int values, unlike overlaps, which widens its
         // inputs to unsigned long.
         int eaddr = vaddr + progHeader.memSize;
         int index = 0;
         // Both loops start at index 1, since header 0 has no section object.
         while (++index < sectionhCount)
            {
            h sh = sections[index];
            // Example: a segment at vaddr 0x8000 with memSize 0x100 takes a section at 0x8040 of
            // size 0x20, which ends at 0x8060. It does not take one at 0x80F0 of size 0x20, which
            // ends at 0x8110.
            if (   sh.addr != 0           // Skip sections without an address
                && sh.addr >= vaddr
                && sh.addr + sh.size <= eaddr)
               {
               k section = this.section(index);
               assert section != null;
               members.add(section); // add by address
               }
            }
         }
      else
         {
         // Offset-based lookup
         memberSections = new ArrayList<h>();
         int index = 0;
         while (++index < sectionhCount)
            {
            h sh = sections[index];
            k section = this.section(index);
            assert section != null;
            if (this.isSegmentMember(section, index, sh, progHeader))
               {
               // A section already claimed by an earlier load segment is skipped if it is empty.
               // If it has data, it is kept here and the back-link loop below then throws
               // inconsistentLibrary(0).
               if (   section.segment   == null
                   || section.size      != 0)// take it if not yet linked, or if not empty
                  {
                  members.add(section);
                  memberSections.add(sh);
                  }
               }
            }
         }

      k[]  variousSections = members.toArray(new k[members.size()]);
      l segment   = new l(   progHeader.type
                                    , new com.fenreren.A.D.a(progHeader.virtualAddress)
                                    , new com.fenreren.A.D.a(progHeader.physicalAddress)
                                    , progHeader.fileSize
                                    , progHeader.memSize
                                    , progHeader.flags
                                    , progHeader.align
                                    , variousSections);

      // Update back links
      if (progHeader.type == PT_LOAD)
         {
         assert memberSections != null;
         // memberSections was filled in step with members, so index phase refers to the same
         // section in both lists.
         int phase = variousSections.length;
         while (--phase >= 0)
            {
            k s = variousSections[phase];

            // A section can only belong to a single load segment.
            if (s.segment != null)
               {
               throw new b().inconsistentLibrary(0);
               }

            s.segment              = segment;
            // This is the section's position within the segment's file image. Example: a section
            // at file offset 0x1040 in a segment starting at file offset 0x1000 gets 0x40.
            s.offsetFromLoadSegment = memberSections.get(phase).offset - progHeader.offset;
            }
         }

      return segment;
      }

   /**
    * The section type decides what is compared. Sections with file bytes are compared by file
    * range against offset and fileSize. NOBITS sections, which occupy no file bytes, are compared
    * by memory range against virtualAddress and memSize.
    */
   private boolean isSegmentMember( com.fenreren.A.n  section
                                       , int          sectionIndex
                                       , h  section_header 
                                       , g  progHeader)
      {
      boolean result;
      if (section_header.type != SHT_NOBITS)
         {
         result = this.overlaps(section_header.offset
                                , section_header.size
                                , progHeader.offset
                                , progHeader.fileSize);
         }
      else
         {
         /* For NOBITS sections the space is not
          * included in the file, and therefore only the address
          * is relevant
          */
         result = this.overlaps(section_header.addr
                                , section_header.size
                                , progHeader.virtualAddress
                                , progHeader.memSize);
         }
      return result;
      }
   /**
    * A non-empty section matches only if it lies fully inside the other range: both its start and
    * its end must fall in [oi, oi+os], ends inclusive. All four values are widened to unsigned
    * long first, so addresses above 0x7FFFFFFF compare correctly and the sums cannot wrap.
    */
   private boolean overlaps(int  si, int  ss, int  oi, int  os)
      {
      long sib = unsigned(si);
      long ssb = unsigned(ss);
      long oib = unsigned(oi);
      long osb = unsigned(os);

      long sie = sib+ssb;
      long ose = oib+osb;
      boolean result;
      // Example: a zero-size section at 0x120 against the range 0x100 of size 0x20 gives false,
      // because the end is exclusive in this branch. Against a zero-size range at 0x120 it gives
      // true.
      if (ssb == 0)
         {
         /* If section is NULL size, just
          * check whether the section start address
          * belongs to the other area
          */
         if (osb == 0)
            {
            result = (sib == oib);
            }
         else
            {
            result = sib >= oib && sib < ose;
            }
         }
      else
         {
         // Example: a section at 0x100 of size 0x20 (ending 0x120) lies inside the range 0x100 of
         // size 0x20. The same section with size 0x21 does not.
         boolean siInRange = sib >= oib && sib   <= ose;
         boolean seInRange = sie >= oib && sie   <= ose;

         /* section is fully contained into program header area */
         result = siInRange && seInRange;
         }
      return result;
      }
   /**
    * Extend an int to an unsigned long
    */
   private long unsigned(int n)
      {
      // Example: -1 becomes 4294967295, and 0x80000000 becomes 2147483648 rather than a negative
      // value.
      return  n & 0x00000000FFFFFFFFL;
      }
   /**
    * Checks that a block read from the image lies within the loaded data.
    */
   private void checkRange(int offset, long size)
      {
      // offset is relative to dataOffset and widened as unsigned, and size is a long, so the sum
      // cannot overflow. Example: offset 0x100, size 40 and dataLimit 0x120 give 0x128 > 0x120,
      // which throws invalidHeader. A negative size, as a negative count times an entry size
      // produces, also throws.
      if (size < 0 || unsigned(offset) + size > this.dataLimit)
         {
         throw new b().invalidHeader();
         }
      }
   private g[] readProgramHeaders( int offsetLocal, int  headerCount)
      {
      // headerCount comes from the 16-bit e_phnum, so it is never negative. Headers are read back
      // to back from offsetLocal, an absolute array index.
      g[] headers    = new g[headerCount];
      int         phoffLocal = offsetLocal;
      int         phindex    = -1;
      while (++phindex < headerCount)
         {
         g phdr = new g();
         phoffLocal = loadHeader(phdr, phoffLocal);
         headers[phindex] = phdr;
         }

      return headers;
      }
   private h currentSectionHeader()
      {
      // Visitors call this at entry and keep the result in a local, because a nested
      // generateSection changes currentSectionIndex until it returns.
      h[] sectionHeaders = this.sectionHeaders; assert sectionHeaders != null;
      h sh = sectionHeaders[this.currentSectionIndex];

      return sh;
      }
   private void generateSection(k section, int newSectionIndex)
      {
      // The caller's index is saved and put back after the nested generation, so the calling
      // visitor's notion of the current header is unchanged afterwards.
      int oldSectionIndex  = this.currentSectionIndex;
      this.currentSectionIndex = newSectionIndex;
      section.generateUsing(this);
      this.currentSectionIndex = oldSectionIndex;
      }

   /**
    * Extract a data block for a subheader.
    */
   public byte[] extractData(h    sh)
      {
      assert sh.type != SHT_NOBITS;// NOBITS has no data.
      // The size is widened as unsigned, so a size with its top bit set exceeds dataLimit and
      // throws before the allocation below could see a negative length.
      checkRange(sh.offset, unsigned(sh.size));
      byte[] result = new byte[sh.size];
      // sh.offset is relative to the image, hence the added dataOffset. The result is a new array,
      // not a view into data.
      System.arraycopy(this.data, this.dataOffset+sh.offset, result, 0, sh.size);
      return result;
      }

   /**
    * Creates the section object matching the type of the given section header.
    */
   public k createSection( h sh, char[] name)
      {
      k retour;
      // Relocation, symbol-table and group sections are created without data, because their visit
      // methods read the image later. NOBITS has no bytes in the file, so extractData is not
      // called for it.
      switch (sh.type)
         {
         // PROGBITS and any unlisted type both go to createDebugSection. That method picks a debug
         // class by name or falls back to createGenericSection.
         case SHT_PROGBITS   :
            {
            retour = createDebugSection(sh, name, extractData(sh));
            break;
            }
         case SHT_STRTAB     :
            {
            retour = new m(name, sh.type, sh.flags, new com.fenreren.A.D.a(sh.addr), sh.size, sh.addralign, extractData(sh));
            break;
            }
         case SHT_GNU_verneed:
            {
            retour = new com.fenreren.A.B.p(name, sh.type, sh.flags, new com.fenreren.A.D.a(sh.addr), sh.size, sh.addralign, sh.info, extractData(sh));
            break;
            }
         case SHT_DYNAMIC    :
            {
            retour = new com.fenreren.A.B.a(name, sh.type, sh.flags, new com.fenreren.A.D.a(sh.addr), sh.size, sh.addralign, extractData(sh));
            break;
            }
         case SHT_RELA       :
         case SHT_REL        :
            {
            retour = new j(name, sh.type, sh.flags, new com.fenreren.A.D.a(sh.addr), sh.size, sh.addralign);
            break;
            }
         case SHT_HASH       :
         case SHT_GNU_HASH   :
            {
            retour = new com.fenreren.A.B.d(name, sh.type, sh.flags, new com.fenreren.A.D.a(sh.addr), sh.size, sh.addralign, extractData(sh));
            break;
            }
         case SHT_GROUP      :
            {
            retour = new com.fenreren.A.B.c(name, sh.type, sh.flags, new com.fenreren.A.D.a(sh.addr), sh.size, sh.addralign);
            break;
            }
         case SHT_NOBITS     :
            {
            retour = new com.fenreren.A.B.e(name, sh.type, sh.flags, new com.fenreren.A.D.a(sh.addr), sh.size, sh.addralign);
            break;
            }
         case SHT_GNU_versym :
            {
            retour = new q(name, sh.type, sh.flags, new com.fenreren.A.D.a(sh.addr), sh.size, sh.addralign, extractData(sh));
            break;
            }
         case SHT_SYMTAB     :
         case SHT_DYNSYM     :
            {
            retour = new com.fenreren.A.B.o(name, sh.type, sh.flags, new com.fenreren.A.D.a(sh.addr), sh.size, sh.addralign);
            break;
            }
         // Unlisted types are handled like PROGBITS, so their file range must lie within the image
         // or checkRange throws.
         default             :
            {
            retour = createDebugSection(sh, name, extractData(sh));
            break;
            }
         }

      return retour;
      }

   private com.fenreren.A.B.g createDebugSection( h sh, char[] name, byte[] data)
      {
      com.fenreren.A.B.g retour;
      // Debug sections are recognised by identity against the interned section names. Any other name
      // becomes a generic section.
      if (name == this.symbols.dotdebug_info)
         {
         retour = new com.fenreren.A.B.A.h(name, sh.type, sh.flags, new com.fenreren.A.D.a(sh.addr), sh.size, sh.addralign, sh.entsize, data, null);
         }
      else if (name == this.symbols.dotdebug_abbrev)
         {
         retour = new com.fenreren.A.B.A.c(name, sh.type, sh.flags, new com.fenreren.A.D.a(sh.addr), sh.size, sh.addralign, sh.entsize, data, null);
         }
      else if (name == this.symbols.dotdebug_line)
         {
         retour = new com.fenreren.A.B.A.i(name, sh.type, sh.flags, new com.fenreren.A.D.a(sh.addr), sh.size, sh.addralign, sh.entsize, data, null);
         }
      else if (name == this.symbols.dotdebug_aranges)
         {
         retour = new com.fenreren.A.B.A.d(name, sh.type, sh.flags, new com.fenreren.A.D.a(sh.addr), sh.size, sh.addralign, sh.entsize, data, null);
         }
      else if (name == this.symbols.dotdebug_ranges)
         {
         retour = new com.fenreren.A.B.A.m(name, sh.type, sh.flags, new com.fenreren.A.D.a(sh.addr), sh.size, sh.addralign, sh.entsize, data);
         }
      else if (name == this.symbols.dotdebug_frame)
         {
         retour = new com.fenreren.A.B.A.f(name, sh.type, sh.flags, new com.fenreren.A.D.a(sh.addr), sh.size, sh.addralign, sh.entsize, data, null);
         }
      else if (name == this.symbols.dotdebug_loc)
         {
         retour = new com.fenreren.A.B.A.j(name, sh.type, sh.flags, new com.fenreren.A.D.a(sh.addr), sh.size, sh.addralign, sh.entsize, data);
         }
      else if (name == this.symbols.dotdebug_macinfo)
         {
         retour = new com.fenreren.A.B.A.k(name, sh.type, sh.flags, new com.fenreren.A.D.a(sh.addr), sh.size, sh.addralign, sh.entsize, data);
         }
      else if (name == this.symbols.dotdebug_pubnames)
         {
         retour = new com.fenreren.A.B.A.l(name, sh.type, sh.flags, new com.fenreren.A.D.a(sh.addr), sh.size, sh.addralign, sh.entsize, data, null);
         }
      else if (name == this.symbols.dotdebug_str)
         {
         retour = new n(name, sh.type, sh.flags, new com.fenreren.A.D.a(sh.addr), sh.size, sh.addralign, sh.entsize, data);
         }
      else
         {
         // createGenericSection is protected, so a subclass can supply its own object for names
         // that are not recognised here.
         retour = createGenericSection(sh, name, data);
         }
      return retour;
      }
   protected com.fenreren.A.B.g createGenericSection( h sh
                                               , char[] name, byte[] data)
      {
      return new com.fenreren.A.B.g(name, sh.type, sh.flags, new com.fenreren.A.D.a(sh.addr), sh.size, sh.addralign, sh.entsize, data);
      }
   public k section(int shindex)
      {
      // load must have created elfFile before this is called. The index is passed through
      // unchanged, so callers give ELF header numbers such as sh.link or sh.info.
      com.fenreren.A.B.f file = this.elfFile;
      assert file != null;
      k result = file.section(shindex);
      return result;
      }

   public void visitRelocationSection(com.fenreren.A.m section)
      {
      // The header is read before the symbol table is generated, because generateSection changes
      // currentSectionIndex while it runs.
      h sh =  this.currentSectionHeader();
      this.linkSection(section, sh);
      j relocations = (j)section;
      // This is the absolute array index of the first entry; it advances by 8 or 12 bytes per
      // entry below.
      int offsetLocal = this.dataOffset+sh.offset;

      // The section the relocations apply to
      com.fenreren.A.B.g target;
      try
         {
         // The info field holds the index of the section the relocations apply to. A target that
         // is not a com.fenreren.A.B.g is reported as an inconsistent library.
         target = (com.fenreren.A.B.g)this.section(sh.info);
         }
      catch (ClassCastException ex)
         {
         throw new b().inconsistentLibrary(6);
         }
      if (target == null)
         {
         // Only executables and shared objects may omit the target section
         int type = this.elfType();
         // For any file type other than ET_EXEC or ET_DYN, a missing target section fails with
         // code 13.
         if (type != ET_EXEC && type != ET_DYN)
            {
            throw new b().inconsistentLibrary(13);
            }
         }
      else
         {
         relocations.targetSection = target;
         }

      // This cast throws ClassCastException if the linked section is not a com.fenreren.A.B.o; a
      // null link passes the cast and is caught by the assert.
      com.fenreren.A.B.o symTab = (com.fenreren.A.B.o)section.getLinkedSection();
      relocations.symbolTable = symTab;
      assert symTab != null;
      // The symbol table is generated now so that getSymbol below finds entries. If the main loop
      // already filled that table, its visitor returns early.
      this.generateSection(symTab, sh.link);

      // An entsize of 0 would make the division below throw ArithmeticException, so it is reported
      // as an invalid header instead.
      if (sh.entsize == 0)
         {
         throw new b().invalidHeader();
         }
      // Example: size 96 with entsize 12 (RELA) gives 8 entries, and the range check then covers 8
      // * 12 = 96 bytes.
      int entryCount = sh.size / sh.entsize;
      checkRange(sh.offset, (long)entryCount * ((sh.type == SHT_RELA) ? 12 : 8));
      com.fenreren.A.B.i[] entries = new com.fenreren.A.B.i[entryCount];
      relocations.entries = entries;
      int index = -1;
      while (++index < entryCount)
         {
         // Entries are read at the fixed ELF32 strides, 8 bytes for REL and 12 for RELA; entsize
         // only sets the count.
         int offset    = u4(offsetLocal); offsetLocal+=4;
         int info      = u4(offsetLocal); offsetLocal+=4;
         // The symbol index and the relocation type are both taken from the packed info word
         // through the static helpers on com.fenreren.A.B.i.
         com.fenreren.A.B.n symbol = symTab.getSymbol(com.fenreren.A.B.i.ELF32_R_SYM(info));
         com.fenreren.A.B.i entry;
         if (sh.type == SHT_REL)
            {
            entry = new com.fenreren.A.B.i(offset, symbol, com.fenreren.A.B.i.ELF32_R_TYPE(info));
            }
         else
            {
            // createSection sends only REL and RELA headers to relocation sections, so any other
            // type here throws.
            if (sh.type != SHT_RELA)
               {
               throw new RuntimeException();
               }
            // For RELA, a 4-byte addend follows the offset and info words.
            int addend = u4(offsetLocal); offsetLocal+=4;
            entry = new com.fenreren.A.B.h(offset, symbol, com.fenreren.A.B.i.ELF32_R_TYPE(info), addend);
            }
         entries[index] = entry;
         }
      }

   private int elfType()
      {
      com.fenreren.A.D.f hdr = this.header;
      assert hdr != null;
      return hdr.e_type;
      }

   // ======================================================================
   // ELF constants
   // ======================================================================

   // Identification indexes
   private static final int EI_MAG0       = 0;
   private static final int EI_MAG1       = 1;
   private static final int EI_MAG2       = 2;
   private static final int EI_MAG3       = 3;
   /**
    * The EI_ indexes are offsets inside the 16-byte e_ident block. canLoad reads the magic
    * positions, and readIdent reads EI_CLASS onward relative to position.
    */
   private static final int EI_CLASS      = 4;
   private static final int EI_DATA       = 5;
   private static final int EI_VERSION    = 6;
   private static final int EI_OSABI      = 7;
   private static final int EI_ABIVERSION = 8;

   // ----------------
   // Class

   /**
    * Tells whether the file contains 32-bit codes
    */
   private static final int ELFCLASS32   = 1;
   /**
    * Tells whether the file contains 64-bit codes
    */
   private static final int ELFCLASS64   = 2;

   // ----------------
   // Data endianness

   /**
    * Tells whether the file contains streamed data in little endian.
    */
   private static final int ELFDATA2LSB  = 1;
   /**
    * Tells whether the file contains streamed data in big endian.
    */
   private static final int ELFDATA2MSB  = 2;

   // ----------------
   // e_type values

   private static final int ET_NONE = 0;
   private static final int ET_REL = 1;
   private static final int ET_EXEC = 2;
   private static final int ET_DYN = 3;
   private static final int ET_CORE = 4;
   /**
    * loadHeader matches these four range bounds exactly, so a value strictly inside a range, such
    * as 0xff01, is rejected.
    */
   private static final int ET_LOPROC = 0xff00;
   private static final int ET_HIPROC = 0xffff;
   private static final int ET_LOOS = 0xfe00;
   private static final int ET_HIOS = 0xfeff;

   // ----------------
   // Section Header (sh_type)

   private static final int SHT_PROGBITS  = 1;
   private static final int SHT_SYMTAB    = 2;
   private static final int SHT_STRTAB    = 3;
   private static final int SHT_RELA      = 4;
   private static final int SHT_HASH      = 5;
   private static final int SHT_DYNAMIC   = 6;
   private static final int SHT_NOBITS    = 8;
   private static final int SHT_REL       = 9;
   private static final int SHT_DYNSYM    = 11;
   private static final int SHT_GROUP     = 0x11;
   private static final int SHT_GNU_HASH  = 0x6FFFFFF6;
   private static final int SHT_GNU_verneed = 0x6FFFFFFE;
   private static final int SHT_GNU_versym = 0x6FFFFFFF;

   // Program Header (p_type)
   private static final int PT_LOAD       = 1;

   // Special section index
   private static final int SHN_XINDEX    = 0xffff;

   // Group flag
   private static final int GRP_COMDAT    = 1;

   // ======================================================================
   // FIELDS
   // ======================================================================

   private final   i symbols;
   /**
    * ssb is passed to every getName call and was used to build symbols.
    */
   public            w ssb;
   /**
    * Kept so elfType can report e_type to the relocation visitor.
    */
   private           com.fenreren.A.D.f     header;
   private           com.fenreren.A.B.f elfFile;
   private           String            name;
   private           byte[]            data;
   /**
    * Index in data of the image's first byte. Every offset read from headers is relative to it,
    * while u1 to uN take absolute indexes.
    */
   private           int               dataOffset;
   /** Current read position in data. */
   private           int               position;
   /** Length of the data being loaded. */
   private           int               dataLimit;
   /**
    * Set by loadHeader from the e_ident data encoding. Every u2, u4, u8 and uN call and the group
    * reader depend on it, so no multibyte read may happen before loadHeader.
    */
   private           boolean           littleEndian;
   /**
    * Indexed by ELF section number, including header 0. load sets it after the section objects are
    * created.
    */
   private           h[]        sectionHeaders;
   /**
    * Header index of the section being generated. currentSectionHeader reads it, and
    * generateSection swaps it.
    */
   private           int               currentSectionIndex;
   /**
    * The debug string section found by ensureStrings. setData clears it, so a section from one
    * image is not reused for the next.
    */
   private           n                  strtab;

   // ======================================================================
   // streamed data access
   // ======================================================================
   private void setData(byte[] source, int offset, int length)
      {
      // position starts at offset, where readIdent and loadHeader read the identification block.
      this.data           = source;
      this.dataOffset     = offset;
      this.position       = offset;
      this.dataLimit      = length;
      this.strtab         = null;
      }

   // ======================================================================
   // Header
   // ======================================================================

   private com.fenreren.A.D.f readIdent()
      {
      com.fenreren.A.D.f hdr = new com.fenreren.A.D.f();

      // Single bytes are read directly because the byte order is not known yet, which is why u2
      // and u4 are not used here.
      byte[] dataLocal = this.data; assert dataLocal != null;
      // Java bytes are signed, but the values checked later (1 and 2) are small positive numbers,
      // so the sign does not change those comparisons.
      hdr.e_ident_class       = dataLocal[this.position+EI_CLASS     ];
      hdr.e_ident_data        = dataLocal[this.position+EI_DATA      ];
      hdr.e_ident_version     = dataLocal[this.position+EI_VERSION   ];

      hdr.e_ident_osabi       = dataLocal[this.position+EI_OSABI     ];
      hdr.e_ident_abiversion  = dataLocal[this.position+EI_ABIVERSION];

      return hdr;
      }
   
   /**
    * Reads the ELF file header, checks its identification fields
    * and reports anything unexpected.
    */
   public com.fenreren.A.D.f loadHeader()
      {
      // Only the e_ident bytes are read at first; each failed check below throws invalidHeader.
      com.fenreren.A.D.f result   = readIdent();

      // Check ident fields values
      
      // Class
      if (   result.e_ident_class != ElfLoader.ELFCLASS32
          && result.e_ident_class != ElfLoader.ELFCLASS64)
         {
         throw new b().invalidHeader();
         }
      // Endianness
      if (   result.e_ident_data != ElfLoader.ELFDATA2LSB
          && result.e_ident_data != ElfLoader.ELFDATA2MSB)
         {
         throw new b().invalidHeader();
         }
      // Version
      if (result.e_ident_version != 1)
         {
         throw new b().invalidHeader();
         }

      // Fix order in which bytes are read
      this.littleEndian = result.e_ident_data == ElfLoader.ELFDATA2LSB;

      // Now read parameters
      int offset = this.position+16;// Length of ident field
      /* Elf Type */
      int data = u2(offset); offset+=2;
      // Fields after e_ident start at position + 16 and are read with the byte order just set.
      result.e_type        = data;
      if (   data != ET_NONE         // No file type
          && data != ET_REL          // Relocatable file
          && data != ET_EXEC         // Executable file
          && data != ET_DYN          // Shared object file
          && data != ET_CORE         // Core file
          && data != ET_LOPROC       // Processor specific
          && data != ET_HIPROC       // Processor specific
          && data != ET_LOOS         // OS specific
          && data != ET_HIOS         // OS specific
          )
         {
         throw new b().invalidHeader();
         }

      // e_machine
      data = u2(offset); offset+=2;
      result.e_machine     = data;

      // e_version: must not be 0
      data = u4(offset); offset += 4;
      result.e_version     = data;
      // An e_version of 0 (EV_NONE) is rejected.
      if (data == 0)
         {
         throw new b().invalidHeader();
         }

      // e_entry: pointer to program start point
      data = u4(offset); offset += 4;
      result.e_entry       = data;

      // e_phoff: offset of the program header table
      data = u4(offset); offset += 4;
      result.e_phoff       = data;

      // e_shoff: offset of the section header table
      data = u4(offset); offset += 4;
      result.e_shoff       = data;

      // e_flags: architecture specific
      data = u4(offset); offset += 4;
      result.e_flags       = data;


      // e_ehsize
      data = u2(offset); offset += 2;
      // e_ehsize, e_phentsize and e_shentsize are stored, but load uses the fixed sizes 52, 32 and
      // 40 instead of them.
      result.e_ehsize      = data;

      data = u2(offset); offset += 2;
      result.e_phentsize   = data;

      data = u2(offset); offset += 2;
      result.e_phnum       = data;

      data = u2(offset); offset += 2;
      result.e_shentsize   = data;

      data = u2(offset); offset += 2;
      result.e_shnum       = data;

      // pay attention to such index: index = (value == SHN_XINDEX)? header.sh_link
      data = u2(offset); offset += 2;
      result.e_shstrndx    = data;
      // position is left just past the 52-byte header. readString and the LEB128 decoders continue
      // from position.
      this.position = offset;

      return result;
      }

   // ======================================================================
   // Primitives
   // ======================================================================

   public int u1(int offset)
      {
      byte[] dataLocal    = this.data;    assert(dataLocal != null);
      // The mask yields 0 to 255. Offsets here and in u2 to uN are absolute array indexes, so
      // callers add dataOffset themselves.
      return dataLocal[offset] & 0xFF;
      }
   public int u2(int offset)
      {
      byte[] dataLocal    = this.data;    assert(dataLocal != null);
      // The byte order follows littleEndian; the conversion itself is done in com.fenreren.B.h.
      return com.fenreren.B.h.u2(dataLocal, offset, this.littleEndian);
      }
   public int u4(int offset)
      {
      byte[] dataLocal    = this.data;    assert(dataLocal != null);
      return com.fenreren.B.h.u4(dataLocal, offset, this.littleEndian);
      }
   public long u8(int offset)
      {
      byte[] dataLocal    = this.data;    assert(dataLocal != null);
      return com.fenreren.B.h.u8(dataLocal, offset, this.littleEndian);
      }
   public long uN(int offset, int count)
      {
      byte[] dataLocal    = this.data;    assert(dataLocal != null);
      return com.fenreren.B.h.uN(dataLocal , offset, count, this.littleEndian);
      }
   public com.fenreren.A.B.n newSymbolEntry(char[] name
                                                   , int value
                                                   , int size
                                                   , int info
                                                   , int other
                                                   , int stbIndex)
      {
      // When section(stbIndex) gives no section object, the entry keeps the raw index instead, so
      // the value is not lost.
      k stb = section(stbIndex);
      com.fenreren.A.B.n result;
      if (stb == null)
         {
         result = new com.fenreren.A.B.n(name, value, size, info, other, stbIndex);
         }
      else
         {
         result = new com.fenreren.A.B.n(name, value, size, info, other, stb);
         }
      return result;
      }

   // ======================================================================
   // Generation
   // ======================================================================

   public void visitGroupSection(com.fenreren.A.e section)
      {
      h sh =  this.currentSectionHeader();
      this.linkSection(section, sh);
      
      com.fenreren.A.B.c sbg       = (com.fenreren.A.B.c)section;
      com.fenreren.A.B.o symTab  = (com.fenreren.A.B.o)section.getLinkedSection();
      sbg.symbolTable = symTab;
      assert symTab != null;
      // The symbol table is generated first so the signature symbol, whose index is in sh.info,
      // can be looked up.
      this.generateSection(symTab, sh.link);
      
      // Signature symbol
      com.fenreren.A.B.n symb = symTab.getSymbol(sh.info);
      sbg.signatureSymbol = symb;

      // The group data is a flag word followed by section indices
      byte[] data    = this.extractData(sh);
      int index      = 0;
      // The first word holds the group flags, read in file byte order. Only exactly GRP_COMDAT is
      // accepted, so flags with extra bits set fail with code 8.
      int flags      = com.fenreren.B.h.u4(data, index, this.littleEndian); index += 4;
      if (flags == GRP_COMDAT)
         {
         // Example: 12 bytes of group data give one flag word and (12 - 4) / 4 = 2 member section
         // indexes.
         int size       = (data.length-index)/4;
         int sectionidx = -1;
         k[] sections  = new k[size];
         sbg.sections = sections;
         while (++sectionidx < size)
            {
            int idx = com.fenreren.B.h.u4(data, index, this.littleEndian); index +=4;
            k s = this.section(idx);
            sections[sectionidx] = s;
            assert s != null;
            // A section may belong to only one group; a second claim fails with code 7.
            if (s.group  != null)
               {
               throw new b().inconsistentLibrary(7);
               }
            s.group    = sbg;
            }
         }
      else
         {
         // Only COMDAT groups are supported
         throw new b().inconsistentLibrary(8);
         }
      }

   public void visitSymbolTableSection(com.fenreren.A.r symTab)
      {
      h sh =  this.currentSectionHeader();
      this.linkSection(symTab, sh);
      
      
      // If table is already filled, return.
      com.fenreren.A.B.o symtab        = (com.fenreren.A.B.o)symTab;
      // A relocation or group visitor may already have generated this table on demand, so it is
      // read only once.
      if(symtab.entries != null)
      {return;}
      
      m strtab   = (m)symTab.getLinkedSection();
      assert strtab != null;
      symtab.stringSection = strtab;
      // The string table is generated first, because symbol names are read from it below.
      this.generateSection(strtab, sh.link);
      if (sh.entsize == 0)
         {
         throw new b().invalidHeader();
         }
      // ELF32 symbol entries are 16 bytes. The count is size / entsize, but entries are read at a
      // 16-byte stride. Example: size 64 with entsize 16 gives 4 symbols over 64 bytes.
      checkRange(sh.offset, (long)(sh.size / sh.entsize) * 16);
      
      int offsetLocal = this.dataOffset+sh.offset; 
      int entrieCount = sh.size / sh.entsize; 
      com.fenreren.A.B.n[] symbols = new com.fenreren.A.B.n[entrieCount]; 
      symtab.entries = symbols;
      
      
      int  info;
      int  index       = -1;
      while (++index < entrieCount)
         {
         // Fields follow the Elf32_Sym order: name index, value, size, info byte, other byte, then
         // the 2-byte section index.
         int name      = u4(offsetLocal); offsetLocal+=4;
         char[] symName = strtab.getName(this.ssb, name);
         int value     = u4(offsetLocal); offsetLocal+=4;
         int size      = u4(offsetLocal); offsetLocal+=4;
         info      = u1(offsetLocal); offsetLocal+=1;
         int other     = u1(offsetLocal); offsetLocal+=1;
         int stbIndex  = u2(offsetLocal); offsetLocal+=2;
         com.fenreren.A.B.n  sym        = this.newSymbolEntry(symName, value, size, info, other, stbIndex);

         symbols[index] = sym;
         }
      }

   public void visitHashSection(com.fenreren.A.f hash)
      {
      h sh =  this.currentSectionHeader();
      // Only the link to the symbol table is set here; the hash data was already passed to the
      // constructor.
      this.linkSection(hash, sh);
      ((com.fenreren.A.B.d)hash).symbolTableSection = (com.fenreren.A.B.o)hash.getLinkedSection();
      }

   /**
    * Every visitor calls this first, so getLinkedSection inside a visitor returns the section
    * named by the header's link field.
    */
   private void linkSection(com.fenreren.A.n section, h sh)
      {
      ((k)section).linkedSection = this.section(sh.link);
      }

   public void visitDynamicSection(com.fenreren.A.c dynamic)
      {
      h sh =  this.currentSectionHeader();
      this.linkSection(dynamic, sh);
      ((com.fenreren.A.B.a)dynamic).stringSection = (m)dynamic.getLinkedSection();
      }
   public void visitVersymSection(t versymSection)
      {
      h sh =  this.currentSectionHeader();
      this.linkSection(versymSection, sh);
      ((q)versymSection).symbolTableSection = (com.fenreren.A.B.o)versymSection.getLinkedSection();
      }
   public void visitVerneedSection(s verDef)
      {
      h sh =  this.currentSectionHeader();
      this.linkSection(verDef, sh);
      ((com.fenreren.A.B.p)verDef).stringSection = (m)verDef.getLinkedSection();
      }
   public void visitDwarf2Section(com.fenreren.A.b dwarf2)
      {
      h sh =  this.currentSectionHeader();
      // After linking, the section's own generateUsing is called with this cast to the p
      // interface.
      this.linkSection(dwarf2, sh);
      ((com.fenreren.A.B.A.r)dwarf2).generateUsing((p)this);
      }

   /**
    * Makes sure the .debug_abbrev section is generated.
    */
   protected void ensureAbbrev()
      {
      // findSection generates the section as a side effect, so its return value is not needed
      // here.
      findSection(this.symbols.dotdebug_abbrev);
      }
   protected void ensureStrings()
      {
      // The lookup runs once per load; later calls reuse the cached section until setData clears
      // it.
      if (this.strtab == null)
         {
         this.strtab = (n)findSection(this.symbols.dotdebug_str);
         }
      }
   private k findSection(char[] name)
      {
      com.fenreren.A.B.f elf = this.elfFile;
      assert(elf != null);
      k[] sections = elf.sections;
      // The search starts at the last array entry and compares names by reference, so only names
      // that came from symbols match. The first hit is generated under its header index and
      // returned; null means no such section.
      int index = sections.length;
      while (--index >= 0)
         {
         k section = sections[index];
         if (section.name == name)
            {
            int elfIndex = com.fenreren.A.B.f.elfSectionIndex(index);
            this.generateSection(section, elfIndex);
            return section;
            }
         }
      return null;
      }
   /**
    * Debug information is not decoded: no compilation units.
    */
   public void generateDebugInfo(com.fenreren.A.B.A.h h)
      {
      // Empty arrays rather than null let callers loop over these results without a null check.
      h.compilationUnits = new com.fenreren.A.B.A.B.c[0];
      }
   public void generateDebugAbbrev(com.fenreren.A.B.A.c abbrev)
      {
      abbrev.compilationUnits = new com.fenreren.A.B.A.B.a[0];
      }
   public void generateDebugRanges(com.fenreren.A.B.A.m ranges)
      {
      // Ranges are not decoded.
      }
   public void generateDebugAranges(com.fenreren.A.B.A.d aranges)
      {
      aranges.compilationUnits = new com.fenreren.A.B.A.B.b[0];
      }
   public void generateDebugFrame(com.fenreren.A.B.A.f frame)
      {
      frame.entries = new com.fenreren.A.B.A.g[0];
      }
   protected byte[] readString()
      {
      // Reads from position up to and including the zero terminator, so the result keeps the
      // trailing 0 and position ends just after it. Example: bytes 'a', 'b', 0 give a 3-byte array
      // and advance position by 3. If no zero byte comes before the end of data, the loop throws
      // ArrayIndexOutOfBoundsException.
      int pStart      = this.position;  
      byte[] dataLocal = this.data; assert dataLocal != null; 
      int p = pStart;
      while (true)
         {
         byte ch = dataLocal[p++];
         if (ch == 0)
            {
            break; 
            }
         }
      this.position = p;
      int len = p-pStart;
      byte[] result = new byte[len];
      System.arraycopy(dataLocal, pStart, result, 0, len);
      return result;
      }
   public void generateDebugStr(n debugstr)
      {
      ;
      }
   public void generateDebugPubNames(com.fenreren.A.B.A.l pubnames)
      {
      pubnames.entries = new com.fenreren.A.B.A.t[0];
      }
   public void generateDebugMacInfo(com.fenreren.A.B.A.k macinfo)
      {
      ;
      }
   public void generateDebugLine(com.fenreren.A.B.A.i line)
      {
      ;
      }
   public void generateDebugLoc(com.fenreren.A.B.A.j loc)
      {
      ;
      }
   public void generateCompilationUnitInfo(com.fenreren.A.B.A.B.c cu)
      {
      ;
      }
   public void generateCompilationUnitAranges(com.fenreren.A.B.A.B.b cu)
      {
      ;
      }
   public void generateCompilationUnitAbbrev(com.fenreren.A.B.A.B.a cu)
      {
      ;
      }
   public void generateDebugEntry(com.fenreren.A.B.A.e de)
      {
      ;
      }
   public void generateAddress(com.fenreren.A.B.A.A.a a)
      {
      ;
      }
   public void generateBlock(com.fenreren.A.B.A.A.d b)
      {
      ;
      }
   public void generateConstant(com.fenreren.A.B.A.A.e c)
      {
      ;
      }
   public void generateFlag(com.fenreren.A.B.A.A.g f)
      {
      ;
      }
   public void generateDebugEntryReference(com.fenreren.A.B.A.A.f er)
      {
      ;
      }
   public void generateStringReference(com.fenreren.A.B.A.A.h sr)
      {
      ;
      }
   public void generateStringValue(com.fenreren.A.B.A.A.i sv)
      {
      ;
      }
   public void generateAbbreviationDeclaration(com.fenreren.A.B.A.a at)
      {
      ;
      }
   public void generateAttribute(com.fenreren.A.B.A.A.b a)
      {
      }
   public void generateSymbolAddress(com.fenreren.A.B.A.A.j a)
      {
      }
   public void generateCompilationUnitLine(com.fenreren.A.B.A.B.d line)
      {
      }
   public void generateLineFile(com.fenreren.A.B.A.C.g file)
      {
      }
   public void generateStateMachineOpcode(com.fenreren.A.B.A.C.r opcode)
      {
      }
   

   // ======================================================================
   // Ignore the rest...in fact just ensure generating will work.
   // ======================================================================
   public void visitObjectFile(              com.fenreren.A.i         elf){;}
   /**
    * String, NOBITS and PROGBITS sections only need their link set; any contents were passed at
    * creation.
    */
   public void visitStringSection(           com.fenreren.A.p    section) {linkSection(section, this.currentSectionHeader());}
   public void visitNoBitsSection(           com.fenreren.A.g  section) {linkSection(section, this.currentSectionHeader());}
   public void visitProgBitsSection(         com.fenreren.A.j   section) {linkSection(section, this.currentSectionHeader());}
   /**
    * These four throw RuntimeException whenever called, so load succeeds only if no generated
    * object calls them.
    */
   public void visitRelocationEntry(         com.fenreren.A.k         rel){throw new RuntimeException();}
   public void visitRelocationEntryAddend(   com.fenreren.A.l       rela){throw new RuntimeException();}
   public void visitSegment(                 com.fenreren.A.o      header) {throw new RuntimeException();}
   public void visitSymbolTableEntry(        com.fenreren.A.q           symbol){throw new RuntimeException();}

   /**
    * This reads at most five bytes (32 bits) from position and advances position past each byte.
    * For example, E5 8E 26 decodes as 101 + 14*128 + 38*16384 = 624485. A continuation bit on the
    * fifth byte throws.
    */
   public int decodeUnsignedLEB128()
      {
      int result = 0;
      int bit = 0;
      // Limited to five encoded bytes.
      int index = 5;
      while (--index >= 0)
         {
         // position moves past each byte as it is read, so on return it sits just after the last
         // byte decoded.
         int p = this.position++;
         int b = this.u1(p);
         // On the fifth byte bit is 28, so only the low four of its seven payload bits fit in the
         // int; the rest are shifted out.
         result |= ((b & 0x7f)<<bit);
         if  ((b & 0x80) == 0)
            {
            return result;
            }
         bit += 7;
         }
      throw new RuntimeException();
      }
   public int decodeSignedLEB128()
      {
      // Example: the single byte 0x7F gives 127 with bit = 7. Bit 6 is set, so result |= -1 << 7
      // makes it -1. The byte 0x3F stays 63.
      int result = 0;
      int bit = 0;
      // Limited to five encoded bytes.
      int index = 5;
      while (--index >= 0)
         {
         int p = this.position++;
         int b = this.u1(p);
         result |= ((b & 0x7f)<<bit);
         bit += 7;
         if  ((b & 0x80) == 0)
            {
            // After five bytes bit is 35 and the int is already full. Java would reduce a shift by
            // 35 to a shift by 3, so the guard skips sign extension there.
            if  (bit < 32 && (b & 0x40) != 0)
               {
               result |= -1<<bit;
               }
            return result;
            }
         }
      throw new RuntimeException();
      }
   /**
    * Return the string beginning at position.
    */
   public String readNullTerminatedString(byte[] data, int position)
      {
      // Works on the given array and index, not on the loader fields, and leaves position
      // unchanged. The result excludes the terminator and is decoded with the platform default
      // charset. Example: 'a', 'b', 0 gives "ab".
      int end = position;
      while(data[end]!=0)
         {
         end++;
         }
      String string = new String(data, position, end-position);
      return string;
      }
   }

// vim:sts=3:ts=3:sw=3
