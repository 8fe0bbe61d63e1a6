package com.fenreren.util;

import com.bravetor.symbol.CharSymbolConverter;

import LANVETO.lang.annotation.Nullable;

/**
 * A symbol table maps byte[] or char[] representation of any string
 * to an identifier that is a char[]
 * which can be internalized and therefore safely used in equality checks via '=='.
 * <p>
 * The strings are encoded in UTF8 byte arrays.
 * 
 */
public class Utf8SymbolTable implements CharSymbolConverter {
    /**
     * The default size of the symbol table.
     */
    private static final int DEFAULT_SIZE = 1000;

    /**
     * The ID of the last added element. An id is a sequential 'int' key
     * assigned to a given string.
     * Id starts at 0 for the first element.
     */
    public int lastId = -1;

    /**
     * Numbers of buckets to index the hashed elements.
     */
    public int bucketCount;

    /**
     * An array of IDs (given by intern) to a char[] representation.
     */
    char[][] chars;

    /**
     * Set with the maximum ID allocated.
     */
    int maxId;

    /**
     * Associates the string index (given by intern) to their key (the actual id).
     * in the symbol table.
     */
    IntPairMap idMap;

    /**
     * For each hash bucket, a list of triples: the combined pair of consecutive
     * characters, the id of the preceding prefix and the id of the prefix
     * extended by that character.
     */
    public int[][] hashKeys;
    /**
     * Number of ints used in each bucket of <code>hashKeys</code>.
     */
    public int[] bucketUsed;

    public static long lastTick;
    public static int instances;

    /**
     * Construct a symbol table of the given capacity.
     */
    public Utf8SymbolTable(int capacity) {
        bucketCount = capacity;

        hashKeys = new int[bucketCount][];
        bucketUsed = new int[bucketCount];
        for (int i = bucketCount; i-- > 0;) {
            hashKeys[i] = new int[12];
        }
        // chars starts with 500 slots and idMap with 200, whatever the capacity.
        chars = new char[DEFAULT_SIZE / 2][];
        idMap = new IntPairMap(DEFAULT_SIZE / 5);
    }

    /**
     * Construct an empty symbol table of default size.
     */
    public Utf8SymbolTable() {
        this(DEFAULT_SIZE);
    }

    /**
     * Map a sequential symbol id to its key in the char table, allocating a new key if needed.
     * @param id the sequential id of the symbol.
     * @return the key of the symbol.
     */
    public int idOf(int id) {
        // idMap gives 0 for an absent id, so keys start at 1 and slot 0 of chars is never filled.
        int r = idMap.get(id);
        if (r == 0) {
            // maxId is not advanced here. The new key must be stored by storeChars before idOf is
            // called again, or two ids get the same key.
            r = maxId + 1;
            idMap.put(id, r);
        }
        return r;
    }

    /**
     * Inner implementation of {@link #decode(byte[], int, int)}.
     */
    public final char[] decodeBytes(byte[] bytes, int beginIndex, int endIndex) {
        int id = decodeAndIntern(bytes, beginIndex, endIndex);
        assert decoded != null;
        return storeChars(id, decoded, 0, decoded.length);
    }

    @Override
    public char[] decode(byte[] bytes, int beginIndex, int endIndex) {
        return decodeBytes(bytes, beginIndex, endIndex);
    }

    /**
     * Returns a canonical representation for this string.
     */
    public final char[] internString(String str) {
        return intern(str.toCharArray());
    }

    /**
     * Returns a canonical representation for this string.
     * If the string was previously interned, a reference to it will be returned.
     * Otherwise, it will be added to the symbol table and a reference to it
     * will be returned.
     *
     * Note this function returns an identity and should be compared using '=='
     *
     * @param chars the characters to get the canonical representation of.
     * @return a canonical representation for this string (the same array of characters).
     */
    public final char[] intern(char[] chars) {
        return intern(chars, 0, chars.length);
    }

