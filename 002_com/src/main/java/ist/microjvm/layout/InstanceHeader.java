/*
 * Extends the object header layout with a 16-bit kind field at offset 14 and a 32-bit handle
 * reference at offset 16, for 20 bytes in all. Reads of the reference go through getHandleRef, and
 * getHandle decodes it with BindingBase. Every write of the reference goes through clearKind,
 * including the static setters and the element-stepping methods. clearKind writes HANDLE_OFFSET
 * and leaves the kind field untouched.
 */
package ist.microjvm.layout;

import LANVETO.core.MemoryBuffer;
import LANVETO.core.Pointer;
import com.fenreren.slot.TypedSlot;
import ist.microjvm.binding.BindingBase;

public class InstanceHeader extends ObjectHeader {
	
    /**
     * This has the same offset as ObjectHeader.KIND_OFFSET; both name the 16-bit field at bytes
     * 14..15.
     */
    public static final int KIND_OFFSET3 = 14;
    public static final int HANDLE_OFFSET = 16;
    /**
     * The header ends right after the 4-byte handle reference at bytes 16..19.
     */
    public static final int SIZE = 20; 

    public InstanceHeader(char offset) {
        super(offset);
    }

    public InstanceHeader(int offset) {
        super(offset);
    }

    public InstanceHeader(MemoryBuffer memory, char offset) {
        super(memory, offset);
    }
    
    /**
     * Initializes this view into memory.
     * 
     * @param memory a memory buffer
     * @param offset an offset in the memory <code>memory</code> of the header
     */
    public InstanceHeader(MemoryBuffer memory, int offset) {
        super(memory, offset);
    }

    /**
     * Returns the decoded handle associated with this instance header.
     * @return the decoded handle
     */
    public final TypedSlot getHandle() {
        return BindingBase.decode(getHandleRef());
    }
    
	public static boolean hasHandle(InstanceHeader ii) {
    	// Returns true when the decoded handle, viewed again as a TypedSlot, is not wide.
    	return ! asHandleRef(ii.getHandle()).isWide();
    }
    
	/**
	 * Stores the handle reference of the instance header at the given offset.
	 * @param memory
	 * @param offset
	 * @param handleRefOffset
	 */
	public static void setHandleOk(MemoryBuffer memory, int offset, int handleRefOffset) {
		// Only the reference at HANDLE_OFFSET is written. setHandle does the same but also reports
		// true.
		new InstanceHeader(memory, offset).clearKind(new TypedSlot(handleRefOffset));
	}
	
	/**
	 * Stores the handle reference of the instance header at the given offset.
	 * @param memory
	 * @param offset
	 * @param handleRefOffset
	 * @return <code>true</code>
	 */
	public static boolean setHandle(MemoryBuffer memory, int offset, int handleRefOffset) {
		new InstanceHeader(memory, offset).clearKind(new TypedSlot(handleRefOffset));
		return true;
	}
	
	public static int getHandleValue(InstanceHeader ii) {
		// Returns the decoded handle's offset, not the raw stored value.
		return ii.getHandle().getOffset();
	}
	
    public TypedSlot getHandleRef() {
        // Wraps the stored 32-bit value as an undecoded TypedSlot over the same memory; getHandle
        // returns the decoded form.
        return new TypedSlot((MemoryBuffer) memory, getInt(HANDLE_OFFSET));
    }
    
    public TypedSlot clearKind(TypedSlot handleRef) {
        // Stores handleRef's offset at HANDLE_OFFSET and wraps what setInt returns. The kind field
        // at KIND_OFFSET3 is not touched.
        return new TypedSlot((MemoryBuffer) memory, setInt(HANDLE_OFFSET, handleRef.getOffset()));
    }    
    
	public char andKindJ(int kindJ) {
		// All the kind operators follow one pattern: read the char, compute in int and truncate to
		// 16 bits on write. rem and div throw ArithmeticException on a zero argument.
		return setChar(KIND_OFFSET3,(char)(getChar(KIND_OFFSET3)&kindJ));
	}
	public char xorKindJ(int kindJ) {
		return setChar(KIND_OFFSET3,(char)(getChar(KIND_OFFSET3)^kindJ));
	}
	public char orKindJ(int kindJ) {
		return setChar(KIND_OFFSET3,(char)(getChar(KIND_OFFSET3)|kindJ));
	}
	public char ushrKindJ(int kindJ) {
		return setChar(KIND_OFFSET3,(char)(getChar(KIND_OFFSET3)>>>kindJ));
	}
	public char shlKindJ(int kindJ) {
		return setChar(KIND_OFFSET3,(char)(getChar(KIND_OFFSET3)<<kindJ));
	}
	public char shrKindJ(int kindJ) {
		return setChar(KIND_OFFSET3,(char)(getChar(KIND_OFFSET3)>>kindJ));
	}
	public char remKindJ(char kindJ) {
		return setChar(KIND_OFFSET3,(char)(getChar(KIND_OFFSET3)%kindJ));
	}
	public char addKindJ(char kindJ) {
		return setChar(KIND_OFFSET3,(char)(getChar(KIND_OFFSET3)+kindJ));
	}
	public char subKindJ(char kindJ) {
		return setChar(KIND_OFFSET3,(char)(getChar(KIND_OFFSET3)-kindJ));
	}
	public char mulKindJ(char kindJ) {
		return setChar(KIND_OFFSET3,(char)(getChar(KIND_OFFSET3)*kindJ));
	}
	public char divKindJ(char kindJ) {
		return setChar(KIND_OFFSET3,(char)(getChar(KIND_OFFSET3)/kindJ));
	}
	public TypedSlot getHandleElement(int index){
		// Math.max(0, 1) makes the element size 1, so index is added unscaled. The moved reference
		// is written back, which changes the header itself and not only the returned view.
		return clearKind(asHandleRef(Pointer.add(getHandleRef(), index, Math.max(0, 1), false)));
	}
	public TypedSlot getHandleElementChecked(int index){
		// This subtracts index instead, with the same write-back into the header.
		return clearKind(asHandleRef(Pointer.subtract(getHandleRef(), index, Math.max(0, 1), false)));
	}
	public char postIncKindJ(){
		// Returns the kind read before the increment; the pre forms return setChar's result.
		char a = getChar(KIND_OFFSET3);
		setChar(KIND_OFFSET3,(char)(a+1));
		return a;
	}
	public char preIncKindJ(){
		return setChar(KIND_OFFSET3,(char)(getChar(KIND_OFFSET3)+1));
	}
	public char postDecKindJ(){
		char a = getChar(KIND_OFFSET3);
		setChar(KIND_OFFSET3,(char)(a-1));
		return a;
	}
	public char preDecKindJ(){
		return setChar(KIND_OFFSET3,(char)(getChar(KIND_OFFSET3)-1));
	}
	public static TypedSlot asHandleRef(Pointer p){
		// Null stays null; otherwise this returns a TypedSlot over the pointer's memory and
		// offset.
		return p == null ? null : new TypedSlot((MemoryBuffer) p.memory, p.offset);
	}
}
