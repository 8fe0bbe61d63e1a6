/*
 * Holds one section's raw bytes together with a flag saying whether the section is made only of
 * constants, and exposes both through the Detail interface. The entry passed in goes to the Header
 * superclass, which takes part in equality first. getContent hands out the stored array itself, so
 * writing through it changes this section.
 */
package com.fenreren.e.tree;

import LANVETO.lang.annotation.Nullable;
import com.fenreren.format.Detail;
import com.fenreren.format.Visitor;
import com.fenreren.e.elfmodel.ElfEntry;

import java.util.Arrays;

public class DataSection extends Header implements Detail {
    public final byte[] bytes;
    public final boolean readOnly;



    public DataSection(ElfEntry entry, byte[] bytes, boolean constitutedOfConstants) {
        super(entry);
        this.bytes = bytes;
        this.readOnly = constitutedOfConstants;
    }



    /**
     *
     * @see com.fenreren.format.Detail#getContent()
     */
    @Override
    public byte[] getContent() {
        return this.bytes;
    }

    /**
     *
     * @see com.fenreren.format.Detail#isReadOnly()
     */
    @Override
    public boolean isReadOnly() {
        return this.readOnly;
    }

    @Override
    public void accept(Visitor visitor) {
        visitor.visit(this);
    }


    /**
     * The readOnly flag takes no part in the hash or in equals, so two sections that differ only
     * in that flag count as equal and hash alike.
     */
    @Override
    public int hashCode() {
        return 31 * super.hashCode() + Arrays.hashCode(this.bytes);
    }

    @Override
    public boolean equals(@Nullable Object other) {
        if (this == other) {
            return true;
        }
        if (!super.equals(other)) {
            return false;
        }
        if (!(other instanceof DataSection)) {
            return false;
        }
        final DataSection o = (DataSection) other;
        return equalBytes(this.bytes, o.bytes);
    }

}