    /**
     * Returns a canonical representation for this string.
     * 
     * @param chars the char array containing the string to intern.
     * @param offset the start offset of the string in <code>chars</code>.
     * @param length the end index (exclusive) of the string in <code>chars</code>.
     * 
     * @return a canonical representation for this string (the same array of characters).
     */
    public final char[] intern(char[] chars, int offset, int length) {
        final char[] id = lookup(chars, offset, length, true);
        assert id != null;
        return id;
    }

    /**
     * Returns a canonical representation for this string if it exists.
     * 
     * @param chars the char array containing the string to intern.
     * @param offset the start offset of the string in <code>chars</code>.
     * @param length the end index (exclusive) of the string in <code>chars</code>.
     * @param create maps to find or create (if missing).
     * 
     * @return a canonical representation for this string of NULL if it doesn't exist and create is false.
     */
    @Nullable
    public final char[] lookup(char[] chars, int offset, int length, boolean create) {
        int id = findId(chars, offset, length, create);
        if (id == -1) {
            assert !create;
            return null;
        }

        // if the string is not in the table, create its internalized version
        return storeChars(id, chars, offset, length);
    }

    public final char[][] splitPath(byte[] bytes, int offset, int length) {
        // Get the offsets of the separators
        int[] seps = new int[20];
        int sepsLength = -1;
        // length is an end index, not a count.
        for (int i = offset; i < length; i++) {
            if (bytes[i] == '/') {
                try {
                    // sepsLength already equals the old length when the store fails, so the old
                    // contents are copied and the offset lands in the first new slot.
                    seps[++sepsLength] = i;
                } catch (ArrayIndexOutOfBoundsException e) {
                    System.arraycopy(seps, 0, seps = new int[sepsLength + 20], 0, sepsLength);
                    seps[sepsLength] = i;
                }
            }
        }
        // No separator: a single part
        if (sepsLength < 0) {
            return new char[][] { decodeBytes(bytes, offset, length) };
        }

        // n separators give n + 1 parts, and a leading, trailing or doubled '/' gives an empty
        // part. E.g. "a/b" gives seps {1} and parts "a", "b".
        char[][] parts = new char[sepsLength + 2][];
        int lastOffset = offset;
        int i;
        for (i = 0; i <= sepsLength; i++) {
            int pos = seps[i];
            parts[i] = decodeBytes(bytes, lastOffset, pos);
            lastOffset = pos + 1;
        }
        parts[i] = decodeBytes(bytes, lastOffset, length);

        return parts;
    }

    /**
     * Save the chars array referenced by the given id.
     * 
     * @param id the id whose associated chars reference is saved.
     * @param chars the symbol's char array.
     * @param offset the symbols offset in the char array.
     * @param length the symbols end index (exclusive) in the char array.
     * @return the char array stored for the given id.
     */
    public final char[] storeChars(int id, char[] chars, int offset, int length) {
        // Save key and its associated value
        if (id <= maxId) {
            // Keys are handed out in order, so any key up to maxId already has its array stored.
            return this.chars[id];
        }

        maxId = id;
        char[] id_chars;
        try {
            // length is an end index, so the copy holds chars[offset..length).
            id_chars = this.chars[id] = new char[length - offset];
            System.arraycopy(chars, offset, id_chars, 0, length - offset);
        } catch (ArrayIndexOutOfBoundsException e) {
            int oldLength = this.chars.length;
            // Grows to id + bucketCount slots; e.g. key 500 with 1000 buckets gives 1500 slots.
            System.arraycopy(this.chars, 0, this.chars = new char[id + bucketCount][], 0, oldLength);

            id_chars = this.chars[id] = new char[length - offset];
            System.arraycopy(chars, offset, id_chars, 0, length - offset);
        }
        return id_chars;
    }

