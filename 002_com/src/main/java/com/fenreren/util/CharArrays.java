package com.fenreren.util;

import LANVETO.lang.annotation.Nullable;

/**
 * Static helpers over char arrays, including the '_' escape codec. Unless noted otherwise, end
 * indices are exclusive.
 */
public abstract class CharArrays {

	// ------------------------------------------------------------- Array utils

	// -------------------------------------------------------------- parseInt

	public static int parseInt(char[] array) {
		return parseInt(array, 0, array.length);
	}

	/**
	 * Parses a sequence of characters which represent a decimal integer.
	 */
	public static int parseInt(char[] array, int start, int len) {
		int result = 0;
		// Only digits are expected and no sign is handled: "12" gives 1*10+2 = 12. An empty range
		// gives 0.
		for (int i = start-1, end = start+len; ++i < end;) {
			result = result * 10 + (array[i] - '0');
		}
		return result;
	}

	// ---------------------------------------------------------------- indexOf

	public static int indexOf(char[] array, char key) {
		return indexOf(array, 0, key);
	}

	public static int indexOf(char[] array, int start, char key) {
		for (int i = start-1, len = array.length; ++i < len;) {
			if (array[i] == key) {
				return i;
			}
		}
		return -1;
	}

	// ------------------------------------------------------------ replaceChar

	public static void replaceChar(char[] array, char oldChar, char newChar) {
		for (int i = array.length; --i >= 0;) {
			if (array[i] == oldChar) {
				array[i] = newChar;
			}
		}
	}

	// ------------------------------------------------------------ startsWith

	public static boolean startsWith(char[] array, char[] prefix) {
		final int pos = indexOf(array, prefix);
		return (pos == 0);
	}

	// -------------------------------------------------------------- endsWith

	public static boolean endsWith(char[] array, char[] suffix) {
		final int suffixLen = suffix.length;
		if (array.length < suffixLen) {
			return false;
		}
		// Walks the suffix and the tail of the array backward together. An empty suffix always
		// matches.
		for (int i = suffixLen, end = array.length; --i >= 0;) {
			if (array[--end] != suffix[i]) {
				return false;
			}
		}
		return true;
	}

	// ----------------------------------------------------- indexOf

	public static int indexOf(char[] array, char[] sub) {
		return indexOf(array, sub, 0);
	}

	public static int indexOf(char[] array, char[] sub, int start) {
		return indexOf(array, sub, start, array.length);
	}

