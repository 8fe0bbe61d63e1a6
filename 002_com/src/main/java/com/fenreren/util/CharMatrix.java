package com.fenreren.util;

/**
 * This class provides a set of helpful operations on matrices of characters.
 * it includes reduction of a matrix to a line, check for row conditions,
 * removing a row and check repetitive row patterns.
 */
public abstract class CharMatrix {

	/**
	 * This method reduces all the characters to a single character line. There is no
	 * delimiting character.
	 * 
	 * @param chars The input characters.
	 * @return A single character line.
	 */
	public static char[] flatten(char[][] chars) {
		return (new SequenceMerger(chars)).toChars();
	}

	/**
	 * This method removes one row from an input array of characters.
	 * 
	 * @param chars The array of characters to manipulate.
	 * @param row The row to extract from the character row.
	 * @return The new array of rows from which the row at the index position was removed.
	 */
	public static char[][] removeRow(char[][] chars, int row) {
		return (new SequenceMerger(chars)).toCharRows(row);
	}

	/**
	 * This method compares the elements of two matrices to determine if they are equivalent. The characters
	 * for each row must be equivalent and the number of rows for the two matrices must be the same.
	 * 
	 * @param array1 The first array of characters to compare.
	 * @param array2 The second array of characters to compare.
	 * @return <code>true</code> if both arrays are the same, <code>false</code> otherwise.
	 */
	static public boolean deepEquals(char[][] array1, char[][] array2) {
		// Identical references are equal without reading any row, so two null matrices also
		// compare equal here.
		if(array1 == array2) {
			return true;
		}
		
		int r = array1.length;
		
		if(r != array2.length) {
			return false;
		}
		
		while(--r >= 0) {
			char[] row1 = array1[r];
			char[] row2 = array2[r];
			
			// Rows shared by reference are skipped. Other rows are compared character by
			// character, so equal contents in distinct arrays still match.
			if(row1 != row2) {
				int i = row1.length;
				
				if(i != row2.length) {
					return false;
				}
				
				while(--i >= 0) {
					if(row1[i] != row2[i]) {
						return false;
					}
				}
			}
		}
		
		return true;
	}

