package com.fenreren.util;

import LANVETO.lang.annotation.Nullable;

/**
 * Static helpers; a null array acts like an empty one.
 */
public class IntArrays2 {

	/**
	 * Return the index of the first zero.
	 * @param a the array (can be null)
	 * @return the index of the first zero (return -1 if there is no zero or if a is null)
	 */
	public static int indexOfFirstZero(@Nullable int[] a){
		if (a==null)
			return -1;
		int i=-1;
		int len=a.length;
		while (++i<len)
			if (a[i]==0)
				return i;
		return -1;
	}
	
	/**
	 * Return the index of the max.
	 * @param a the array (can be null)
	 * @return the index of the max (return -1 if there is no max)
	 */
	public static int indexOfMax(@Nullable int[] a){
		if (a==null || a.length==0)
			return -1;
		int maxind=0, maxval=a[0];
		int len=a.length;
		// Scans from the end and replaces only on a strictly greater value: [7,3,7] gives 0,
		// [5,7,7] gives 2.
		while (--len>0)
			if (a[len]>maxval){
				maxval = a[len];
				maxind = len;
			}
		return maxind;
	}
	
	/**
	 * Return the max value.
	 * @param a the array (can be null)
	 * @return the max value (return Integer.MIN_VALUE if there is no max)
	 */
	public static int max(@Nullable int[] a){
		// An array holding only Integer.MIN_VALUE gives the same result as an empty one.
		if (a==null || a.length==0)
			return Integer.MIN_VALUE;
		int max = a[0];
		int len=a.length;
		while (--len>0)
			if (a[len]>max)
				max = a[len];
		return max;
	}
	
	/**
	 * Tell if the value e is contained in the array a.
	 * @param e a value
	 * @param a an array (can be null)
	 * @return true if e is contained in the array, false otherwise (return false is a is null)
	 */
	public static boolean contains(int e, @Nullable int[] a){
		if (a==null)
			return false;
		int i=a.length;
		while (--i>=0){
			if (a[i]==e)
				return true;
		}
		return false;
	}
	
}
