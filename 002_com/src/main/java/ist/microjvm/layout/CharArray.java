/*
 * Views a lookup table in a MemoryBuffer: a 16-bit start key at offset 0, a 16-bit end key at
 * offset 2, then 4-byte entries from offset 4, one per key from start to end. Static helpers write
 * the bounds and entries. findEntry checks a key against both bounds, reads that key's entry and
 * decodes it through BindingBase into an ArrayObject. The remaining instance methods apply Java's
 * compound and increment operators to either bound in place.
 */
package ist.microjvm.layout;

import LANVETO.core.Address;
import LANVETO.core.MemoryBuffer;
import LANVETO.core.Pointer;
import LANVETO.types.PointerValue;
import ist.microjvm.binding.BindingBase;

public class CharArray extends Address {
    public final static int START_OFFSET = 0;
    public final static int END_OFFSET = 2;
    /**
     * Entries begin right after the two 2-byte bounds, so entry i sits at DATA_OFFSET + 4 * i from
     * the table base.
     */
    public final static int DATA_OFFSET = 4;

    public CharArray(char offset) {
        super(offset);
    }

    public CharArray(int offset) {
        super(offset);
    }
    
    public CharArray(MemoryBuffer memory, char offset) {
        super(memory, offset);   
    }
    
    public CharArray(MemoryBuffer memory, int offset) {
        super(memory, offset);   
    }
    
    /**
     * Looks up the entry for a key within the [start, end] range; the entries
     * follow the start and end indices.
     */
    public static ArrayObject findEntry(CharArray array, int key) {
    	// Both bounds are inclusive and end is read only inside the condition, so start 10 and end
    	// 12 accept keys 10, 11 and 12.
    	char start = array.getChar(START_OFFSET); 
    	
        if (key >= start && key <= array.getChar(END_OFFSET)) {  
            // Pointer.element is applied twice with a 4-byte stride: first index 1 past the table
            // base, then key - start. The 32-bit value found there is taken as a pointer. For
            // start 10 and key 11 the second step is one element.
            Pointer p2 = toPointer(toInteger32(Pointer.element(toInteger32(toInteger32(toPointer(
                    toCharArray(Pointer.element(array, 1, Math.max(4, 1)))))), key - start,
                    Math.max(4, 1))).asPointer());
            // The slot's value passes through BindingBase.decode before it is viewed as an
            // ArrayObject.
            return toArrayObject(BindingBase.decode(p2));
        }
        // Keys outside [start, end] give null rather than an exception, so callers must check the
        // result.
        return null;
    }
    
    public static int entryOffset(int index) {
        // The result is relative to the table base: index 0 gives 4 and index 3 gives 16.
        return DATA_OFFSET + index * 4;
    }

    /**
     * Set the start index
     * @param memory
     * @param offset
     * @param start
     * @return <code>true</code> if the value fits in a char
     */
    public static boolean setStart(MemoryBuffer memory, int offset, int start) {
        // The bound is written even when it does not fit. For example, 70000 is stored as 4464
        // (70000 - 65536) and the method returns false.
        new CharArray(memory, offset).setChar(START_OFFSET, (char) start);
        // no overflow
        return ((char)start == start);
    }
    
    /**
     * Set the end index
     * @param memory
     * @param offset
     * @param end
     * @return <code>true</code> if the value fits in a char
     */
    public static boolean setEnd(MemoryBuffer memory, int offset, int end) {
        // This follows the same truncation rule as setStart: -1 is stored as 65535 and reported as
        // not fitting.
        new CharArray(memory, offset).setChar(END_OFFSET, (char) end);
        // no overflow
        return ((char)end == end);
    }
    
    /**
     * Set the address at a given index
     * @param memory
     * @param offset
     * @param key
     * @param address
     * @return <code>true</code>
     */
    public static boolean setEntryAt(MemoryBuffer memory, int offset, int key, int address) {
        // Indexes from DATA_OFFSET by key - start, the same slot findEntry reads.
        int eOffset = entryAddress(offset, key - getStart(new CharArray(memory, offset)));
        // A raw 32-bit value is written with no check of key against end, so callers keep key
        // within [start, end].
        memory.writeInt(eOffset, address);
        return true;
    }
    
    public static int entryAddress(int offset, int key) {
        // This gives an absolute address: a table at 100 and key 3 give 100 + 4 + 12 = 116.
        // setEntryAt passes key - start here, not the key itself.
        return offset + DATA_OFFSET + key * 4;
    }
    
    public static int getStart(CharArray array) {
        // The value is widened from char, so the result is always in 0..65535.
        return array.getChar(START_OFFSET);
    }
    
    public static int getEnd(CharArray array) {
        return array.getChar(END_OFFSET);
    }

	public char andStart(int start) {
		// Each compound method reads one bound, applies the operator in int arithmetic, truncates
		// to 16 bits on write and returns whatever setChar returns.
		return setChar(START_OFFSET,(char)(getChar(START_OFFSET)&start));
	}
	public char xorStart(int start) {
		return setChar(START_OFFSET,(char)(getChar(START_OFFSET)^start));
	}
	public char orStart(int start) {
		return setChar(START_OFFSET,(char)(getChar(START_OFFSET)|start));
	}

