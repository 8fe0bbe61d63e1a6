/*
 * Growable object array in which top is the index of the last element (-1 when empty), so the size
 * is top+1; append enlarges the backing array when a store overflows, and lookups scan from the
 * end comparing by reference.
 */
package com.fenreren.util;

public class ObjectList {

	public Object[] elements;
	public int top;
	
	public ObjectList() {
		this(10);
	}
	public ObjectList(int initialSize) {
		this.elements = new Object[initialSize];
		this.top=-1;
		
	}
	public void clear() {
		this.top=-1;
	}
	public int append(Object o) {
		// The index is bumped before the store, so on overflow top already equals the old length:
		// with 10 slots, top becomes 10, the array doubles to 20, ten items are copied and o lands
		// at index 10.
		try {
			elements[++top]=o;
		} 
		catch (ArrayIndexOutOfBoundsException e) {
			Object[] current=elements;
			elements=new Object[2*top];
			System.arraycopy(current, 0, elements, 0, top);
			elements[top]=o;
		}
	
		return top;
	}
	public int appendAll(Object[] appendedElements) {
		for (Object o:appendedElements) {
			this.append(o);
		}
		return top;
	}
	public int addAllUnique(Object[] appendedElements) {
		for (Object o:appendedElements) {
			this.indexOrAdd(o);
		}
		return top;
	}
	public int addAllFrom(ObjectList otherOl) {
		Object[]  appendedElements=otherOl.elements;
		int top2=otherOl.size();
		for (int i=-1;++i<top2;) {
			this.append(appendedElements[i]);
		}
		return top;
	}
	/**
	 * Matching uses ==, not equals, so an equal but distinct object is appended again; returns the
	 * existing or new index.
	 */
	public int indexOrAdd(Object o) {
		for (int i=top+1;--i>=0;) {
			if (elements[i]==o) {
				return i;
			}
		}
		// not found
		return append(o);
	}
	public int size() {
		return top+1;
	}
	public void copyRange(int i, Object[] farray, int curIndex, int i2) {
		System.arraycopy(this.elements,i, farray, curIndex, i2);
	}
	public void copyInto(Object[] localform, int i) {
		Object[] origin = this.elements;
		int length = top+1;
		System.arraycopy(origin, 0, localform, i, length);
	}
	public void toArray(Object[] localform) {
		copyInto(localform,0);
	}
	/**
	 * Only top moves; slots past the new size keep their references.
	 */
	public void setSize(int i) {
		this.top=i-1;
	}
	public boolean contains(Object item) {
		return indexOf(item)!=-1?true:false;
	}
	public int indexOf(Object item) {
		Object[] map = this.elements;
		for (int index=top+1;--index>=0;) {
			if (map[index]==item) {
				return index;
			}
		}
		return -1;
	}
	
}
