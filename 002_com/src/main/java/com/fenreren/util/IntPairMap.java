package com.fenreren.util;

/**
 * Int keys to int values where 0 means no mapping. Slot 0 of each bucket holds the next free
 * offset, starting at 1, then key/value pairs, so 21 slots hold 10 pairs.
 */
public class IntPairMap {
	
	private int[][] buckets;
	private int bucketCount;
	
	private static final int BUCKET_CAPACITY = 21;
	
	public IntPairMap() {
		this(50);
	}
	public IntPairMap(int initialSize) {
		buckets=new int[initialSize][];
		bucketCount=buckets.length;
		for (int i=initialSize;--i>=0;) {
			buckets[i]= new int[BUCKET_CAPACITY];
			buckets[i][0]=1;
		}
	}
	public int get(int index) {
		{
			// Masking the sign bit keeps the bucket index non-negative for negative keys.
			int hash= (index & 0x7fffffff) % bucketCount;
			int[] bucket=buckets[hash];
			int hop=bucket[0];
			/* key, value pairs after the next free offset */
			for (;(--hop)>=1;) {
				hop--;
				if (bucket[hop]==index) {
					return bucket[hop+1];
				}
			}
			return 0;
		}
	}
	public void put(int key, int value) {
		// A 0 value is never stored and leaves any existing mapping unchanged.
		if (value==0) {
			return;
		}
		int targetBucketId= (key & 0x7fffffff) % bucketCount;
		int[] bucket = buckets[targetBucketId];
		int offset= bucket[0];
		
		for (int i=offset;--i>=1;) {
			i--;
			if (bucket[i]==key) {
				bucket[i+1]=value;
				return;
			}
		}// end bucket iteration
		// not found -> add, if no more place, re-hash
		if (offset==BUCKET_CAPACITY) {
			// re-hash &insert from begin
			rehash();
			// The retry hashes into the doubled table.
			put(key,value);
			return;
		}
		else {
			// store key, value
			bucket[offset]=key;
			bucket[offset+1]=value;
			bucket[0]+=2;
		}
	}
	// bucket layout : (next free offset), (key,value), (key,value)
	public void copyKeysTo(int[] keys) {
		// Stops quietly once keys is full; order follows the buckets, not insertion.
		int top=keys.length;
		int gTop=-1;
		int topI=buckets.length;
		for (;--topI>=0;) {
			int[] array=buckets[topI];
			for (int l=array[0];--l>=1; /*return first odd item*/) {
				if (++gTop==top) {
					return;
				}
				keys[gTop]=array[--l];
			}
		}
	}
	
	/**
	 * Same bucket order as values(), so keys()[i] maps to values()[i].
	 */
	public int[] keys() {
		int[] fixedSize=new int [100];
		int count=0;
		{
			int topI=buckets.length;
			for (;--topI>=0;) {
				int[] array=buckets[topI];
				for (int l=array[0];--l>=1; /*return first odd item*/) {
					if (fixedSize.length==count) {
						int[] initial=fixedSize;
						fixedSize=new int [2*fixedSize.length];
						System.arraycopy(initial,0,fixedSize,0,count);
					}
					fixedSize[count++]=array[--l];
				}
			}
		}// end for creation.
		int[] keys=new int [count];
		System.arraycopy(fixedSize,0,keys,0,count);
		return keys;
	}
	public int size() {
		int count=0;
		{
			int topI=buckets.length;
			for (;--topI>=0;) {
				int[] array=buckets[topI];
				// remove hop info count
				int hopCount = (array[0]-1);
				// 2 int per mapping, key,value
				count+=hopCount/2;
			}
		}// end for creation.
		return count;
	}	
	/**
	 * Doubles the bucket count and spreads the pairs again. A bucket that overflows grows by one
	 * pair and the whole pass reruns on a doubled table, until one pass fits every bucket.
	 */
	public void rehash() {
		while (true) {
		boolean retry=false;
			int[][] newTable = new int[buckets.length*2][];
			{
				int[] subset;
				int[] subsetLine;
				int ms=newTable.length;
				{
					bucketCount=ms;
					// reset value
					for (int i=ms;--i>=0;) {
						subset=newTable[i]=new int[BUCKET_CAPACITY];
						subset[0]=1;
					}
					for (int i=buckets.length;--i>=0;) {
						subsetLine=buckets[i];
						// move to first index
						int limit=subsetLine[0];
						for (;--limit>=1;) {
							limit--;
							int v1= subsetLine[limit];
							// write them with new values and hash
							int targetBucketId = (v1 & 0x7fffffff) % bucketCount;
							// retrieve current bucket and index value
							subset=newTable[targetBucketId];
							int targetOffset = subset[0];
							if (targetOffset==subset.length) {
								retry=true;
								// increase size
								int[] subset2=new int[targetOffset+2];
								System.arraycopy(subset,0,subset2,0,targetOffset);
								// replace target bucket
								newTable[targetBucketId]=subset2;
								subset=subset2;
							}
							subset[targetOffset]=v1;
							subset[targetOffset+1]=subsetLine[limit+1];
							// increase table length value
							subset[0]+=2;
						}// end for each item
					}// end for each item
				}// end for each new buckets
			}
			buckets=newTable;
			if(!retry) {
				break;
			}
		}// end re hash generated a new map without grown buckets
	}// end function

	public int[] values() {
		int[] fixedSize=new int [100];
		int count=0;
		{
			int topI=buckets.length;
			for (;--topI>=0;) {
				int[] array=buckets[topI];
				for (int l=array[0];--l>=1;) {
					if (fixedSize.length==count) {
						int[] initial=fixedSize;
						fixedSize=new int [count+count];
						System.arraycopy(initial,0,fixedSize,0,count);
					}
					l--;
					fixedSize[count++]=array[l+1];
				}
			}
		}// end for creation.
		int[] keys=new int [count];
		System.arraycopy(fixedSize,0,keys,0,count);
		return keys;
	}
}
