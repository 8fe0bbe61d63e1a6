package com.fenreren.e.tree;

import LANVETO.lang.annotation.Nullable;
import com.fenreren.format.Element;
import com.fenreren.format.Visitor;

public class Relocation extends Node implements Element {

    public int symbolIndex;

    public int type;
    @Nullable
    public Command target;


    /**
     * target may be null. symbolIndex is kept as given.
     */
    public Relocation(int symbolIndex, @Nullable Command target, int type) {
        this.symbolIndex = symbolIndex;
        this.target = target;
        this.type = type;
    }


    /**
     * Copies the fields. target is shared with r, not cloned.
     */
    public Relocation(Relocation r) {
        this.symbolIndex = r.symbolIndex;
        this.target = r.target;
        this.type = r.type;
    }


    @Override
    public void accept(Visitor visitor) {
        visitor.visit(this);
    }

    /**
     * Decodes the symbol index for this relocation node.
     *
     * @param info
     *            the relocation node information.
     * @return the symbol index.
     */
    public static int relocationSymbol(int info) {
        // Upper 24 bits of the 32-bit info word. For example, 0x00001202 gives symbol 0x12.
        return info >>> 8;
    }

    /**
     * Decodes the relocation type for this relocation node.
     *
     * @param info
     *            the relocation node information.
     * @return the relocation type.
     */
    public static int relocationType(int info) {
        // Low 8 bits. For example, 0x00001202 gives type 0x02.
        return info & 0xFF;
    }

    /**
     * Retrieves the Upper half of the specified long value.
     *
     * @param value
     *            the long value.
     * @return the upper half of the specified long value.
     */
    public static int upperHalf(long value) {
        // The unsigned shift avoids sign fill. For example, 0x1_0000_0002L gives 1.
        return (int) (value >>> 32);
    }

    /**
     * Retrieves the lower half of the specified long value.
     *
     * @param value
     *            the long value.
     * @return the lower half of the specified long value.
     */
    public static int lowerHalf(long value) {
        // Keeps the low 32 bits. For example, 0x1_0000_0002L gives 2.
        return (int) value;
    }



    @Override
    public int hashCode() {
        // Type, symbolIndex and target make up both the hash and equals.
        final int result = 31 * 1 + this.type;
        return 31 * (31 * result + this.symbolIndex) + (this.target == null ? 0 : this.target.hashCode());
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Relocation)) {
            return false;
        }
        final Relocation other = (Relocation) obj;
        return (this.type == other.type && this.symbolIndex == other.symbolIndex && equalObjects(this.target, other.target));
    }

    @Override
    public @Nullable Command getSymbol() {
        return this.target;
    }

    @Override
    public int getType() {
        return this.type;
    }

    @Override
    public int getOffset() {
        return this.symbolIndex;
    }

}
