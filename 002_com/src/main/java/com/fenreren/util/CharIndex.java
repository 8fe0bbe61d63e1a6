package com.fenreren.util;

import LANVETO.lang.annotation.Nullable;

/**
 * index keys on their last char row
 */
public class CharIndex extends CharMatrixMap {
	public CharIndex() {
		super();
	}
	public CharIndex(int formCache, int initialSize) {
		super(formCache, initialSize);
	}
	/**
	 * After the base class stores the key, keyTop is added to the list of keys sharing its last
	 * row.
	 */
	@Override
	public void addKey(char[][] key) {
		super.addKey(key);
		// add key to its last char row index
		char[] suffix=key[key.length-1];
		int ol=0, foundValue=index.get(suffix);
		// 0 from index means no list yet for this suffix.
		if (foundValue!=0) {
			// table exist, add current key to index
			int[] ois=indexLists[foundValue];
			ol=ois.length;
			int[] initial=ois;
			// Lists grow by exactly one slot per added key.
			int[] formData=new int[ol+1];
			System.arraycopy(initial, 0, formData,0,ol);
			formData[ol]=keyTop;
			indexLists[foundValue]=formData;
		}
		else {
			try {
				// index new table
				indexLists[++lastListIndex]=new int[] {keyTop};
			}
			catch (ArrayIndexOutOfBoundsException e) {
				int[][] origin = indexLists;
				// lastListIndex is already raised, so the new list goes in that slot after growing
				// by 250.
				indexLists=new int[250+lastListIndex][];
				System.arraycopy(origin,0,indexLists,0,lastListIndex);
				indexLists[lastListIndex]=new int[] {keyTop};
			}//create a new list
			index.put(suffix, lastListIndex);
		}
	}
	
	/**
	 * Null when no key ends with row s, else the keys sharing it in the order added.
	 */
	@Nullable
	public char[][][] findLists(char[] s) {
		// idenfity list index first
		int li = index.get(s);
		if (li==0) {
			return null;
		}
		int[] ois = indexLists[li];
		char[][][] formData=new char[ois.length][][];
		for (int i=ois.length;--i>=0;) {
			formData[i]=keys[ois[i]];
		}
		return formData;
	}
	CharArrayMap index = new CharArrayMap();
	int[][] indexLists=new int[250][];
	int lastListIndex=0 ;

	
	public char[][] keys2() {
		return index.copyKeys();
	}
	
}