	/**
	 * Search for an array in an array, starting from a given offset.
	 */
	public static int indexOf(@Nullable char[] array, @Nullable char[] sub, int start, int end) {
		if ((array == null) || (sub == null)) {
			return -1;
		}
		final int subLen = sub.length;
		if (subLen == 0) {
			return 0;
		}
		// end becomes the last start position that still leaves room for sub.
		end -= subLen;
		// look for the first char
		final char firstChar = sub[0];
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

	public static int lastIndexOf(char[] array, char key) {
		return lastIndexOf(array, array.length, key);
	}

	public static int lastIndexOf(char[] array, int fromIndex, char key) {
		for (int i = fromIndex; --i >= 0;) {
			if (array[i] == key) {
				return i;
			}
		}
		return -1;
	}

	// ------------------------------------------------------------- split

	public static char[][] split(char[] array, char key) {
		// find the occurrences
		final int arrayLen = array.length;
		final int[] idxStore = new int[arrayLen];
		int pos = arrayLen;
		// Scanning backward fills idxStore from its end, so the key positions end up in ascending
		// order.
		for (int i = arrayLen; --i >= 0;) {
			if (array[i] == key) {
				pos--;
				idxStore[pos] = i;
			}
		}
		final int count = 1 + arrayLen - pos;
		if (count == 1) {
			// With no key present, the input array itself is returned rather than a copy.
			return new char[][] { array };
		}
		// create the array of char
		final char[][] result = new char[count][];
		int from = 0;
		// *first* and also middle chunks
		int idxKey;
		int len;
		for (int idx = pos - 1, idxResult = -1; ++idx < arrayLen;) {
			idxKey = idxStore[idx];
			len = idxKey-from;
			result[++idxResult] = new char[len];
			System.arraycopy(array, from, result[idxResult], 0, len);
			from = idxKey+1; // skip the key
		}
		// *last* chunk
		len = arrayLen-from;
		result[count - 1] = new char[len];
		System.arraycopy(array, from, result[count - 1], 0, len);
		return result;
	}

	// ----------------------------------------------------- equals

	public static boolean arrayEquals(char[] array1, char[] array2) {
		return arrayEquals(array1, array1.length, array2, array2.length);
	}

	/**
	 * offset1 and offset2 act as lengths: only the first offset1 chars are compared.
	 */
	public static boolean arrayEquals(char[] array1, int offset1, char[] array2, int offset2) {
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

	public static boolean regionEquals(char[] array1, int offset1, int len1,
			char[] array2, int offset2, int len2) {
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
	public static boolean equalsIgnoreCase(char[] a1, char[] a2) {
		// fast exit in case lengths differs
		if (a1.length != a2.length) {
			return false;
		}
		// arrays size is the same
		char c1, c2;
		for (int i = a1.length; --i >= 0;) {
			c1 = a1[i];
			c2 = a2[i];
			// An ASCII lowercase letter minus 32 is its uppercase form. Non-ASCII letters never
			// fold.
			if ((c1 == c2)
					|| (((c1 >= 'a') && (c1 <= 'z')) && (c1 - 32 == c2))
					|| (((c2 >= 'a') && (c2 <= 'z')) && (c2 - 32 == c1))) {
				// check next char!
				continue;
			} else {
				return false;
			}
		}
		return true;
	}

	// --------------------------------------------------------------- join
	
	public static char[] join(char[][] stringArrayArray) {
		final int count  = stringArrayArray.length;
		
		int arraySlotsCount = 0;
		for (int idx = count; --idx >= 0;) {
			// The first pass sums the lengths so the result is allocated only once.
			arraySlotsCount += stringArrayArray[idx].length;
		}
		final char[] result = new char[arraySlotsCount];

		int pos = 0;
		for (int idx = 0; idx < count; idx++) {
			System.arraycopy(stringArrayArray[idx], 0, result, pos,
					stringArrayArray[idx].length);
			pos += stringArrayArray[idx].length;
		}
		return result;
	}
	
	// ------------ functions to build parsers (skip white chars, etc...) ---------
	
	public static int skipWhitespace(char[] array, int pos) {
		// There is no bounds check: a non-whitespace char must occur at or after pos, or the array
		// access throws.
		while (Character.isWhitespace(array[pos])) {
			pos++;
		}
		return pos;
	}
	
	public static int skipWhitespaceBackward(char[] array, int from) {
		int pos = from - 1;
		// A non-whitespace char must occur before from. Returns the index just past it: "ab  "
		// with from 4 gives 2.
		while (Character.isWhitespace(array[pos])) {
			pos--;
		}
		return pos + 1;
	}
	
	public static int skipNonWhitespace(char[] array, int pos) {
		// A whitespace char must occur at or after pos, or the scan runs past the end.
		while (!Character.isWhitespace(array[pos])) {
			pos++;
		}
		return pos;
	}
	
	public static int indexOfLineBreak(char[] array, int pos) {
		for (int lim = array.length; pos < lim; pos++) {
			char c = array[pos];
			if (c == '\n' || c == '\r') {
				return pos;
			}
		}
		// array.length signals that no '\n' or '\r' follows pos.
		return array.length;
	}
	
	// ------------ encode/decode special chars using '_' escapes -------------

	public static char[] escape(char[] array) {
		return escape(array, 0, array.length);
	}

	public static char[] escape(char[] array, int from, int to) {
		// array of char, where the escaped chars are stored
		// it will be of size (to-from)*6 as it the longest size can take
		// a representation of a unicode char in this protocol
		final char[] result = new char[(to - from) * 6];
		int resultIdx = -1;
		// process the content of the string
		char c;
		for (int idx = from - 1; ++idx < to;) {
			switch (c = array[idx]) {
			// Each of these seven chars becomes '_' followed by a digit from '1' to '7'. unescape
			// holds the reverse mapping, so both tables must change together.
			case '_':
				resultIdx++;
				result[resultIdx] = '_';
				resultIdx++;
				result[resultIdx] = '1';
				break;
			case ';':
				resultIdx++;
				result[resultIdx] = '_';
				resultIdx++;
				result[resultIdx] = '2';
				break;
			case '[':
				resultIdx++;
				result[resultIdx] = '_';
				resultIdx++;
				result[resultIdx] = '3';
				break;
			case '<':
				resultIdx++;
				result[resultIdx] = '_';
				resultIdx++;
				result[resultIdx] = '4';
				break;
			case '>':
				resultIdx++;
				result[resultIdx] = '_';
				resultIdx++;
				result[resultIdx] = '5';
				break;
			case '.':
				resultIdx++;
				result[resultIdx] = '_';
				resultIdx++;
				result[resultIdx] = '6';
				break;
			case '-':
				resultIdx++;
				result[resultIdx] = '_';
				resultIdx++;
				result[resultIdx] = '7';
				break;

			default:
				// check for unicode expansion, or anything unclear
				if ((c) > 127) {
					// "0" is the flag for unicode encoding
					resultIdx++;
					result[resultIdx] = '_';
					resultIdx++;
					result[resultIdx] = '0';
					// produce the hex. encoding
					// manually copy that chunk of char in the
					// array...
					final char[] encodedHex = Integer.toHexString((int) c)
							.toCharArray();
					// toHexString has no leading zeros, so the output is padded up to four digits.
					// A char never needs more than four.
					final int len = encodedHex.length;
					// need to fill the gap with 0 if the chunk is not aligned
					for (int j = len; ++j <= 4;) {
						resultIdx++;
						result[resultIdx] = '0';
					}
					for (int j = -1; ++j < len;) {
						resultIdx++;
						result[resultIdx] = encodedHex[j];
					}
				} else {
					// this is an acceptable char without escaping
					resultIdx++;
					result[resultIdx] = c;
				}
				break;
			}
		}
		// char[] of the right size is returned to save memory
		final char[] resultRightSize = new char[resultIdx + 1];
		System.arraycopy(result, 0, resultRightSize, 0, resultIdx + 1);
		return resultRightSize;
	}

	@Nullable
	public static char[] unescape(char[] array) {
		return unescape(array, 0, array.length);
	}

	@Nullable
	public static char[] unescape(char[] array, int from, int to) {
		// array of char, where the unescaped chars are stored
		// the result is never longer than the escaped input
		final char[] result = new char[to - from];
		int resultIdx = -1;

		// process the content of the string
		for (int idx = from; idx < to;) {
			char c = array[idx++];
			if (c == '_') {
				// A trailing '_' has no code to read, so the whole input is rejected with null.
				if (idx == to) {
					// error, string can't end with a '_'
					return null;
				}
				// look at the next char
				char next = array[idx++];
				switch (next) {
				case '1':
					resultIdx++;
					result[resultIdx] = '_';
					break;
				case '2':
					resultIdx++;
					result[resultIdx] = ';';
					break;
				case '3':
					resultIdx++;
					result[resultIdx] = '[';
					break;
				case '4':
					resultIdx++;
					result[resultIdx] = '<';
					break;
				case '5':
					resultIdx++;
					result[resultIdx] = '>';
					break;
				case '6':
					resultIdx++;
					result[resultIdx] = '.';
					break;
				case '7':
					resultIdx++;
					result[resultIdx] = '-';
					break;
				// "_0" must be followed by four hex digits. Fewer digits, or digits that don't
				// parse, give null.
				case '0':
					// need to check enough chars after...
					if (idx + 4 <= to) {
						char result16b;
						try {
							// substring is taken from the whole array, so idx is an absolute
							// position, not one relative to from.
							result16b = (char) Integer.parseInt(new String(
									array).substring(idx, idx + 4), 16);
						} catch (NumberFormatException e) {
							// error, wrong unicode encoding
							return null;
						}
						idx += 4;
						resultIdx++;
						result[resultIdx] = result16b;
					} else {
						// error, wrong unicode encoding
						return null;
					}
					break;
				default:
					// An unknown code after '_' yields that code char itself: "_x" becomes "x".
					resultIdx++;
					result[resultIdx] = next;
					break;
				}
			} else {
				// unescaped char, just copy it
				resultIdx++;
				result[resultIdx] = c;
			}
		}

		// char[] of the right size is returned to save memory
		final char[] resultRightSize = new char[resultIdx + 1];
		System.arraycopy(result, 0, resultRightSize, 0, resultIdx + 1);
		return resultRightSize;
	}

	// ---------------- bytes operations --------------------

	public static byte[] getBytes(char[] arrayOfChars) {
		return CharArrays.getBytes(arrayOfChars, 0, arrayOfChars.length);
	}

	public static byte[] getBytes(char[] arrayOfChars, int start, int end) {
		final byte[] bytesResult = new byte[end - start];
		for (int i = bytesResult.length; --i >= 0;) {
			final char c = arrayOfChars[start + i];
			// Only chars up to 0xFF convert without loss. The cast keeps the low 8 bits, so 'A'
			// gives 65.
			assert (c & 0xFF00) == 0;
			bytesResult[i] = (byte) c;
		}
		return bytesResult;
	}

	// ------------------------------------------------------------ copyFrom

	public static char[] copyFrom(char[] a, int from) {
		return copyRange(a, from, a.length);
	}

	// ----------------------------------------------------------- copyRange

	public static char[] copyRange(char[] a, int start, int end) {
		final char[] result = new char[end - start];
		System.arraycopy(a, start, result, 0, result.length);
		return result;
	}
}
