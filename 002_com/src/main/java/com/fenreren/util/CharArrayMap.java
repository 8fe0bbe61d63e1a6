package com.fenreren.util;

/**
 * Utility class to map a char[] key to an int value.
 * 
 */
public class CharArrayMap {
    /**
     * Storage for the keys.
     */
    char[][] keys;
    /**
     * Index in the <code>keys</code> array of the last key.
     */
    int lastKey = -1;
    /**
     * Each int[i] is a sized int[] containing a list of key's indices (at odd indices)
     * and their corresponding values (at even indices).
     * buckets[i][0] is used to store the next free index in the list.
     */
    int[][] buckets;
    /**
     * Indicates the size of the int[] containing the keys' indices and their values.
     */
    static final int BUCKET_SIZE = 21;
    /**
     * Capacity of element in the <code>key</code> array.
     */
    static final int INITIAL_CAPACITY = 500;

    /**
     * Create an empty map of default capacity.
     */
    public CharArrayMap() {
        this(INITIAL_CAPACITY);
    }

    /**
     * Create an empty map of given capacity.
     * @param capacity the initial number of keys that this map can contain.
     */
    public CharArrayMap(int capacity) {
        // Sized for about ten pairs per bucket: 500 keys give 24 buckets.
        this(capacity, (capacity / BUCKET_SIZE) + 1);
    }

    /**
     * Create an empty map of given capacity and number of buckets.
     * @param capacity the initial number of keys that this map can contain.
     * @param nbuckets the number of buckets.
     */
    public CharArrayMap(int capacity, int nbuckets) {
        keys = new char[capacity][];

        buckets = new int[nbuckets][];
        for (int i = nbuckets; --i >= 0;) {
            buckets[i] = new int[BUCKET_SIZE];
            buckets[i][0] = 1;
        }
    }

    /**
     * Return the value in the map associated with the given key.
     * @param key the key whose associated value is returned.
     * @return the value associated with the given keyor zero if no value exist for that key.
     */
    public int get(char[] key) {
        int hash = (key.hashCode() & 0x7fffffff) % buckets.length;
        int[] entries = buckets[hash];

        if (entries == null) {
            return 0;
        }

        // Scans pairs from newest to oldest. entries[0] is always odd, so the first --i lands on a
        // value slot and the inner --i on its key slot. entries[0] == 1 means the bucket is empty.
        for (int i = entries[0]; --i > 0;) {
            // Keys match by identity, not content, so only the very array passed to put is found.
            if (key == keys[entries[--i]]) {
                return entries[i + 1];
            }
        }
        // An absent key and a key mapped to 0 both give 0.
        return 0;
    }

    /**
     * Associate the given key with the given value in the map.
     * If the key already exist in the map, <code>value</code> replaces the previous value.
     * @param key the key with which the specified value is to be associated.
     * @param value the value to be associated with the specified key.
     */
    public void put(char[] key, int value) {
        int hash = (key.hashCode() & 0x7fffffff) % buckets.length;

        int[] entries = buckets[hash];
        for (int i = entries[0]; --i > 0;) {
            if (key == keys[entries[--i]]) {
                entries[i + 1] = value;
                return;
            }
        }

        // Create a new entry
        int n = entries[0];
        // A bucket holds at most 10 pairs (slots 1..20). Once entries[0] reaches 21, the buckets
        // are doubled and the insert is retried.
        if (n == BUCKET_SIZE) {
            rehash();
            put(key, value);
            return;
        }

        try {
            keys[++lastKey] = key;
        } catch (ArrayIndexOutOfBoundsException e) {
            // lastKey was already incremented to the old length when the store failed, so the
            // array doubles (e.g. 500 to 1000) and the key goes into slot 500.
            System.arraycopy(keys, 0, keys = new char[lastKey * 2][], 0, lastKey);
            keys[lastKey] = key;
        }
        entries[n] = lastKey;
        entries[n + 1] = value;

        entries[0] = n + 2; // set next index
    }

    /**
     * Return an array containing all keys of the map.
     * @return an array containing all keys.
     */
    public char[][] copyKeys() {
        char[][] r = new char[lastKey + 1][];
        // Only keys 0..lastKey are copied, in insertion order.
        System.arraycopy(keys, 0, r = new char[lastKey + 1][], 0, lastKey + 1);
        return r;
    }

    /**
     * Double the size of the buckets, then update the buckets to contain the
     * previous keys and values.
     */
    public void rehash() {
        boolean again;
        do {
            again = false;
            int[][] oldBuckets = buckets;

            buckets = new int[buckets.length * 2][];
            for (int i = buckets.length; --i >= 0;) {
                buckets[i] = new int[BUCKET_SIZE];
                buckets[i][0] = 1;
            }

            for (int i = oldBuckets.length; --i >= 0;) {
                int[] entries = oldBuckets[i];
                for (int j = entries[0]; --j > 0;) {
                    int ki = entries[--j];
                    int h = (keys[ki].hashCode() & 0x7fffffff) % buckets.length;
                    int[] newEntries = buckets[h];

                    int k = newEntries[0]; // get next index
                    // A full bucket grows by one pair so this pass can finish, and another
                    // doubling pass follows. The loop ends only when every bucket fits in
                    // BUCKET_SIZE, which keeps the check in put valid.
                    if (k == newEntries.length) {
                        again = true;

                        int[] tmp = newEntries;
                        newEntries = buckets[h] = new int[k + 2];
                        System.arraycopy(tmp, 0, newEntries, 0, k);
                    }

                    newEntries[k] = ki;
                    newEntries[k + 1] = entries[j + 1];

                    newEntries[0] += 2;
                }
            }
        } while (again);
    }
}
