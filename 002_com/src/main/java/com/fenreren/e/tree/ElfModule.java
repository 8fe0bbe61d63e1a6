/*
 * Models one ELF file as a Frame: a set of integer header fields, an entry point, an array of
 * section records, an array of program headers and a designated section-name string table. The
 * constructor starts the section array with just that string table and leaves the header array
 * empty; callers replace the arrays later. The string table is reached both through the sections
 * array and through shstrtab. clone keeps these two references consistent, while hashCode and
 * equals compare every header field and both arrays.
 */
package com.fenreren.e.tree;

import LANVETO.lang.annotation.Nullable;
import com.fenreren.format.Blob;
import com.fenreren.format.Frame;
import com.fenreren.format.Quantity;
import com.fenreren.format.Spec;
import com.fenreren.format.Visitor;
import com.fenreren.e.elfmodel.Constants2;

import java.util.Arrays;

public class ElfModule extends Node implements Frame, Constants2 {
    public int id;
    public int size;
    public int offset;


    public Record[] sections;
    public Header[] notes;


    public Quantity entryPoint;
    public int link;
    public int flags;
    public int alignment;
    public int info;
    public int entrySize;

    public StringTable shstrtab;



    /**
     * The strtab argument becomes both shstrtab and element 0 of sections, so a freshly built
     * module has exactly one section and findByName can already locate the string table by its
     * byte array.
     */
    public ElfModule(int id, int size, int offset, Quantity entryPoint, int link, int entrySize, int info, int flags, int alignment, StringTable strtab) {
        this.id = id;
        this.size = size;
        this.offset = offset;
        this.entryPoint = entryPoint;
        this.link = link;
        this.entrySize = entrySize;
        this.flags = flags;
        this.alignment = alignment;
        this.info = info;
        this.shstrtab = strtab;
        this.sections = new Record[] {strtab};
        this.notes = new Header[0];
    }



    @Override
    public int getType() {
        return this.id;
    }

    @Override
    public int getMachine() {
        return this.size;
    }

    @Override
    public int getVersion() {
        return this.offset;
    }

    @Override
    public Quantity getEntryPoint() {
        return this.entryPoint;
    }


    @Override
    public int getDataEncoding() {
        return this.info;
    }

    @Override
    public int getOsAbi() {
        return this.flags;
    }

    @Override
    public int getAbiVersion() {
        return this.alignment;
    }

    @Override
    public int getFileClass() {
        return this.entrySize;
    }

    @Override
    public int getFlags() {
        return this.link;
    }

    @Override
    public com.fenreren.format.Node[] getSections() {
        return this.sections;
    }


    @Override
    public Spec[] getSegments() {
        return this.notes;
    }

    @Override
    public void accept(Visitor visitor) {
        visitor.visit(this);
    }


    /**
     * Plain int addition, so Integer.MAX_VALUE wraps round to Integer.MIN_VALUE.
     */
    public static int increment(int value) {
        return value+1;
    }


    /**
     * Finds the record whose byte array is the given one.
     *
     * @param name
     *            byte array of the record.
     * @return the record using the given byte array, <code>null</code> if there is no such record.
     */
    public @Nullable Record findByName(byte[] name) {
        Record[] records = this.sections;
        // Scans from the last record down to index 0, so when several records share one byte
        // array, the one with the highest index wins.
        for (int index = records.length; (--index) >= 0;) {
            final Record current = records[index];
            // Compares array references, not contents: an equal but separate array does not match,
            // and the method then returns null.
            if (current.bytes == name) {
                return current;
            }
        }
        return null;
    }

    @Override
    public int hashCode() {
        // Combines the same fields that equals compares, using 31 as the multiplier at each step;
        // shstrtab is not hashed on its own and counts only through the sections array.
        int result = 31 * 1 + this.alignment;
        result = 31 * result + this.entrySize;
        result = 31 * result + this.info;
        result = 31 * result + (this.entryPoint == null ? 0 : this.entryPoint.hashCode());
        result = 31 * result + this.link;
        result = 31 * result + this.size;
        result = 31 * result + this.flags;
        result = 31 * result + Arrays.hashCode(this.sections);
        result = 31 * result + Arrays.hashCode(this.notes);
        result = 31 * result + this.id;
        return 31 * result + this.offset;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ElfModule)) {
            return false;
        }
        final ElfModule other = (ElfModule) obj;
        // Uses equalObjects for the nullable entry point and equalArrays for both arrays, so a
        // null entry point on each side still matches.
        return this.alignment == other.alignment && this.entrySize == other.entrySize && this.info == other.info
               && equalObjects(this.entryPoint, other.entryPoint) && this.link == other.link && this.size == other.size
               && this.flags == other.flags && equalArrays(this.sections, other.sections)
               && equalArrays(this.notes, other.notes) && this.id == other.id && this.offset == other.offset;
    }

    @Override
    public ElfModule clone() {
        // super.clone gives a copy whose fields still point at this module's arrays and records,
        // so the loop below replaces the sections array and each record in it.
        ElfModule result = (ElfModule) super.clone();
        result.sections = (Record[]) sections.clone();
        int index = -1;
        // Each record is cloned into the fresh array. When the original record is the one held in
        // shstrtab, the clone's shstrtab is pointed at the cloned record; without this step the
        // copy would still edit the original's string table. If shstrtab is not in sections, the
        // copy keeps whatever super.clone gave it.
        while (++index < result.sections.length) {
            Record thisSection = sections[index];
            result.sections[index] = thisSection.clone();
            if (thisSection == this.shstrtab) {
                result.shstrtab = (StringTable) result.sections[index];
            }
        }
        return result;
    }

    @Override
    public Blob getStringTable() {
        return this.shstrtab;
    }
}
