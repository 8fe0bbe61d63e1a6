package com.fenreren.util;

import LANVETO.lang.annotation.Nullable;

/**
 * Utility class to map an object key to an object value.
 */
public class ObjectMap {
    /**
     * Storage for the keys.
     */
    Object[] keys;
    /**
     * Number of keys (minus 1).
     */
    int keyCount = -1;
    /**
     * Storage for the values.
     */
    Object[] values;

    /**
     * Number of values (minus 1).
     */
    int valueCount = -1;

    /**
     * Each int[i] is a sized int[] containing a list of key's indices (at odd indices)
     * and their corresponding values (at even indices).
     * buckets[i][0] is used to store the next index in the list.
     */
    int[][] buckets;

    /**
     * Indicates the size of the int[] containing the keys' indices and their valeus.
     */
    int bucketSize;

    /**
     * Default size of the buckets.
     */
    static final int BUCKET_SIZE = 21;

    /**
     * Capacity of element in the <code>key</code> array.
     */
    static final int INITIAL_CAPACITY = 500;

    /**
     * Create an empty map of default capacity.
     */
    public ObjectMap() {
        this(INITIAL_CAPACITY);
    }

    /**
     * Create an empty map of given capacity.
     * @param capacity the initial number of keys that this map can contain.
     */
    public ObjectMap(int capacity) {
        this(capacity, (capacity / BUCKET_SIZE) + 1);
    }

    /**
     * Create an empty map of given capacity and number of buckets.
     * @param capacity the initial number of keys that this map can contain.
     * @param nbuckets the number of buckets.
     */
    public ObjectMap(int capacity, int nbuckets) {
        keys = new Object[capacity];
        values = new Object[capacity];

        buckets = new int[nbuckets][];
        bucketSize = BUCKET_SIZE;
        for (int i = nbuckets; --i >= 0;) {
            buckets[i] = new int[BUCKET_SIZE];
            buckets[i][0] = 1;
        }
    }

    /**
     * Create a copy of the given map.
     * @param map the map to duplicate.
     */
    public ObjectMap(ObjectMap map) {
        keys = new Object[map.keys.length];
        keyCount = map.keyCount;
        // The keys and values arrays are new but hold the same objects. Buckets are copied one by
        // one, so later puts on either map leave the other unchanged.
        System.arraycopy(map.keys, 0, keys, 0, keyCount + 1);

        values = new Object[map.values.length];
        valueCount = map.valueCount;
        System.arraycopy(map.values, 0, values, 0, valueCount + 1);

        bucketSize = map.bucketSize;
        buckets = new int[map.buckets.length][];
        for (int i = map.buckets.length; --i >= 0;) {
            int[] b = map.buckets[i];
            buckets[i] = new int[b.length];
            System.arraycopy(b, 0, buckets[i], 0, b.length);
        }
    }

    /**
     * Return the value in the map associated with the given key.
     * @param key the key whose associated value is returned.
     * @return the value associated with the given keyor <code>null</code> if no value exist for that key.
     */
    @Nullable
    public Object get(Object key) {
        // A null key throws NullPointerException from hashCode.
        int hash = (key.hashCode() & 0x7fffffff) % buckets.length;
        int[] entries = buckets[hash];
        for (int i = entries[0]; --i > 0;) {
            if (key == keys[entries[--i]]) {
                return values[entries[i + 1]];
            }
        }
        // An absent key and a key mapped to null both give null.
        return null;
    }

    /**
     * Associate the given key with the given value in the map.
     * If the key already exist in the map, <code>value</code> replaces the previous value.
     * @param key the key with which the specified value is to be associated.
     * @param value the value to be associated with the specified key.
     */
    public void put(Object key, Object value) {
        int hash = (key.hashCode() & 0x7fffffff) % buckets.length;

        int[] entries = buckets[hash];
        // Scans pairs newest first with keys matched by identity. A replaced value keeps its slot,
        // so size() does not change.
        for (int i = entries[0]; --i > 0;) {
            if (key == keys[entries[--i]]) {
                values[entries[i + 1]] = value;
                return;
            }
        }

        // Create a new entry
        int n = entries[0];
        // Compared with bucketSize rather than BUCKET_SIZE because widening passes raise it.
        if (n == bucketSize) {
            rehash();
            put(key, value);
            return;
        }

        try {
            keys[++keyCount] = key;
        } catch (ArrayIndexOutOfBoundsException e) {
            // keyCount already equals the old length here, so the array doubles and the key lands
            // at the old length.
            System.arraycopy(keys, 0, keys = new Object[keyCount * 2], 0, keyCount);
            keys[keyCount] = key;
        }
        entries[n] = keyCount;

        // Each new key adds exactly one value, so size() and keyCount() stay equal.
        entries[n + 1] = addValue(value);

        entries[0] = n + 2; // set next index
    }

    /**
     * Return an array containing all values of the map.
     * @return an array containing all values.
     */
    public Object[] copyValues() {
        Object[] r = new Object[valueCount + 1];
        System.arraycopy(values, 0, r, 0, valueCount + 1);
        return r;
    }

