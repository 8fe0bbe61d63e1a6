/*
 * Static helpers that treat byte arrays like ASCII strings: decimal parsing, single-byte and
 * subsequence search, in-place replacement, splitting on a delimiter, equality tests, unsigned
 * ordering, and widening or copying ranges. Short overloads delegate to range versions, using 0
 * and the array length as defaults. The subsequence indexOf also backs startsWith. No state is
 * shared, and replaceByte is the only method that writes into an argument.
 */
package com.fenreren.util;

import LANVETO.lang.annotation.Nullable;

public abstract class ByteArrays {

	// ------------------------------------------------------------- Array utils

	// -------------------------------------------------------------- parseInt

	public static int parseInt(byte[] array) {
		return parseInt(array, 0, array.length);
	}

	/**
	 * Parses a sequence of characters which represent a decimal integer.
	 */
	public static int parseInt(byte[] array, int start, int len) {
		// Bytes are assumed to be ASCII digits. "123" gives ((0*10+1)*10+2)*10+3 = 123. An empty
		// range gives 0, and values past int range wrap.
		int result = 0;
		// Starting at start-1 with a pre-increment visits start through end-1.
		for (int i = start-1, end = start+len; ++i < end;) {
			result = result * 10 + (array[i] - '0');
		}
		return result;
	}

	// ---------------------------------------------------------------- indexOf

	public static int indexOf(byte[] array, byte key) {
		return indexOf(array, 0, key);
	}

	public static int indexOf(byte[] array, int start, byte key) {
		for (int i = start-1, len = array.length; ++i < len;) {
			if (array[i] == key) {
				return i;
			}
		}
		return -1;
	}

	// ------------------------------------------------------------ replaceByte

	public static void replaceByte(byte[] array, byte oldByte, byte newByte) {
		for (int i = array.length; --i >= 0;) {
			if (array[i] == oldByte) {
				array[i] = newByte;
			}
		}
	}

	// ------------------------------------------------------------ startsWith

	public static boolean startsWith(byte[] array, byte[] prefix) {
		// The whole array is searched, so a later match still yields false. An empty prefix yields
		// true because indexOf returns 0 for it.
		final int pos = indexOf(array, prefix);
		return (pos == 0);
	}

	// ----------------------------------------------------- indexOf

	public static int indexOf(byte[] array, byte[] sub) {
		return indexOf(array, sub, 0);
	}

	public static int indexOf(byte[] array, byte[] sub, int start) {
		return indexOf(array, sub, start, array.length);
	}

	/**
	 * Search for an array in an array, starting from a given offset.
	 */
	public static int indexOf(@Nullable byte[] array, @Nullable byte[] sub, int start, int end) {
		if ((array == null) || (sub == null)) {
			return -1;
		}
		final int subLen = sub.length;
		if (subLen == 0) {
			return 0;
		}
		// end becomes the last index where sub still fits. With an array length of 10 and a sub
		// length of 3, i runs up to 7.
		end -= subLen;
		// look for the first char
		final byte firstChar = sub[0];
		for (int i = start - 1; ++i <= end;) {
			if (array[i] == firstChar) {
				// ok, the first char is found
				// let's compare with the substring
				for (int subIdx = subLen, idx = i + subLen; subIdx > 0;) {
					if (array[--idx] != sub[--subIdx]) {
						break;
					}
					if (subIdx == 0) {
						return i;
					}
				}
			}
		}
		return -1;
	}

	// ------------------ methods similar to java.lang.String ---------------

	// ----------------------------------------------------- lastIndexOf

	public static int lastIndexOf(byte[] array, byte key) {
		return lastIndexOf(array, array.length, key);
	}

	public static int lastIndexOf(byte[] array, int fromIndex, byte key) {
		// fromIndex is exclusive, so the first byte checked is fromIndex-1.
		for (int i = fromIndex; --i >= 0;) {
			if (array[i] == key) {
				return i;
			}
		}
		return -1;
	}

	// ------------------------------------------------------------- split