	public char ushrStart(int start) {
		// getChar yields a non-negative value, so ushr and shr behave the same on these bounds.
		// Java masks the int shift distance to its low five bits.
		return setChar(START_OFFSET,(char)(getChar(START_OFFSET)>>>start));
	}
	public char shlStart(int start) {
		// Bits shifted past bit 15 are lost on write: 0x8000 shifted by 1 stores 0.
		return setChar(START_OFFSET,(char)(getChar(START_OFFSET)<<start));
	}
	public char shrStart(int start) {
		return setChar(START_OFFSET,(char)(getChar(START_OFFSET)>>start));
	}


	public char remStart(char start) {

		// A zero divisor throws ArithmeticException before anything is written, which leaves the
		// bound unchanged.
		return setChar(START_OFFSET,(char)(getChar(START_OFFSET)%start));
	}
	public char addStart(char start) {
		// Addition wraps modulo 65536: 65535 + 1 stores 0.
		return setChar(START_OFFSET,(char)(getChar(START_OFFSET)+start));
	}
	public char subStart(char start) {
		// Subtraction below zero wraps: 0 - 1 stores 65535.
		return setChar(START_OFFSET,(char)(getChar(START_OFFSET)-start));
	}
	public char mulStart(char start) {
		return setChar(START_OFFSET,(char)(getChar(START_OFFSET)*start));
	}
	public char divStart(char start) {
		return setChar(START_OFFSET,(char)(getChar(START_OFFSET)/start));
	}
	public char andEnd(int end) {
		// The End variants mirror the Start ones on the char at END_OFFSET, with the same
		// truncation, wrap-around and divide-by-zero behaviour.
		return setChar(END_OFFSET,(char)(getChar(END_OFFSET)&end));
	}
	public char xorEnd(int end) {
		return setChar(END_OFFSET,(char)(getChar(END_OFFSET)^end));
	}
	public char orEnd(int end) {
		return setChar(END_OFFSET,(char)(getChar(END_OFFSET)|end));
	}

	public char ushrEnd(int end) {
		return setChar(END_OFFSET,(char)(getChar(END_OFFSET)>>>end));
	}
	public char shlEnd(int end) {
		return setChar(END_OFFSET,(char)(getChar(END_OFFSET)<<end));
	}
	public char shrEnd(int end) {
		return setChar(END_OFFSET,(char)(getChar(END_OFFSET)>>end));
	}
	public char remEnd(char end) {
		return setChar(END_OFFSET,(char)(getChar(END_OFFSET)%end));
	}
	public char addEnd(char end) {
		return setChar(END_OFFSET,(char)(getChar(END_OFFSET)+end));
	}
	public char subEnd(char end) {
		return setChar(END_OFFSET,(char)(getChar(END_OFFSET)-end));
	}
	public char mulEnd(char end) {
		return setChar(END_OFFSET,(char)(getChar(END_OFFSET)*end));
	}
	public char divEnd(char end) {
		return setChar(END_OFFSET,(char)(getChar(END_OFFSET)/end));
	}

	public char postIncrementStart(){
		// The post forms return the value read before the write, while the pre forms return
		// setChar's result.
		char a = getChar(START_OFFSET);
		setChar(START_OFFSET,(char)(a+1));
		return a;
	}
	public char preIncrementStart(){

		return setChar(START_OFFSET,(char)(getChar(START_OFFSET)+1));
	}
	public char postDecrementStart(){
		char a = getChar(START_OFFSET);
		setChar(START_OFFSET,(char)(a-1));
		return a;
	}
	public char preDecrementStart(){
		return setChar(START_OFFSET,(char)(getChar(START_OFFSET)-1));
	}

	public char postIncrementEnd(){
		char a = getChar(END_OFFSET);
		setChar(END_OFFSET,(char)(a+1));
		return a;
	}
	public char preIncrementEnd(){
		return setChar(END_OFFSET,(char)(getChar(END_OFFSET)+1));
	}
	public char postDecrementEnd(){
		char a = getChar(END_OFFSET);
		setChar(END_OFFSET,(char)(a-1));
		return a;
	}
	public char preDecrementEnd(){
		return setChar(END_OFFSET,(char)(getChar(END_OFFSET)-1));
	}

	/**
	 * Each converter passes null through. Otherwise it builds a new view over the same memory and
	 * offset, reading the bytes there as another type.
	 */
	public static PointerValue toInteger32(Pointer p) {
		return p == null ? null : new PointerValue((MemoryBuffer) p.memory, p.offset);
	}

	public static Pointer toPointer(Pointer p) {
		return p == null ? null : new Pointer((MemoryBuffer) p.memory, p.offset);
	}

	public static CharArray toCharArray(Pointer p) {
		return p == null ? null : new CharArray((MemoryBuffer) p.memory, p.offset);
	}

	public static ArrayObject toArrayObject(Pointer p) {
		return p == null ? null : new ArrayObject((MemoryBuffer) p.memory, p.offset);
	}
}
