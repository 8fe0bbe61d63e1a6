package com.fenreren.e.tree;

import LANVETO.lang.annotation.Nullable;
import com.fenreren.elf.ElfLink;
import com.fenreren.elf.ElfNote;
import com.fenreren.elf.ElfStringTable;
import com.fenreren.elf.ElfVisitor;

import java.util.Arrays;

/**
 * Note record made of a type, descriptor bytes and a name held in a string table.
 */
public class Note extends Record implements ElfNote {
    /** The name of the note. */
    @Nullable
    public StringTable name;
    /** The descriptor content. */
    public byte[] descriptor;
    /** The type of the note. */
    public int type;



    public Note(byte[] bytes, int headersize, int size, ElfLink link, int align, int flags, int type, byte[] descriptor) {
        // Passes headersize and align where the other records pass offset and entry size.
        super(bytes, headersize, size, link, align, flags);
        this.type = type;
        this.descriptor = descriptor;
    }

    /**
     *
     * @see com.fenreren.elf.ElfNote#getDescriptor()
     */
    @Override
    public byte[] getDescriptor() {
        return this.descriptor;
    }

    /**
     *
     * @see com.fenreren.elf.ElfNote#getType()
     */
    @Override
    public int getType() {
        return this.type;
    }

    /**
     *
     * @see com.fenreren.elf.ElfNote#getNameSection()
     */
    @Override
    public ElfStringTable getNameSection() {
        StringTable result = this.name;
        assert result != null;
        return result;
    }

    @Override
    public void accept(ElfVisitor visitor) {
        visitor.visit(this);
    }



    @Override
    public int hashCode() {
        final int result = super.hashCode();
        // Descriptor, type and name take part in both the hash and equals.
        return 31 * (31 * (31 * result + Arrays.hashCode(this.descriptor)) + this.type) + Record.hashOf(this.name);
    }

    @Override
    public boolean equals(@Nullable Object other) {
        if (this == other) {
            return true;
        }
        if (!super.equals(other)) {
            return false;
        }
        if (!(other instanceof Note)) {
            return false;
        }
        final Note o = (Note) other;
        return equalBytes(this.descriptor, o.descriptor) && this.type == o.type && StringTable.sameRecord(this.name, o.name);
    }
}