    /**
     * Inner implementation of {@link #lookup(char[], int, int, boolean)}.
     * 
     * @param chars the char array to intern.
     * @param offset the char array offset in the array.
     * @param length the char array terminial position.
     * @param create maps to find or create mode (if missing).
     * 
     * @return The symbol Id.
     */
    private int findId(char[] chars, int offset, int length, boolean create) {
        // Each prefix of the string is a node identified by its last two chars combined into id
        // plus the id of the shorter prefix. The start value 26 pairs with the first char. This
        // key and the hash must match decodeAndIntern exactly, or the same string interned from
        // bytes and from chars gets two ids.
        int index = 26;
        int currId = -1;
        for (int i = offset - 1; ++i < length;) {
            // Java evaluates operands left to right, so the shift uses the previous char before
            // index takes the current one.
            int id = (index << 16) + (index = chars[i]);
            // The position, shifted by 8, is mixed into the hash so equal char pairs at different
            // offsets spread across buckets.
            int hash = ((id + ((i - offset) << 8)) & 0x7fffffff) % bucketCount;
            int[] entries = hashKeys[hash];
            int end = bucketUsed[hash];
            boolean found = false;
            // Entries are triples (pair, previous prefix id, prefix id), so bucketUsed is always a
            // multiple of 3.
            for (int j = end; (j -= 3) >= 0;) {
                if (entries[j] == id && entries[j + 1] == currId) {
                    currId = entries[j + 2];
                    found = true;
                    break;
                }
            }
            if (!found) {
                if (create) {
                    // Bucket arrays start at 12 ints and double, so they stay a multiple of 3 and
                    // a triple never straddles the end.
                    if (end == entries.length) {
                        int[] newEntries = this.hashKeys[hash] = new int[end * 2];
                        System.arraycopy(entries, 0, newEntries, 0, end);
                        entries = newEntries;
                    }

                    entries[end] = id; // save the id
                    entries[end + 1] = currId; // save previous id
                    entries[end + 2] = ++lastId; // save symbol id
                    bucketUsed[hash] = end + 3;
                    currId = lastId;
                } else {
                    // Without create, the first unknown prefix ends the search.
                    return -1;
                }
            }
        }
        // Without create, a prefix of an interned string has a node but no key of its own.
        if (!create && idMap.get(currId) == 0) {
            return -1;
        }
        // An empty string never enters the loop and maps through idOf(-1).
        return idOf(currId);
    }

    /**
     * Returns a canonical representation of the <code>strings</code>
     * in terms of the table's unique set of strings.
     *
     * @param strings the strings to intern
     * @return the canonical representation of the <code>strings</code>
     * @throws NullPointerException if <code>strings</code> is <code>null</code>
     */
    public char[][] internAll(char[][] strings) {
        return internRange(strings, 0, strings.length);
    }

    /**
     * Returns a canonical representation of the <code>strings</code>
     * in terms of the table's unique set of strings.
     *
     * @param strings the strings to intern between the offset 'offset' and 'offset + length'
     * @param offset the lowest index accessed in the array 'strings'
     * @param length the number of strings to intern
     * @return the canonical representation of the <code>strings</code>
     * @throws NullPointerException if <code>strings</code> is <code>null</code>
     */
    public char[][] internRange(char[][] strings, int offset, int length) {
        char[][] strs = new char[length][];
        // Filled from the end, so the result order matches the input.
        for (int i = length; i-- > 0;) {
            char[] s = strings[offset + i];
            strs[i] = intern(s, 0, s.length);
        }
        return strs;
    }

    /**
     * Char array used to receive the decoded bytes when calling {@link #decodeBytes(byte[], int, int)}.
     */
    @Nullable
    private char[] decoded;

