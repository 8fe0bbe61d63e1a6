package com.fenreren.util;

import LANVETO.lang.annotation.Nullable;

/**
 * A map with int keys and Object values.
 * This map doesn't support removing entries.
 */
public class IntObjectMap {
	/**
	 * keys and values are append-only arrays; buckets hold indices into them, not the keys or
	 * values themselves.
	 */
	int[] keys;
	Object[] values;
	
	/**
	 * Index of the last used slot; -1 means empty.
	 */
	int keyTop=-1, valueTop=-1;
	/**
	 * In each bucket, slot 0 is the next free slot (1 when empty), followed by pairs (index in
	 * keys, index in values). Bucket lengths stay odd, so a bucket is full exactly when slot 0
	 * equals its length.
	 */
	int[][] buckets;
	
	static final int BUCKET_SIZE=21; // initial capacity of bucket arrays
	static final int INITIAL_CAPACITY = 500; // initial capacity of the key array

	/**
	 * Default constructor, with initial capacity of 500 keys. 
	 */
	public IntObjectMap(){
		this(INITIAL_CAPACITY);
	}

	/**
	 * Create an int-Object map optimized for the given initial capacity. 
	 * @param capacity initial capacity (the capacity is extended if needed)
	 */
	public IntObjectMap(int capacity){
		// E.g. capacity 500 gives 500/21+1 = 24 buckets.
		this(capacity, capacity/BUCKET_SIZE+1);
	}
	
	/**
	 * Create an int-Object map optimized for the given initial capacity and with the given number of hash buckets.
	 * @param capacity initial capacity (the capacity is extended if needed)
	 * @param nbBuckets number of hashed buckets
	 */
	public IntObjectMap(int capacity, int nbBuckets){
		keys = new int[capacity];
		values = new Object[capacity];
		buckets = new int[nbBuckets][];
		for (int i=nbBuckets;--i>=0;){
			buckets[i] = new int[BUCKET_SIZE];
			buckets[i][0] = 1; 
		}
		//no keys in buckets
	}
	
	/**
	 * Copy constructor.
	 * @param aMap map to be copied
	 */
	public IntObjectMap(IntObjectMap aMap){
		keys = new int[aMap.keys.length];
		// Copies only the used prefix but keeps the capacity. Value references are shared; buckets
		// are copied deeply since put writes into them.
		System.arraycopy(aMap.keys, 0, keys, 0, (keyTop=aMap.keyTop)+1);
		values = new Object[aMap.values.length];
		System.arraycopy(aMap.values, 0, values, 0, (valueTop=aMap.valueTop)+1);
		buckets = new int[aMap.buckets.length][];
		int i=buckets.length;
		while (--i>=0){
			int[] buck = aMap.buckets[i];
			buckets[i] = new int[buck.length];
			System.arraycopy(buck, 0, buckets[i], 0, buck.length);
		}
	}
	
	/**
	 * Get the index of the bucket array associated to the given key.
	 * @param key the key
	 * @return int the bucket index
	 */
	public int bucketIndex(int key){
		// Clearing the sign bit keeps the index non-negative; % of a negative key would be
		// negative. Key -1 with 24 buckets gives 7.
		return (key&0x7fffffff)%buckets.length;
	}
	
	/**
	 * Get the Object associated to the given key.
	 * @param key the key
	 * @return Object the object associated to the key (null if the key was not found)
	 */
	public @Nullable Object get(int key){
		int index = bucketIndex(key); //get the index of the bucket associated to the key
		int[] bucket = buckets[index]; //get this bucket
		int i=bucket[0];
		// Walks pairs from the top down, two steps per pass; with slot 0 at 5 it checks slots 3
		// then 1.
		while(--i>=1){
			if (key==keys[bucket[--i]])
				return values[bucket[i+1]];
		}		
		// Also null when the key maps to a null value.
		return null;
	}

	/**
	 * Set the value associated to the given key. If the key has already a value associated it is overriden.
	 * @param key the key
	 * @param obj the value
	 */
	public void put(int key, Object obj)
	{
		int indBucket = bucketIndex(key);
		int[] bucket = buckets[indBucket]; // get this bucket
		int i = bucket[0]; // first free bucket index
		int top=i; // will be needed as size of the new bucket
		while (--i>=1){ // test if the new key was already present
			if (key==keys[bucket[--i]]){ // found: replace previous value
				// The new value overwrites the older entry in values.
				values[bucket[i+1]]=obj;
				return;
			}
		}
		// end of bucket reached and not found: add it
		if (top==bucket.length){// bucket overflow: extend it
			// rehash may double the buckets several times; the retry then finds room or rehashes
			// again.
			rehash(); // rehash the collection
			this.put(key, obj); // and put object again
			return;
		}
		//else, add key in bucket
		//1.insert key
		try {
			keys[++keyTop] = key; // insert key
		}
		catch (ArrayIndexOutOfBoundsException aioob){
			int[] tmp = keys;
			// keyTop has already been incremented to the old length, so this doubles it, e.g. 500
			// to 1000.
			keys = new int[keyTop*2];
			System.arraycopy(tmp, 0, keys, 0, keyTop);
			keys[keyTop] = key; // insert key
		}
		//2.update bucket content
		bucket[top] = keyTop; // update bucket
		bucket[top+1] = addValue(obj); // index of object in values
		bucket[0]=top+2; // set new bucket top
	}
	
