/*
 * Represents a symbol section: a Record holding an array of symbol commands and the string table
 * that their names come from, exposed through the Section interface. The constructor sets only the
 * record fields. The entries are installed later through setEntries, and strings is assigned
 * directly. The getters and entryAt assert that the needed field is set, so entries must be
 * installed before any lookup past index 0.
 */
package com.fenreren.e.tree;

import LANVETO.lang.annotation.Nullable;
import com.fenreren.format.Quantity;
import com.fenreren.format.Section;
import com.fenreren.format.Token;
import com.fenreren.format.Visitor;

import java.util.Arrays;

public class SymbolTable extends Record implements Section {
    @Nullable
    public Command[] entries;
    @Nullable
    public StringTable strings;

    public SymbolTable(byte[] bytes, int offset, int size, Quantity link, int entrySize, int flags) {
        super(bytes, offset, size, link, entrySize, flags);
    }

    /**
     * Installing entries also resets the inherited flags field to 0, so whatever flags the
     * constructor set are lost from this point on.
     */
    public void setEntries(Command[] entries) {
        this.entries = entries;
        this.flags = 0;
    }


    @Override
    public void accept(Visitor visitor) {
        visitor.visit(this);
    }

    public @Nullable Command entryAt(int symbolIndex) {
        // Index 0 always yields null, even before entries is set. For example, entryAt(0) returns
        // null, while entryAt(3) returns entries[3].
        if (symbolIndex == 0) {
            return null;
        }
        Command[] elements = this.entries;
        assert elements != null;
        // No range check: an index at or past entries.length throws
        // ArrayIndexOutOfBoundsException, and unset entries with assertions disabled throw
        // NullPointerException.
        return (Command) elements[symbolIndex];
    }


    @Override
    public int hashCode() {
        final int result = super.hashCode();
        // Hashes the entry array by its contents and the nullable strings table through
        // Record.hashOf, matching the fields that equals compares.
        return 31 * (31 * result + Arrays.hashCode(this.entries)) + Record.hashOf(this.strings);
    }

    @Override
    public boolean equals(@Nullable Object other) {
        if (this == other) {
            return true;
        }
        if (!super.equals(other)) {
            return false;
        }
        if (!(other instanceof SymbolTable)) {
            return false;
        }
        final SymbolTable o = (SymbolTable) other;
        return equalArrays(this.entries, o.entries) && Record.sameRecord(this.strings, o.strings);
    }

    /**
     *
     * @see com.fenreren.format.Section#getSymbols()
     */
    @Override
    public Token[] getSymbols() {
        final Command[] result = this.entries;
        assert result != null;
        return result;
    }

    /**
     *
     * @see com.fenreren.format.Section#getStringTable()
     */
    @Override
    public StringTable getStringTable() {
        final StringTable result = this.strings;
        assert result != null;
        return result;
    }

}