    /**
     * Get the number of values in the map.
     * @return the number of values.
     */
    public int size() {
        return valueCount + 1;
    }

    /**
     * Return all map's value in the given array.
     * @param array the array to store the values.
     */
    public void copyValues(Object[] array) {
        copyValuesAt(array, 0);
    }

    /**
     * Return all map's value in the given array.
     * @param array the array to store the values.
     * @param offset the index in the array where to start to copy values.
     */
    public void copyValuesAt(Object[] array, int offset) {
        System.arraycopy(values, 0, array, offset, valueCount + 1);
    }

    /**
     * Get the number of keys in the map.
     * @return the number of keys.
     */
    public int keyCount() {
        return keyCount + 1;
    }

    /**
     * Return all map's keys in the given array.
     * @param array the array to store the keys.
     */
    public void copyKeys(Object[] array) {
        copyKeysAt(array, 0);
    }

    /**
     * Return all map's keys in the given array.
     * @param array the array to store the keys.
     * @param offset the index in the array where to start to copy keys.
     */
    public void copyKeysAt(Object[] array, int offset) {
        System.arraycopy(keys, 0, array, offset, keyCount + 1);
    }

    public Object[] keys() {
        Object[] r = new Object[keyCount + 1];
        System.arraycopy(keys, 0, r, 0, keyCount + 1);
        return r;
    }

    /**
     * Save the value and return its index in the <code>values</code> array.
     * @param value the value to store
     * @return the index of the given value.
     */
    private int addValue(Object value) {
        try {
            values[++valueCount] = value;
        } catch (ArrayIndexOutOfBoundsException e) {
            // Same pattern: valueCount is the old length, e.g. 500 slots grow to 1000 and the
            // value goes into slot 500.
            System.arraycopy(values, 0, values = new Object[valueCount * 2], 0, valueCount);
            values[valueCount] = value;
        }
        return valueCount;
    }

    /**
     * Double the number of buckets, or alternately the max number
     * of entries in each bucket, until all entries fit.
     */
    public void rehash() {
        boolean again;
        boolean doubleBuckets = true;
        do {
            again = false;

            // Values are rebuilt in bucket order on each pass, so value indices and the order
            // returned by copyValues change after a rehash. Key indices stay the same.
            Object[] oldValues = values;
            // Sized to keys.length, which grows in step with the number of values.
            values = new Object[keys.length];
            valueCount = -1;

            int[][] oldBuckets = buckets;
            int bucketCount;
            int nbEntries;
            // Passes alternate between doubling the bucket count and widening each bucket to 2 *
            // bucketSize + 1 ints (e.g. 21 to 43). bucketSize changes only in a widening pass.
            if (doubleBuckets) {
                bucketCount = buckets.length * 2;
                nbEntries = oldBuckets[0].length;
            } else {
                bucketCount = buckets.length;
                nbEntries = (2 * bucketSize) + 1;
                bucketSize = nbEntries;
            }

            buckets = new int[bucketCount][];
            for (int i = bucketCount; --i >= 0;) {
                buckets[i] = new int[nbEntries];
                buckets[i][0] = 1;
            }

            for (int i = oldBuckets.length; --i >= 0;) {
                int[] entries = oldBuckets[i];
                for (int j = entries[0]; --j > 0;) {
                    int ki = entries[--j];
                    int h = (keys[ki].hashCode() & 0x7fffffff) % bucketCount;
                    int[] newEntries = buckets[h];

                    int k = newEntries[0]; // get next index
                    // A bucket reaching its last pair flips the mode once per pass and forces
                    // another pass.
                    if (k == newEntries.length - 2) {
                        if (!again) {
                            doubleBuckets = !doubleBuckets;
                            again = true;
                        }

                        int[] tmp = newEntries;
                        newEntries = buckets[h] = new int[k + 2];
                        System.arraycopy(tmp, 0, newEntries, 0, k);
                    }

                    newEntries[k] = ki;
                    newEntries[k + 1] = addValue(oldValues[entries[j + 1]]);

                    newEntries[0] += 2;
                }
            }
        } while (again);
    }

    @Override
    public String toString() {
        int[][] buckets = this.buckets;
        Object[] local_keys = keys;
        Object[] local_values = values;
        StringBuffer sb = new StringBuffer();
        sb.append("{ ");
        for (int i = buckets.length; --i >= 0;) {
            int[] entries = buckets[i];
            // j starts on the newest value slot and steps back two per iteration, with the key at
            // j - 1. Output looks like "{ a=1, }", keeping the trailing separator.
            for (int j = entries[0]; --j > 0; j--) {
                if (entries[j] >= 0) {
                    String key = (local_keys[entries[j - 1]] == null) ? "null" : local_keys[entries[j - 1]].toString();
                    String value = (local_values[entries[j]] == null) ? "null" : local_values[entries[j]].toString();
                    sb.append(key).append('=').append(value).append(", ");
                }
            }
        }
        sb.append('}');
        return sb.toString();
    }
}
