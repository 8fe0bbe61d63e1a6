/*
 * Extends the object header layout with a 16-bit kind field at 14, a 32-bit method table reference
 * at 16 and a 32-bit field table reference at 20. The static getters decode those references
 * through BindingBase into ReferenceArray and CharArray views, while the plain getters and setters
 * read and write the raw offsets. getKind and setKindAt work on the byte at FLAGS2_OFFSET, not on
 * the kind field; only the instance operator methods change the kind field.
 */
package ist.microjvm.layout;

import LANVETO.core.MemoryBuffer;
import LANVETO.core.Pointer;
import ist.microjvm.binding.BindingBase;

public class MethodInfo extends ObjectHeader {

    /** 
     * Offset of the reference to the field table.
     */
	public static final int FIELD_REF_OFFSET = 20;
    /** 
     * Offset of the reference to the method table.
     */
    public static final int METHOD_REF_OFFSET = 16;
    /**
     * Offset of the 16-bit kind field.
     */
    public static final int KIND_OFFSET2 = 14;
    
    /**
     * 24 bytes in all: header fields through offset 15, the method table reference at 16..19 and
     * the field table reference at 20..23.
     */
    public static final int RECORD_SIZE = 24;

    public MethodInfo(char offset) {
        super(offset);
    }

    public MethodInfo(int offset) {
        super(offset);
    }

    public MethodInfo(MemoryBuffer memory, char offset) {
        super(memory, offset);
    }
    
    public MethodInfo(MemoryBuffer memory, int offset) {
        super(memory, offset);
    }
    
    
    /**
     * Returns the decoded method table.
     * @return the decoded method table
     */
    public static ReferenceArray getMethods(MethodInfo ci) {
        // Decodes the stored reference first; getMethodTable alone returns the raw, undecoded
        // view.
        return toMethodTable(BindingBase.decode(ci.getMethodTable()));
    }
    
    /**
     * Returns the decoded field table.
     * @return the decoded field table
     */
    public static CharArray getFields(MethodInfo ci) {
        return toFieldTable(BindingBase.decode(ci.getFieldTable()));
    }
    
    /**
     * Set the reference to the field table
     * @param memory
     * @param offset
     * @param refOffset
     */
    public static boolean setFieldsAt(MemoryBuffer memory, int offset, int refOffset) {
        // Stores the offset of a CharArray built from refOffset at FIELD_REF_OFFSET. The result is
        // always true.
        new MethodInfo(memory, offset).setFieldTable(new CharArray(refOffset));
        return true;
    }
    
    public static int getKind(MethodInfo ci) {
        // Masking with 0xff turns the signed byte into 0..255, so a stored byte of -56 is read as
        // 200.
        return (ci.getByte(FLAGS2_OFFSET) & 0x000000ff) ;
    }
    
    public static boolean setKindAt(MemoryBuffer memory, int offset, int kind) {
        // Only the low eight bits of kind are written, through a Frame view at the same offset.
        new Frame(memory, offset).setByte(FLAGS2_OFFSET, (byte) kind);
        // Returns true only for kinds in 0..255. For example, 200 survives the byte round trip,
        // while 256 becomes 0 and -1 becomes 255, so both of those return false.
        return (((byte)kind)&0x000000ff) == kind;
    }
    
    public CharArray getFieldTable() {
        return new CharArray((MemoryBuffer) memory, getInt(FIELD_REF_OFFSET));
    }
    
    public CharArray setFieldTable(CharArray fieldReference) {
        // Returns a view built from what setInt returns, not fieldReference itself.
        return new CharArray((MemoryBuffer) memory, setInt(FIELD_REF_OFFSET, fieldReference.getOffset()));
    }
    
    public ReferenceArray getMethodTable() {
        return new ReferenceArray((MemoryBuffer) memory, getInt(METHOD_REF_OFFSET));
    }
    
