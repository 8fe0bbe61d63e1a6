package com.fenreren.d.model;

import com.fenreren.debug.api.DataSource;
import com.fenreren.debug.jdwp.JdwpConstants;
import com.fenreren.d.visitor.ElementVisitor;

import java.io.IOException;

/**
 * Method definition of a class.
 */
public class MethodDef extends MemberInfo implements IndexedSlot {
    
    /** 
     * Reads the method body, from an offset after the address
     * and index of the {@link MemberInfo} class.
     */
    @Override
    public void readBody(DataSource ds) throws IOException {
        // Methods carry no address in the stream; the index comes first, then the header.
        this.index = ds.readInt();
        readHeader(ds);
    }

    @Override
    public int getSlotIndex() {
        // The type code goes from bit 16 upwards and only the low 16 bits of the index are kept:
        // typeCode 2 with index 5 gives 0x20005.
        return (typeCode
                << 16)
            | (index
                & 0xffff);
    }
    
    /** Composes a signature-index id: the translated type tag
     * from bit 16 upwards and the index in the low 16 bits.
     * @return the signature id
     */
    public int getSignatureId() {
        // The translated tag is narrowed to a byte before shifting, so a negative byte
        // sign-extends and sets every bit from 16 upwards.
        return (((byte)JdwpConstants.tagSize(typeCode))
                    << 16)
                | (index
                    & 0xffff);
    }
    
    /** Extracts the owner byte from a signature index */
    public static byte extractOwnerByte(int sigId) {
        // Only bits 16 to 23 are taken, so a type code wider than a byte is cut.
        return (byte) ((sigId>>16) & 0xff);
    }
    
    /** Extracts the index from a signature index */
    public static int extractIndex(int sigId) {
        return sigId & 0xffff;
    }
    
    /** Normalizes a signature id to match the translated tag (@sa JdwpConstants.tagSize)*/
    public static int normalizeId(int id) {
        int index = extractIndex(id);
        byte owner = (byte) JdwpConstants.tagSize(
                extractOwnerByte(id));
        // The byte sign-extends when widened, so owner bytes of 0x80 and above give a negative id.
        return (((int)owner)<<16) | index;
    }
    
    @Override
    public void accept(ElementVisitor visitor) {
        visitor.visitField(this);
    }

    @Override
    public int getSlot() {
        return index;
    }
    
}
