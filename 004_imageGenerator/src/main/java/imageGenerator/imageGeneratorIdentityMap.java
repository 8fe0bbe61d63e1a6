/*
 * Maps keys to values by reference equality, with the bucket chosen from the key's own hashCode.
 * Keys and values live in two growable arrays addressed by index, and each bucket is an int array
 * whose slot 0 holds the next free slot, followed by pairs of key index and value index. put
 * replaces a value in place when the key is already present, appends otherwise, and rebuilds the
 * buckets when the target bucket is full; get scans one bucket's pairs from last to first.
 */
package imageGenerator;

// Hash map comparing keys by identity; each bucket holds its next free slot at index 0,
// then pairs of key and value indexes
public final class imageGeneratorIdentityMap {
    /**
     * Keys by insertion index; a key keeps its index across rebuilds, while value indexes are
     * renumbered when the buckets are rebuilt.
     */
    private Object[] keys;
    private Object[] values;
    /**
     * Index of the last used key slot, -1 when empty, so the pre-increment in put writes the first
     * key at index 0; valueCount works the same way for values.
     */
    private int keyCount;
    private int valueCount;
    private int[][] buckets;
    /**
     * Bucket length at which put treats a bucket as full: 21 ints hold the header slot plus ten
     * key/value pairs.
     */
    private int bucketCapacity;

    public imageGeneratorIdentityMap() {
        // Defaults to 500 key and value slots and 24 buckets.
        this(500);
    }

    private imageGeneratorIdentityMap(int size) {
        this(500, 24);
    }

    private imageGeneratorIdentityMap(int keysSize, int bucketsSize) {
        keyCount = -1;
        valueCount = -1;
        this.keys = new Object[keysSize];
        this.values = new Object[keysSize];
        this.buckets = new int[bucketsSize][];
        this.bucketCapacity = 21;
        int i = bucketsSize;

        while(--i >= 0) {
            this.buckets[i] = new int[21];
            this.buckets[i][0] = 1;
        }

    }

    public final Object get(Object key) {
        // Masking with 2147483647 clears the sign bit, so the remainder is a valid bucket index
        // even for a negative hash code; a null key throws NullPointerException here.
        int bucketIndex = (key.hashCode() & 2147483647) % this.buckets.length;
        int[] bucket = this.buckets[bucketIndex];
        // With two pairs, bucket[0] is 5: the loop reads the key at slot 3 with its value at 4,
        // then the key at 1 with its value at 2, and stops when i reaches 0.
        int i = bucket[0];

        while(--i > 0) {
            Object k = this.keys[bucket[--i]];
            if (key == k) {
                return this.values[bucket[i + 1]];
            }
        }

        return null;
    }

