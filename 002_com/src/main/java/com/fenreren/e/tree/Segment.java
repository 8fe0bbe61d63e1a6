package com.fenreren.e.tree;

import LANVETO.lang.annotation.Nullable;
import com.fenreren.elf.ElfLink;
import com.fenreren.elf.ElfRecord;
import com.fenreren.elf.ElfSegment;
import com.fenreren.elf.ElfSymbol;
import com.fenreren.elf.ElfSymbolTable;
import com.fenreren.elf.ElfVisitor;

import java.util.Arrays;

/**
 * Segment record holding a header symbol, its records and a symbol table. Each getter asserts its
 * field is set.
 */
public class Segment extends Record implements ElfSegment {
    @Nullable
    public Command header;
    @Nullable
    public Record[] sections;
    @Nullable
    public SymbolTable table;


    public Segment(byte[] bytes, int offset, int size, ElfLink link, int entrySize, int flags) {
        super(bytes, offset, size, link, entrySize, flags);
    }

    @Override
    public void accept(ElfVisitor visitor) {
        visitor.visit(this);
    }



    @Override
    public int hashCode() {
        final int result = super.hashCode();
        // Hashes sections, header and table, the same fields equals compares on top of Record.
        return 31 * (31 * (31 * result + Arrays.hashCode(this.sections)) + (this.header == null ? 0 : this.header.hashCode()))
               + (this.table == null ? 0 : this.table.hashCode());
    }

    @Override
    public boolean equals(@Nullable Object other) {
        if (this == other) {
            return true;
        }
        // Record-level equality is checked first, then the fields of this class.
        if (!super.equals(other)) {
            return false;
        }
        if (!(other instanceof Segment)) {
            return false;
        }
        final Segment o = (Segment) other;
        return equalArrays(this.sections, o.sections) && equalObjects(this.header, o.header) && equalObjects(this.table, o.table);
    }

    /**
     *
     * @see com.fenreren.elf.ElfSegment#getHeader()
     */
    @Override
    public ElfSymbol getHeader() {
        final Command result = this.header;
        assert result != null;
        return result;
    }

    /**
     *
     * @see com.fenreren.elf.ElfSegment#getSymbolTable()
     */
    @Override
    public ElfSymbolTable getSymbolTable() {
        final SymbolTable result = this.table;
        assert result != null;
        return result;
    }

    /**
     *
     * @see com.fenreren.elf.ElfSegment#getRecords()
     */
    @Override
    public ElfRecord[] getRecords() {
        final Record[] result = this.sections;
        assert result != null;
        return result;
    }

}