	public static byte[][] split(byte[] array, byte key) {
		// find the occurrences
		final int arrayLen = array.length;
		final int[] idxStore = new int[arrayLen];
		// Key positions fill idxStore from the back, so idxStore[pos..arrayLen-1] ends up in
		// ascending order.
		int pos = arrayLen;
		for (int i = arrayLen; --i >= 0;) {
			if (array[i] == key) {
				pos--;
				idxStore[pos] = i;
			}
		}
		// count is the number of keys plus one. For "a,b" split on ',', idxStore[2]=1, pos=2 and
		// count=2, giving chunks "a" and "b". Adjacent or trailing keys produce empty chunks.
		final int count = 1 + arrayLen - pos;
		if (count == 1) {
			// With no key present, the input array itself is the single element.
			return new byte[][] { array };
		}
		// create the array of bytes
		final byte[][] result = new byte[count][];
		int from = 0;
		// *first* and also middle chunks
		int idxKey;
		int len;
		for (int idx = pos - 1, idxResult = -1; ++idx < arrayLen;) {
			idxKey = idxStore[idx];
			len = idxKey-from;
			result[++idxResult] = new byte[len];
			System.arraycopy(array, from, result[idxResult], 0, len);
			from = idxKey+1; // skip the key
		}
		// *last* chunk
		len = arrayLen-from;
		result[count - 1] = new byte[len];
		System.arraycopy(array, from, result[count - 1], 0, len);
		return result;
	}

	// ----------------------------------------------------- equals

	public static boolean arrayEquals(byte[] array1, byte[] array2) {
		return arrayEquals(array1, array1.length, array2, array2.length);
	}

	/**
	 * The int arguments act as lengths: after checking they are equal, the first offset1 bytes of
	 * both arrays are compared.
	 */
	public static boolean arrayEquals(byte[] array1, int offset1, byte[] array2, int offset2) {
		// fast exit in case lengths differs
		if (offset1 != offset2) {
			return false;
		}
		// arrays size is the same
		for (int i = offset1; --i>=0;) {
			if (array1[i] != array2[i]) {
				return false;
			}
		}
		return true;
	}

	public static boolean regionEquals(byte[] array1, int offset1, int len1,
			byte[] array2, int offset2, int len2) {
		// fast exit in case lengths differs
		if (len1 != len2) {
			return false;
		}
		// arrays size is the same
		for (int start = offset1, end = offset1 + len1, i = end, j = offset2
				+ len2; --i >= start;) {
			if (array1[i] != array2[--j]) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Compares two arrays, ignoring the case of ASCII letters.
	 */
	public static boolean equalsIgnoreCase(byte[] a1, byte[] a2) {
		// fast exit in case lengths differs
		if (a1.length != a2.length) {
			return false;
		}
		// arrays size is the same
		byte b1, b2;
		for (int i = a1.length; --i >= 0;) {
			b1 = a1[i];
			b2 = a2[i];
			// A lowercase ASCII letter minus 32 is its uppercase form. Both directions are tested,
			// so 'a' matches 'A' and 'A' matches 'a'. No other bytes are folded.
			if ((b1 == b2)
					|| (((b1 >= 'a') && (b1 <= 'z')) && (b1 - 32 == b2))
					|| (((b2 >= 'a') && (b2 <= 'z')) && (b2 - 32 == b1))) {
				// check next byte!
				continue;
			} else {
				return false;
			}
		}
		return true;
	}

	// -------------------------------------------------------------- compare

	public static int compare(byte[] a, byte[] b) {
		final int len1 = a.length;
		final int len2 = b.length;
		final int lim = Math.min(len1, len2);
		for (int i = 0; i < lim; ++i) {
			byte bi1 = a[i];
			byte bi2 = b[i];
			if (bi1 != bi2) {
				// Masking with 0xFF compares bytes as unsigned, so 0x80 sorts after 0x7F.
				return (bi1 & 0xFF) - (bi2 & 0xFF);
			}
		}
		// When one array is a prefix of the other, the shorter one sorts first.
		return len1 - len2;
	}

	// ----------------------------------------------------------- toCharArray

	public static char[] toCharArray(byte[] a) {
		return toCharArray(a, 0, a.length);
	}

	public static char[] toCharArray(byte[] a, int start, int end) {
		final char[] result = new char[end - start];
		for (int i = result.length; --i >= 0;) {
			final int j = start + i;
			// Each byte maps to the char with the same value from 0 to 255. end is exclusive.
			result[i] = (char) (a[j] & 0xFF);
		}
		return result;
	}

	// ------------------------------------------------------------ copyFrom

	public static byte[] copyFrom(byte[] a, int from) {
		return copyRange(a, from, a.length);
	}

	// ----------------------------------------------------------- copyRange

	public static byte[] copyRange(byte[] a, int start, int end) {
		// end is exclusive, and copyFrom passes a.length to copy through the last byte.
		final byte[] result = new byte[end - start];
		System.arraycopy(a, start, result, 0, result.length);
		return result;
	}
}
