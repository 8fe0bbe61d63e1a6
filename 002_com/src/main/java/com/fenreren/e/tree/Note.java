/*
 * Describes one ELF note as a Record that also carries a descriptor byte array, an integer type
 * and an optional name string table, and exposes them through the Slab interface. The constructor
 * sets only the record fields, the type and the descriptor. The name is assigned afterwards and
 * must be set before getStringTable is called. hashCode and equals build on the Record versions
 * and then add the descriptor contents, the type and the name table.
 */
package com.fenreren.e.tree;

import LANVETO.lang.annotation.Nullable;
import com.fenreren.format.Blob;
import com.fenreren.format.Quantity;
import com.fenreren.format.Slab;
import com.fenreren.format.Visitor;

import java.util.Arrays;

public class Note extends Record implements Slab {
    /** The name of the note. */
    @Nullable
    public StringTable name;
    /** The descriptor content. */
    public byte[] descriptor;
    /** The type of the note. */
    public int type;



    public Note(byte[] bytes, int headersize, int size, Quantity link, int align, int flags, int type, byte[] descriptor) {
        super(bytes, headersize, size, link, align, flags);
        this.type = type;
        this.descriptor = descriptor;
    }

    /**
     *
     * @see com.fenreren.format.Slab#getContent()
     */
    @Override
    public byte[] getContent() {
        return this.descriptor;
    }

    /**
     *
     * @see com.fenreren.format.Slab#getEntryCount()
     */
    @Override
    public int getEntryCount() {
        return this.type;
    }

    /**
     *
     * @see com.fenreren.format.Slab#getStringTable()
     */
    @Override
    public Blob getStringTable() {
        // With assertions disabled, a name that was never set is returned here as null instead of
        // failing.
        StringTable result = this.name;
        assert result != null;
        return result;
    }

    @Override
    public void accept(Visitor visitor) {
        visitor.visit(this);
    }



    @Override
    public int hashCode() {
        // Starts from the Record hash and folds in, in order, the descriptor contents, the type
        // and Record.hashOf of the possibly null name table, each step multiplied by 31.
        final int result = super.hashCode();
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
        // The descriptor is compared by content through equalBytes, and the name table through
        // sameRecord, which is given the nullable fields as they are.
        return equalBytes(this.descriptor, o.descriptor) && this.type == o.type && StringTable.sameRecord(this.name, o.name);
    }
}
