package com.fenreren.util;

/**
 * A map with [][] char keys and int values.
 * This map doesn't support removing entries.
 */
public class CharMatrixMap {
	/**
	 * Each key is an array of char rows; values live directly in the bucket slot after the key
	 * index.
	 */
	char[][][] keys;
	int keyTop=-1;
	/**
	 * Slot 0 of each bucket is the next free slot, then (index in keys, value) pairs.
	 */
	int[][] buckets;
	
	final static int BUCKET_SIZE=21; // initial capacity of bucket arrays
	final static int INITIAL_CAPACITY = 500; // initial capacity of the key array

	/**
	 * Default constructor, with initial capacity of 500 keys. 
	 */
	public CharMatrixMap(){
		this(INITIAL_CAPACITY, 24);
	}
	
	/**
	 * Create a map optimized for the given initial capacity and with the given number of hash buckets.
	 * @param capacity initial capacity (the capacity is extended if needed)
	 * @param nbBuckets number of hashed buckets
	 */
	public CharMatrixMap(int capacity, int nbBuckets){
		keys = new char[capacity][][];
		buckets = new int[nbBuckets][];
		for (int i=nbBuckets;--i>=0;){
			buckets[i] = new int[BUCKET_SIZE];
			buckets[i][0] = 1; 
		}
		//no keys in buckets
	}
	
	/**
	 * Add a key to the key list.
	 * @param ckey the key (must not be modified after)
	 */
	public void addKey(char[][] ckey){
		try {
			keys[++keyTop] = ckey; // insert key
		}
		catch (ArrayIndexOutOfBoundsException aioob){
			char[][][] tmp = keys;
			// keyTop already equals the old length here, so the capacity doubles. A key added only
			// through addKey gets no bucket entry.
			keys = new char[keyTop*2][][];
			System.arraycopy(tmp, 0, keys, 0, keyTop);
			keys[keyTop] = ckey; // insert key
		}
	}
	
	/**
	 * Get the value associated to the given key.
	 * @param ckey the key (modifications will lead to strange behaviors)
	 * @return int the value associated to the given key (0 if the key was not found)
     */
	public int get(char[][] ckey){
		int hash=0, ind;
		ind=ckey.length;
		// Array hashCode is identity-based, so the hash depends on the row array objects, not
		// their contents; equal rows in distinct arrays usually hash to another bucket.
		while(--ind>=0)
			hash+=ckey[ind].hashCode();
		
		ind = (hash&0x7fffffff)%buckets.length;
		int[] bucket = buckets[ind]; //get associated bucket
		
		// check if bucket is null
		if (bucket==null)
			return 0;
		
		ind=bucket[0];
		while(--ind>=1){
			if (CharMatrix.sameRows(keys[bucket[--ind]], ckey))
				return bucket[ind+1];
		}
		// 0 also stands for a stored value of 0.
		return 0;
	}
	
	/**
	 * Get the value associated to the given key with an extra key component.
	 * @param ckey the key
	 * @param ckey2 the extra component to be added to ckey
	 * @return int the value associated to the given key (0 if the key was not found)
     */
	public int get(char[][] ckey, char[] ckey2){
		int hash=0, ind;
		ind=ckey.length;
		while(--ind>=0)
			hash+=ckey[ind].hashCode();
		
		// Adding ckey2's hash gives the same sum as the merged key of dim+1 rows stored by put, so
		// after rehash, which hashes stored keys, the entry is still in the bucket this lookup
		// picks.
		ind = ((hash+ckey2.hashCode())&0x7fffffff)%buckets.length;
		int[] bucket = buckets[ind]; //get associated bucket
		
		// check if bucket is null
		if (bucket==null)
			return 0;
		
		ind=bucket[0];
		while(--ind>=1){
			if (CharMatrix.endsWith(keys[bucket[--ind]], ckey, ckey2))
				return bucket[ind+1];
		}
		return 0;
	}
	