	/**
	 * Get the array of values.
	 * @return a copy of the stored values
	 */
	public Object[] values() { 
		Object[] ret = new Object[valueTop+1]; 
		System.arraycopy(values, 0, ret, 0, ret.length);
		return ret; 
	}
	
	/**
	 * Get the array of keys.
	 * @return a copy of the stored keys
	 */
	public int[] keys() { 
		int[] ret = new int[keyTop+1];
		System.arraycopy(keys, 0, ret, 0, ret.length);
		return ret; 
	}

	/**
	 * Internal addition of a new value.
	 * @param obj
	 * @return the index of the added value in values
	 */
	private int addValue(Object obj){
		try{
			values[++valueTop] = obj;
		}
		catch(ArrayIndexOutOfBoundsException aioob){ // reached values length: double the size and prepare a new array
			// Same doubling as for keys: valueTop equals the old length here.
			int sumSize = valueTop*2;
			Object[] tmp = values;
			values = new Object[sumSize];
			System.arraycopy(tmp, 0, values, 0, valueTop);
			values[valueTop] = obj;
		}
		return valueTop;
	}
	
	/**
	 * Double the number of buckets and redistribute the keys; this method is called if a bucket is full.
	 */
	public void rehash(){
		boolean restart; // set when a bucket had to be extended: the collection is then rehashed again
		do {
			restart=false;
			Object[] oldObjList = values; // old values 
			// Values are rebuilt from the buckets, so only entries still referenced survive,
			// renumbered in bucket walk order. Key indices are kept.
			values = new Object[keys.length]; // values array has the same capacity than the keys array
			valueTop=-1;
			int[][] oldBuckets = buckets; // old buckets
			int i = buckets.length*2;
			buckets = new int[i][]; // two times more buckets than before
			while (--i>=0){
				buckets[i]=new int[BUCKET_SIZE];
				buckets[i][0]=1; 
			}
			int ik;
			for (i = oldBuckets.length;--i>=0;){
				int[] bucket = oldBuckets[i]; // get old bucket
				int k = bucket[0]; // index of top element
				while (--k>=1){
					int ikey = bucket[--k];
					int indBucket = bucketIndex(keys[ikey]);
					int[] newBucket;
					// A full target bucket grows by one pair and forces another full pass with
					// twice as many buckets.
					if (((ik=(newBucket = buckets[indBucket])[0])==newBucket.length)){ // if bucket is full; extend it
						restart=true;
						int[] tmp = newBucket;
						newBucket = new int[ik+2];// one more entry
						buckets[indBucket] = newBucket; // replace the bucket
						System.arraycopy(tmp, 0, newBucket, 0, ik);
					}
					//add the key
					newBucket[ik] = ikey; // insert key
					newBucket[ik+1] = addValue(oldObjList[bucket[k+1]]);  // insert index
					newBucket[0]+=2;
				}
			}
		} while (restart);
	}

	
    /**
     * Get a String representation of the map (for debugging mostly).
     */
	public String toString(){
		//        local vars
		int[][] buckets = this.buckets;
		int[] keys = this.keys;
		Object[] values = this.values;
		StringBuffer buf = new StringBuffer();
		//        print values for all keys
		buf.append("{ ");
		for (int i = buckets.length; --i >= 0;){
			int[] bucket = buckets[i];
			for (int k = bucket[0]; --k > 0;){
				if (bucket[k] >= 0)
					buf.append(keys[bucket[--k]]).append('=').append(values[bucket[k+1]]==null?"null":values[bucket[k+1]].toString()).append(", ");
			}
		}
		buf.append('}');
        return buf.toString(); 
	}

    /**
     * Copy the values array to the given array.
     * @param array array of objects
     */
    public void copyValues(Object[] array){
    	copyValues(array, 0);
    }
    
    /**
     * Copy the values array to the given array.
     * @param array array of objects
     * @param offset offset to copy in the array
     */
    public void copyValues(Object[] array, int offset){
    	// array needs size() free slots from offset.
    	System.arraycopy(values, 0, array, offset, valueTop+1);
    }
    
    /**
     * Get the number of elements in the collection
     */
    public int size(){
    	return valueTop+1;
    }
}