    /**
     * Inner implementation of {@link #decodeBytes(byte[], int, int)}.
     * 
     * @param bytes the byte array to intern.
     * @param offset the byte array offset in the array.
     * @param length the byte array terminal position.
     * 
     * @return The symbol Id.
     */
    private final int decodeAndIntern(byte[] bytes, int offset, int length) {
        // Decoded chars never outnumber bytes, so this buffer is large enough. It is trimmed to
        // charCount at the end.
        char[] chars = new char[length - offset];
        int charCount = 0;
        int index = 26;
        int currId = -1;
        char c = 0;

        for (int i = offset; i < length; i++) {
            char nextIndex = (char) index;

            // get the next character
            c = (char) (bytes[i] & 0xff);

            // process UTF8 decoding
            if ((c & 0x80) != 0) {
                // A lead byte with bit 0x20 clear takes the two-byte form; otherwise three bytes
                // are read using its low four bits. E.g. 0xC3 0xA9 gives ((0x03 << 6) | 0x29) =
                // 0xE9.
                if ((c & 0x20) == 0) {
                    // 2 byte sequence
                    c = (char) (((c & 0x1F) << 6) | (bytes[++i] & 0x3F));
                } else {
                    // 3 byte sequence
                    c = (char) (((c & 0xF) << 12) | ((bytes[++i] & 0x3F) << 6) | (bytes[++i] & 0x3F));
                }
            }
            chars[charCount++] = c;

            // index of the char: identifies a single character
            index = c;

            // combine index to build key
            int id = (nextIndex << 16) + index;
            // Same key and hash as findId, with charCount - 1 as the position so a multi-byte char
            // counts once.
            int hash = ((id + ((charCount - 1) << 8)) & 0x7fffffff) % bucketCount;
            int[] entries = hashKeys[hash];
            int end = bucketUsed[hash];
            boolean found = false;
            for (int j = end; (j -= 3) >= 0;) {
                if (entries[j] == id && entries[j + 1] == currId) {
                    currId = entries[j + 2];
                    found = true;
                    break;
                }
            }
            if (!found) {
                if (end == entries.length) {
                    int[] newEntries = this.hashKeys[hash] = new int[end * 2];
                    System.arraycopy(entries, 0, newEntries, 0, end);
                    entries = newEntries;
                }

                entries[end] = id; // save the id
                entries[end + 1] = currId; // save previous id
                entries[end + 2] = ++lastId; // save symbol id
                bucketUsed[hash] = end + 3;
                currId = lastId;
            }
        }
        // decodeBytes reads this field right after the call. Each call replaces it.
        this.decoded = new char[charCount];
        System.arraycopy(chars, 0, decoded, 0, charCount);

        return idOf(currId);
    }

    /**
     * Tells whether the given array is the canonical representation stored in the table.
     */
    public boolean contains(char[] bytes) {
        // True only for the stored instance itself; an equal copy gives false.
        if (lookup(bytes, 0, bytes.length, false) == bytes) {
            return true;
        }
        return false;
    }

    @Override
    public char[] addSymbol(byte[] symbol) {
        return addSymbol(ByteArrays.toCharArray(symbol));
    }

    @Override
    @Nullable
    public char[] findSymbol(byte[] symbol, boolean create) {
        return findSymbol(ByteArrays.toCharArray(symbol), create);
    }

    @Override
    public char[] addSymbol(byte[] buffer, int start, int len) {
        return addSymbol(ByteArrays.toCharArray(buffer, start, len));
    }

    @Override
    @Nullable
    public char[] findSymbol(byte[] buffer, int start, int len, boolean create) {
        return findSymbol(ByteArrays.toCharArray(buffer, start, len), create);
    }

    @Override
    public char[] addSymbol(char[] symbol) {
        return intern(symbol);
    }

    @Override
    @Nullable
    public char[] findSymbol(char[] symbol, boolean create) {
        return lookup(symbol, 0, symbol.length, create);
    }

    @Override
    public char[] addSymbol(char[] buffer, int start, int len) {
        return intern(buffer, start, len);
    }

    @Override
    @Nullable
    public char[] findSymbol(char[] buffer, int start, int len, boolean create) {
        return lookup(buffer, start, len, create);
    }

    @Override
    public byte[] toBytes(char[] array) {
        return CharArrays.getBytes(array);
    }

    @Override
    public char[] toChars(char[] value) {
        return asChars((char[]) value);
    }

    public char[] asChars(char[] value) {
        return value;
    }
}
