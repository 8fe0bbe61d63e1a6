/*
 * Represents a Record that groups a header command, an array of member section records and a
 * symbol table, and exposes them through the Unit interface. The constructor passes only the
 * record fields to Record, and all three extra fields start null until callers assign them. Each
 * getter asserts that its field has been set, so callers must fill header, sections and table
 * before reading them through Unit. hashCode and equals extend the Record versions with these
 * three fields.
 */
package com.fenreren.e.tree;

import LANVETO.lang.annotation.Nullable;
import com.fenreren.format.Quantity;
import com.fenreren.format.Section;
import com.fenreren.format.Token;
import com.fenreren.format.Unit;
import com.fenreren.format.Visitor;

import java.util.Arrays;

public class Segment extends Record implements Unit {
    @Nullable
    public Command header;
    @Nullable
    public Record[] sections;
    @Nullable
    public SymbolTable table;


    public Segment(byte[] bytes, int offset, int size, Quantity link, int entrySize, int flags) {
        super(bytes, offset, size, link, entrySize, flags);
    }

    @Override
    public void accept(Visitor visitor) {
        visitor.visit(this);
    }



    @Override
    public int hashCode() {
        final int result = super.hashCode();
        // Adds the member array, the header and the table to the Record hash, treating a null
        // header or table as 0.
        return 31 * (31 * (31 * result + Arrays.hashCode(this.sections)) + (this.header == null ? 0 : this.header.hashCode()))
               + (this.table == null ? 0 : this.table.hashCode());
    }

    @Override
    public boolean equals(@Nullable Object other) {
        if (this == other) {
            return true;
        }
        if (!super.equals(other)) {
            return false;
        }
        if (!(other instanceof Segment)) {
            return false;
        }
        final Segment o = (Segment) other;
        // equalArrays and equalObjects receive the nullable fields directly, so two segments whose
        // header, sections and table are all still unset can compare equal.
        return equalArrays(this.sections, o.sections) && equalObjects(this.header, o.header) && equalObjects(this.table, o.table);
    }

    /**
     *
     * @see com.fenreren.format.Unit#getSignature()
     */
    @Override
    public Token getSignature() {
        // With assertions disabled, an unset header is returned as null, and the failure shows up
        // later at the caller.
        final Command result = this.header;
        assert result != null;
        return result;
    }

    /**
     *
     * @see com.fenreren.format.Unit#getSymbolTable()
     */
    @Override
    public Section getSymbolTable() {
        final SymbolTable result = this.table;
        assert result != null;
        return result;
    }

    /**
     *
     * @see com.fenreren.format.Unit#getMembers()
     */
    @Override
    public com.fenreren.format.Node[] getMembers() {
        final Record[] result = this.sections;
        assert result != null;
        return result;
    }

}
