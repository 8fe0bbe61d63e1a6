/*
 * Declares the hooks a compiler-side component supplies: emitting int objects and comparisons,
 * access checks on Cell values, and lookups of field arrays, object arrays, headers, sizes and
 * hashes. Each construction stores the new object in the static instance, so it holds whichever
 * was built last. start runs LinkNode's start and then onStart, while run does nothing.
 */
package ist.microjvm.binding;

import LANVETO.types.ByteValue;

import com.fenreren.exec.LinkNode;
import com.fenreren.exec.frame.Span;

import ist.microjvm.heap.Cell;
import ist.microjvm.heap.FieldArray;
import ist.microjvm.heap.ObjectArray;
import ist.microjvm.layout.ObjectHeader;
import ist.microjvm.layout.ReferenceSlot;
import ist.microjvm.refs.IntObject;
import ist.microjvm.refs.RefObject;
import ist.microjvm.refs.Slots;

public abstract class CompilerBase extends LinkNode {

	/*
	 * Fields
	 */
	
	public static CompilerBase instance;
	public static final int INDEX_NONE = 0;

	/**
	 * Constructor.
	 */
	protected CompilerBase() {
		super();
		
		// Overwritten on every construction, so a second subclass built later replaces the first.
		CompilerBase.instance = this;
	}

	public abstract IntObject emitIntObject(Span sp, ByteValue index, int counter, Slots slots, int offset, boolean logging);
	
	public abstract int emitCompare(Span sp, ByteValue leftIndex, ByteValue rightIndex, char idChar, Slots slots, int start, ReferenceSlot slot);
	
	public abstract RefObject toRefObject(ObjectHeader index);

	@Override
	public void start() {
		super.start();
		
		// onStart runs only after super.start has returned; an override of start that skips the
		// super call also skips onStart.
		this.onStart();
	}
	
	public abstract void onStart();

	/**
	 * Non-strict variant of {@link #acceptsCheck(Cell, boolean)}.
	 */
	public final boolean accepts(Cell value) {
		// This final method always asks for the non-strict check; callers that need strict
		// checking call acceptsCheck with true.
		return this.acceptsCheck(value, false);
	}
	
	public abstract boolean acceptsCheck(Cell value, boolean strict);
	
	public abstract boolean canAccess(Cell value);
	
	public abstract boolean canModify(Cell value);
	
	@Override
	public void run() {
		
	}

	public abstract int getSlotCount();

	public abstract FieldArray getFieldArray(int offset);

	public abstract FieldArray getFieldArrayAt(int index);

	public abstract int sizeOf(ObjectHeader object);

	public abstract int hashOf(ObjectHeader object);
	
	public abstract ObjectHeader headerAt(Cell value, int index);
	
	public abstract int getCount();

	public abstract ObjectArray elementAt(int index);
	
	public abstract ObjectArray objectAt(int index);

	public abstract boolean isValid(Cell value);
}