	/**
	 * Compares rows by reference only: two rows with the same characters in distinct arrays make
	 * this return false.
	 */
	static public boolean sameRows(char[][] array1, char[][] array2) {
		if(array1 == array2) {
			return true;
		}

		int r = array1.length;
		
		if(r != array2.length) {
			return false;
		}
		
		while(--r >= 0) {
			if(array1[r] != array2[r]) {
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * True only when array1 is array2 plus one trailing row that is the very suffix array, and the
	 * leading rows are the same references. For example, if array2 has 2 rows, array1 needs 3.
	 */
	static public boolean endsWith(char[][] array1, char[][] array2, char[] suffix) {
		int r = array1.length;
		
		if(r != array2.length + 1) {
			return false;
		}

		if(array1[--r] != suffix) {
			return false;
		}

		while(--r >= 0) {
			if(array1[r] != array2[r]) {
				return false;
			}
		}
		
		return true;
	}

	/**
	 * Checks that all rows of array1 but the last are the same rows as in array2, and that the
	 * last row of array1, split at the delimiter, equals the remaining rows of array2.
	 */
	static public boolean matchesSplit(char[][] array1, char delimiter, char[][] array2) {
		int r1 = array1.length;
		int r2 = array2.length;
		
		if(r1 > r2) {
			return false;
		}
		
		int r = r1 - 1;
		
		// All rows but the last are compared by reference. The loop starts at r1 - 2 because the
		// last row is split and compared below.
		while(--r >= 0) {
			if(array1[r] != array2[r]) {
				return false;
			}
		}
		
		int lastIndex = r1 - 1;
		int partIndex = lastIndex;
		char[] name = array1[lastIndex];
		int nameLen = name.length;
		int offset = 0;
		int nameIndex = -1;
		boolean lastPart = true;
		
		// Segments of the last row are compared by contents with the array2 rows from index r1 - 1
		// on. Example with '.': [a, "b.c"] matches [a, "b", "c"] when both rows a are the same
		// array. An empty segment, as in "b..c", must meet an empty row.
		split: while(true) {
			while(nameIndex < nameLen) {
				if(++nameIndex >= nameLen || name[nameIndex] == delimiter) {
					// A segment that ends at the end of the name is the last one.
					if (nameIndex == nameLen) {
						lastPart = false;
					}
					// More segments than remaining array2 rows fails the match.
					if (partIndex == r2) {
						return false;
					}
					char[] partName = array2[partIndex++];
					int partPos = partName.length;
					
					// The segment length is nameIndex - offset. A length mismatch fails before any
					// character is read.
					if(partPos != nameIndex - offset) {
						return false;
					}
					
					while(--partPos >= 0) {
						if(partName[partPos] != name[offset + partPos]) {
							return false;
						}
					}
					
					// The next segment starts just after the delimiter.
					offset = nameIndex + 1;
					
					// After the last segment the match holds only if every array2 row was used.
					// Leftover rows fail it.
					if (lastPart == false) {
						if(partIndex == r2) {
							return true;
						} else {
							return false;
						}
					} else {
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Only the row counts and the rows before the last are checked, by reference. The last rows
	 * are never compared.
	 */
	static public boolean equalsExceptLast(char[][] array1, char[][] array2) {
		if(array1 == array2) {
			return true;
		}
		int r = array1.length;

		if(r != array2.length) {
			return false;
		}

		r--;
		while(--r >= 0) {
			if(array1[r] != array2[r]) {
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * True when array1 has exactly one more row than array2 and the shared leading rows are the
	 * same references. The extra last row of array1 is not inspected.
	 */
	static public boolean startsWith(char[][] array1, char[][] array2) {
		int r = array1.length;
		
		if(r == array2.length + 1) {
			r--;
			while(--r >= 0) {
				if(array1[r] != array2[r]) {
					return false;
				}
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * This method joins the rows of the array, each followed by the delimiter, in front of the given characters.
	 * 
	 * @param array The rows to put in front of the given characters.
	 * @param prefix The characters placed after all rows.
	 * @param delimiter The delimiter character added after each row.
	 * @return A new array with the rows, delimiters and the given characters.
	 */
	static public char[] prependJoin(char[][] array, char[] prefix, char delimiter) {
		// There is one delimiter per row, so the length is prefix + row count + row characters.
		// Example: rows "a", "bc", prefix "x" and '.' give "a.bc.x", of length 1 + 2 + 3 = 6.
		int prefixLength = prefix.length;
		int length = prefixLength + array.length;
		
		for (int i = array.length; --i >= 0; ) {
			length += array[i].length;
		}
		
		char[] dest = new char[length];
		int offset = length;
		
		// The buffer is filled backwards: the prefix goes last, and each row is written just in
		// front of its own delimiter.
		offset -= prefixLength;
		System.arraycopy(prefix, 0, dest, offset, prefixLength);
		for (int i = array.length; --i >= 0; ) {
			dest[--offset] = delimiter;
			char[] rowValue = array[i];
			int rowLength = rowValue.length;
			
			offset -= rowLength;
			System.arraycopy(rowValue, 0, dest, offset, rowLength);
		}
		
		return dest;
	}
	
	static public char[] joinWithSeparator(char[][] array, char separator) {
		// There is one separator between each pair of rows, n - 1 in all.
		int length = array.length - 1;
		int n = array.length;
		
		if (n == 0) {
			return new char[0];
		}
		// A single row is returned itself, not a copy, so changing the result changes the row.
		if (n == 1) {
			return array[0];
		}
		
		for (int i = n; --i >= 0; ) {
			length += array[i].length;
		}
		
		char[] buffer = new char[length];
		int pos = length;
		
		// The loop stops at i > 0, so row 0 goes at the front with no separator before it.
		// Example: "a", "bc" with '.' give "a.bc".
		for (int i = n; --i > 0; ) {
			char[] item = array[i];
			int len = item.length;
			
			pos -= len;
			System.arraycopy(item, 0, buffer, pos, len);
			pos--;
			buffer[pos] = separator;
		}

		char[] item = array[0];
		int len = item.length;
		
		System.arraycopy(item, 0, buffer, 0, len);
		return buffer;
	}
	
	static public char[] joinRepeated(char[][] array, int repeat, char separator) {
		// Adds repeat separators between each pair of rows. Example: "a", "b" with repeat 2 and
		// '.' give "a..b", of length 2 * 1 + 2 = 4.
		int length = repeat * (array.length - 1);
		int n = array.length;
		
		if (n == 0) {
			return new char[0];
		}
		// As in joinWithSeparator, a single row is returned itself.
		if (n == 1) {
			return array[0];
		}
		
		for (int i = n; --i >= 0; ) {
			length += array[i].length;
		}
		
		char[] buffer = new char[length];
		int pos = length;
		
		for (int i = n; --i > 0; ) {
			char[] item = array[i];
			int len = item.length;
			
			pos -= len;
			System.arraycopy(item, 0, buffer, pos, len);
			// add separators
			for (int r = repeat; --r >= 0; ) {
				pos--;
				buffer[pos] = separator;
			}
		}

		char[] item = array[0];
		int len = item.length;
		
		System.arraycopy(item, 0, buffer, 0, len);
		return buffer;
	}
	
	static public char[] joinAlternating(char[][] array, char separator1, char separator2, int count) {
		int length = array.length - 1;
		
		if (array.length == 0) {
			return new char[0];
		}
		// A single row is returned itself.
		if (array.length == 1) {
			return array[0];
		}
		
		for (int i = array.length; --i >= 0; ) {
			length += array[i].length;
		}
		
		char[] buffer = new char[length];
		int pos = length;
		
		for (int i = array.length; --i > 0; ) {
			char[] item = array[i];
			int len = item.length;
			
			pos -= len;
			System.arraycopy(item, 0, buffer, pos, len);
			// count is used up from the right: the last count separators are separator2 and all
			// earlier ones are separator1. Example: "a", "b", "c" with '.', ':' and count 1 give
			// "a.b:c".
			char s = (--count >= 0) ? separator2 : separator1;
			
			pos--;
			buffer[pos] = s;
		}

		char[] item = array[0];
		int len = item.length;
		
		System.arraycopy(item, 0, buffer, 0, len);
		return buffer;
	}
	
	/**
	 * Keeps the rows before offset and joins rows offset to the end, with the delimiter, into one
	 * last row. offset must index an existing row. Example: "a", "b", "c" with '.' and offset 1
	 * give "a", "b.c".
	 */
	static public char[][] mergeTail(char[][] name, char delimiter, int offset) {
		char[][] result = new char[offset + 1][];
		int r = offset;
		while(--r >= 0) {
			result[r] = name[r];
		}
		int length = 0;
		r = name.length;
		while(--r >= offset) {
			char[] part = name[r];
			length += part.length;
		}
		// There is one delimiter between each pair of joined rows. In the example this gives 2 + 2
		// - 1 = 3.
		length += name.length - offset;
		--length;
		char[] newPart = new char[length];
		r = name.length;
		int pos = length;
		while(--r > offset) {
			char[] part = name[r];
			int len = part.length;
			
			pos -= len;
			System.arraycopy(part, 0, newPart, pos, len);
			pos--;
			newPart[pos] = delimiter;
		}
		char[] part = name[offset];
		int len = part.length;

		System.arraycopy(part, 0, newPart, 0, len);
		result[offset] = newPart;
		return result;
	}
	
	static public char[][] padRows(char[][] chars, int rowCount, int length) {
		char[][] result = new char[rowCount + length][];
		System.arraycopy(chars, 0, result, rowCount, length);
		return result;
	}
	
	static public char[] concat(char[][] array) {
		if (array.length == 0) {
			return new char[0];
		}
		if (array.length == 1) {
			// A single row is returned itself, not a copy.
			return array[0];
		}
		
		int length = 0;
		for (int i = array.length; --i >= 0; ) {
			// Null rows are skipped and add no characters.
			try {
				length += array[i].length;
			} catch (NullPointerException e) {
			}
		}
		
		char[] buffer = new char[length];
		int pos = length;
		
		for (int i = array.length; --i >= 0; ) {
			try {
				char[] item = array[i];
				int len = item.length;

				pos -= len;
				System.arraycopy(item, 0, buffer, pos, len);
			} catch (NullPointerException e) {
			}
		}

		return buffer;
	}
	
	/**
	 * Joins only the first repeat rows, with one separator between each pair, and ignores later
	 * rows. repeat must be at least 1. Example: "a", "b", "c" with '.' and 2 give "a.b".
	 */
	static public char[] joinRepeatedBack(char[][] array, char separator, int repeat) {
		int length = repeat;
		
		for(int i = repeat; --i >= 0;) {
			length += array[i].length;
		}
		// One separator was counted per row, so the last one is dropped.
		length--;
		
		char[] buffer = new char[length];
		int pos = length;
		
		for (int i = repeat; --i > 0; ) {
			char[] item = array[i];
			int len = item.length;
			
			pos -= len;
			System.arraycopy(item, 0, buffer, pos, len);
			pos--;
			buffer[pos] = separator;
		}
		char[] item = array[0];
		int len = item.length;
		
		System.arraycopy(item, 0, buffer, 0, len);
		return buffer;
	}

    /**
     * Returns a String of the rows of the array, each followed by the delimiter,
     * and then the given characters.
     * @param  array    the array of <code>char</code>.
     * @param  prefix    the characters placed after all rows.
     * @param  delimiter    the delimiter added after each row.
     * @return         a String with the elements of the array.
     */
	static public String joinToString(char[][] array, char[] prefix, char delimiter) {
		return new String(prependJoin(array, prefix, delimiter));
	}

	static public String joinAsString(char[][] key, char keySeparator) {
		return new String(joinWithSeparator(key, keySeparator));
	}


	/**
     * Checks if a character is contained by any row of the table.
     * @param grammarTable the rows to read.
     * @param testChar     the character to look for.
     * @return             a boolean set to <code>true</code>, iff the testChar is contained by grammarTable.
     */
    public static boolean containsChar(char[][] grammarTable, char testChar) {
        boolean result = false;
        char[] tmp;

        // The result flag stops both loops at the first match.
        for (int j = grammarTable.length; --j >= 0 && result == false;) {
            tmp = grammarTable[j];
            for (int k = tmp.length; --k >= 0 && result == false;) {
                if (tmp[k] == testChar) {
                    result = true;
                }
            }
        }
        return result;
    }
}