    public ReferenceArray setMethodTable(ReferenceArray methodTable) {
        return new ReferenceArray((MemoryBuffer) memory, setInt(METHOD_REF_OFFSET, methodTable.getOffset()));
    }

	public char andKind(int kind) {
		// The kind operators read the char at 14, compute in int and store the low 16 bits. rem
		// and div throw ArithmeticException on zero.
		return setChar(KIND_OFFSET2,(char)(getChar(KIND_OFFSET2)&kind));
    }
	public char xorKind(int kind) {
		return setChar(KIND_OFFSET2,(char)(getChar(KIND_OFFSET2)^kind));
	}
	public char orKind(int kind) {
		return setChar(KIND_OFFSET2,(char)(getChar(KIND_OFFSET2)|kind));
	}

	public char ushrKind(int kind) {
		return setChar(KIND_OFFSET2,(char)(getChar(KIND_OFFSET2)>>>kind));
	}
	public char shlKind(int kind) {
		return setChar(KIND_OFFSET2,(char)(getChar(KIND_OFFSET2)<<kind));
	}
	public char shrKind(int kind) {
		return setChar(KIND_OFFSET2,(char)(getChar(KIND_OFFSET2)>>kind));
	}
	public char remKind(char kind) {
		return setChar(KIND_OFFSET2,(char)(getChar(KIND_OFFSET2)%kind));
	}
	public char addKind(char kind) {
		return setChar(KIND_OFFSET2,(char)(getChar(KIND_OFFSET2)+kind));
	}
	public char subKind(char kind) {
		return setChar(KIND_OFFSET2,(char)(getChar(KIND_OFFSET2)-kind));
	}
	public char mulKind(char kind) {
		return setChar(KIND_OFFSET2,(char)(getChar(KIND_OFFSET2)*kind));
	}
	public char divKind(char kind) {
		return setChar(KIND_OFFSET2,(char)(getChar(KIND_OFFSET2)/kind));
	}

	public ReferenceArray getMethodAt(int index){
		// The element size is Math.max(0, 1) = 1, so index is added unscaled. The moved reference
		// replaces the one stored at METHOD_REF_OFFSET.
		return setMethodTable(toMethodTable(Pointer.add(getMethodTable(), index, Math.max(0, 1), false)));
	}
	public ReferenceArray getMethodAtChecked(int index){
		return setMethodTable(toMethodTable(Pointer.subtract(getMethodTable(), index, Math.max(0, 1), false)));
	}
	public CharArray getFieldAt(int index){
		// Field steps use a 4-byte element size and also overwrite FIELD_REF_OFFSET, so repeated
		// calls keep moving the stored reference.
		return setFieldTable(toFieldTable(Pointer.add(getFieldTable(), index, Math.max(4, 1), false)));
	}
	
	public CharArray getFieldAtChecked(int index){
		return setFieldTable(toFieldTable(Pointer.subtract(getFieldTable(), index, Math.max(4, 1), false)));
	}
	public char postIncKind(){
		// Returns the kind read before the write; the pre forms return setChar's result.
		char a = getChar(KIND_OFFSET2);
		setChar(KIND_OFFSET2,(char)(a+1));
		return a;
	}
	public char preIncKind(){
		return setChar(KIND_OFFSET2,(char)(getChar(KIND_OFFSET2)+1));
	}
	public char postDecKind(){
		char a = getChar(KIND_OFFSET2);
		setChar(KIND_OFFSET2,(char)(a-1));
		return a;
	}
	public char preDecKind(){
		return setChar(KIND_OFFSET2,(char)(getChar(KIND_OFFSET2)-1));
	}
	
	public static ReferenceArray toMethodTable(Pointer p){
		// Null passes through; otherwise the pointer's memory and offset are reused for the new
		// view.
		return p == null ? null : new ReferenceArray((MemoryBuffer) p.memory, p.offset);
	}
	public static CharArray toFieldTable(Pointer p){
		return p == null ? null : new CharArray((MemoryBuffer) p.memory, p.offset);
	}
}