	/**
	 * Add a value associated to the given key with an extra key component.
	 * @param ckey the key
	 * @param ckey2 the extra component to be added to ckey
	 * @param value the value
	 */
	public void put(char[][] ckey, char[] ckey2, int value){
		int hash=0, ind;
		ind=ckey.length;
		int dim = ind;
		while(--ind>=0){
			hash+=ckey[ind].hashCode();
		}
		int indBucket = ((hash+ckey2.hashCode())&0x7fffffff)%buckets.length;
		
		int[] bucket = buckets[indBucket]; // get this bucket
		int i = bucket[0]; // first free bucket index
		int top=i; // will be needed as size of the new bucket
		while (--i>=1){ // test if the new key was already present
			if (CharMatrix.endsWith(keys[bucket[--i]], ckey, ckey2)){ // found: replace previous value
				bucket[i+1]=value;
				return;
			}
		}
		// end of bucket reached and not found: add it
		if (top==bucket.length){// bucket overflow: extend it
			rehash(); // rehash the collection
			this.put(ckey, ckey2, value); // and put object again
			return;
		}
		//else, add key in bucket:
		//1. add the new key
		char[][] mergedKey = new char[dim+1][];
		System.arraycopy(ckey, 0, mergedKey, 0, dim);
		mergedKey[dim]=ckey2;
		addKey(mergedKey);
		//2.update bucket content
		bucket[top] = keyTop; // update bucket
		bucket[top+1] = value;
		bucket[0]=top+2; // set new bucket top
	}
	
	/**
	 * Add a value associated to the given key.
	 * @param ckey the key (must not be modified after)
	 * @param value the value
	 */
	public void put(char[][] ckey, int value){
		int hash=0, ind;
		ind=ckey.length;
		while(--ind>=0){
			hash+=ckey[ind].hashCode();
		}
		int indBucket = (hash&0x7fffffff)%buckets.length;
		
		int[] bucket = buckets[indBucket]; // get this bucket
		int i = bucket[0]; // first free bucket index
		int top=i; // will be needed as size of the new bucket
		while (--i>=1){ // test if the new key was already present
			if (CharMatrix.sameRows(keys[bucket[--i]], ckey)){ // found: replace previous value
				bucket[i+1]=value;
				return;
			}
		}
		// end of bucket reached and not found: add it
		if (top==bucket.length){// bucket overflow: extend it
			rehash(); // rehash the collection
			this.put(ckey, value); // and put object again
			return;
		}
		//else, add key in bucket:
		//1. add the new key
		addKey(ckey);
		//2.update bucket content
		bucket[top] = keyTop; // update bucket
		bucket[top+1] = value;
		bucket[0]=top+2; // set new bucket top
	}
	
	/**
	 * Get the array of keys.
	 * @return a copy of the stored keys
	 */
	public char[][][] keys() { 
		char[][][] ret = new char[keyTop+1][][];
		System.arraycopy(keys, 0, ret, 0, ret.length);
		return ret; 
	}
	
	/**
	 * Double the number of buckets and redistribute the keys; this method is called if a bucket is full.
	 */
	public void rehash(){
		boolean restart; // stays false: buckets that fill up are extended in place during the pass
		do {
			restart=false;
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
					// The hash is recomputed from the stored key and matches the one used at put
					// only while its row slots are unchanged.
					char[][] key = keys[bucket[--k]]; //get key associated to ikey
					//compute hash
					int hash=0, ind = key.length;
					while(--ind>=0)
						hash += key[ind].hashCode();
					
					int indBucket = (hash&0x7fffffff)%buckets.length;
					int[] newBucket;
					// A target bucket that this pair would fill is doubled, so every bucket keeps
					// a free pair after the pass.
					if (((ik=(newBucket = buckets[indBucket])[0])+2>=newBucket.length)){ // if bucket would be full; extend it
						int[] tmp = newBucket;
						newBucket = new int[tmp.length*2];// twice the capacity
						buckets[indBucket] = newBucket; // replace the bucket
						System.arraycopy(tmp, 0, newBucket, 0, ik);
					}
					//add the key
					newBucket[ik] = bucket[k]; // insert key
					newBucket[ik+1] = bucket[k+1];  // insert value
					newBucket[0]+=2;
				}
			}
		} while (restart);
	}

}