    public final void put(Object key, Object value) {
        int[] bucket;
        int length;
        while (true) {
            // Recomputed on each pass because a rebuild changes the bucket count and so the key's
            // bucket.
            int bucketIndex = (key.hashCode() & 2147483647) % this.buckets.length;
            bucket = this.buckets[bucketIndex];
            length = bucket[0];
            int i = length;

            while(--i > 0) {
                Object k = this.keys[bucket[--i]];
                if (key == k) {
                    // The value slot is reused, so replacing a value never grows the values array.
                    this.values[bucket[i + 1]] = value;
                    return;
                }
            }

            // A bucket with free slots takes the new pair directly; only a full one forces a
            // rebuild.
            if (length != this.bucketCapacity) {
                break;
            }

            // The bucket is full: rebuild the table, alternating between doubling the bucket
            // count and enlarging the buckets until every entry fits
            boolean doubleBuckets = true;
            boolean retry;
            do {
                retry = false;
                // Values are re-appended in the order the pairs are moved, so each pair gets a
                // fresh value index while its key index stays the same.
                Object[] oldValues = this.values;
                this.values = new Object[this.keys.length];
                this.valueCount = -1;
                int[][] oldBuckets = this.buckets;
                int newBucketCount;
                int newBucketLength;
                if (doubleBuckets) {
                    // A doubling pass turns 24 buckets into 48 and keeps the bucket length.
                    newBucketCount = this.buckets.length << 1;
                    newBucketLength = oldBuckets[0].length;
                } else {
                    newBucketCount = this.buckets.length;
                    // An enlarging pass keeps the bucket count and turns a 21-int bucket into 43
                    // ints, room for 21 pairs.
                    newBucketLength = this.bucketCapacity = this.bucketCapacity * 2 + 1;
                }

                this.buckets = new int[newBucketCount][];
                int j = newBucketCount;

                while(--j >= 0) {
                    this.buckets[j] = new int[newBucketLength];
                    this.buckets[j][0] = 1;
                }

                int l = oldBuckets.length;

                while (--l >= 0) {
                    int[] oldBucket = oldBuckets[l];
                    int m = oldBucket[0];

                    while(--m > 0) {
                        m--;
                        int keyIndex = oldBucket[m];
                        Object ok = this.keys[keyIndex];
                        int newBi = (ok.hashCode() & 2147483647) % newBucketCount;
                        int[] newBucket = this.buckets[newBi];
                        int newLength = newBucket[0];
                        // A rebuilt bucket reaching its last pair of slots marks the pass for a
                        // retry, and the next pass switches between doubling and enlarging; the
                        // flag flips once per pass.
                        if (newLength == newBucket.length - 2) {
                            if (!retry) {
                                doubleBuckets = !doubleBuckets;
                                retry = true;
                            }

                            int[] tmp = new int[newLength + 2];
                            System.arraycopy(newBucket, 0, tmp, 0, newLength);
                            newBucket = this.buckets[newBi] = tmp;
                        }

                        newBucket[newLength] = keyIndex;
                        newBucket[newLength + 1] = this.appendValue(oldValues[oldBucket[m + 1]]);
                        newBucket[0] += 2;
                    }
                }
            } while (retry);
        }

        // The keys array grows only when a write fails: at 500 slots the failing index is 500, so
        // the array becomes 1000 long and the first 500 keys are copied.
        try {
            ++this.keyCount;
            this.keys[this.keyCount] = key;
        } catch (ArrayIndexOutOfBoundsException e) {
            System.arraycopy(this.keys, 0, this.keys = new Object[this.keyCount << 1], 0, this.keyCount);
            this.keys[this.keyCount] = key;
        }

        bucket[length] = this.keyCount;
        bucket[length + 1] = this.appendValue(value);
        bucket[0] = length + 2;
    }

    /**
     * Stores a value at the next index and returns that index, doubling the array the same way the
     * keys array grows.
     */
    private int appendValue(Object value) {
        try {
            ++this.valueCount;
            this.values[this.valueCount] = value;
        } catch (ArrayIndexOutOfBoundsException e) {
            System.arraycopy(this.values, 0, this.values = new Object[this.valueCount << 1], 0, this.valueCount);
            this.values[this.valueCount] = value;
        }

        return this.valueCount;
    }

    @Override
    public final String toString() {
        // Lists pairs as "{ k=v, k=v, }", walking the buckets from last to first and each bucket's
        // pairs from last to first.
        int[][] buck = this.buckets;
        Object[] k = this.keys;
        Object[] v = this.values;
        StringBuffer buffer = new StringBuffer();
        buffer.append("{ ");
        int i = buck.length;

        while(--i >= 0) {
            int[] index = buck[i];

            for (int j = index[0]; --j > 0; j--) {
                if (index[j] >= 0) {
                    buffer
                            .append(k[index[j - 1]] == null ? "null" : k[index[j - 1]].toString())
                            .append('=')
                            .append(v[index[j]] == null ? "null" : v[index[j]].toString())
                            .append(", ");
                }
            }
        }

        buffer.append('}');
        return buffer.toString();
    }
}
