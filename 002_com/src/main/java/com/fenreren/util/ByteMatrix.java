/*
 * Compares and flattens two-dimensional byte arrays: deepEquals passes each row pair to
 * ByteArrays.arrayEquals, sameRows only checks that rows are the same array objects, and flatten
 * hands the rows to SequenceMerger.
 */
package com.fenreren.util;

/**
 * This utility class provides support for matrices of bytes.
 */
public class ByteMatrix {

	static public boolean deepEquals(byte[][] array1, byte[][] array2) {
		int r = array1.length;

		if(r != array2.length) {
			return false;
		}

		for(int i = 0; i < r; i++) {
			if(!ByteArrays.arrayEquals(array1[i], array2[i])) {
				return false;
			}
		}
		
		return true;
	}
	
	static public boolean sameRows(byte[][] array1, byte[][] array2) {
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

	static public byte[] flatten(byte[][] bytes) {
		return (new SequenceMerger(bytes)).toBytes();
	}
}
