package com.fenreren.util;

public class IntArrays {
    
    /**
     * Searches a sub-range of a specified array for a specified value.
     * 
     * <p>This function uses the binary-search algorithm to search the array for
     * the specified value.
     * 
     * <p>Valid index range is the interval of full range (
     * <code>0 &lt;= start..end &lt;= data.length-1)</code>) of arrays. If array
     * bounds are not respected then result is undefined.
     * 
     * @param data an array of int which contains the values in ascending order.
     * @param start range beginning (inclusive)
     * @param end range ending (inclusive)
     * @param value expected value
     * @return the index of the found value. If value is not found then -1 is
     *         returned
     */
    public static int binarySearchRange(int[] data, int start, int end, int value) {
        
        while (start < end) {
            // searching mean
            int m = (start + end) / 2;
            if (data[m] == value) {
                return m;
            } else if (data[m] < value) {
                start = m + 1;
            } else {
                end = m - 1;
            }
        }
        
        // check position =end
        return (data[start] == value) ? start : -1;
    }
    
    /**
     * Searches for the index of a specified value in an array. If not found, it
     * returns the insertion point where the <code>value</code> must be
     * inserted.
     * 
     * <p>This function uses the binary-search algorithm to search the array for
     * the specified value.
     * 
     * <p></p>Array is supposed as an ascend ordered.</p>
     * 
     * @param data an array of int which contains the values.
     * @param value expected value
     * @return the index of the searched <code>value</code>. Returns -1 if the
     *         value is not found and it returns the value insertion point.
     */
    public static int insertionPoint(int[] data, int value) {
        int nb = data.length;
        
        // An empty array returns -1 without searching, since searchIndex would read data[0].
        if (nb == 0) {
            return -1;
        }
        
        int idx = searchIndex(data, 0, nb - 1, value);
        // -2 is folded into -1, so -1 means both an empty array and a value below the first
        // element.
        if (idx == -2) {
            // always before first element
            return -1;
        }
        if (idx == -1) {
            // always after last element
            return nb;
        }
        // Otherwise this is the index of the value, or of the largest element below it. Example:
        // [10, 20, 30] gives 1 for 25 and 3 for 35.
        return idx;
    }

    /**
     * Searches for the index of a specified value in an array. If not found, it
     * returns the insertion point where the <code>value</code> must be
     * inserted.
     * 
     * <p>This function uses the binary-search algorithm to search the array for
     * the specified value.
     * 
     * <p></p>Array is supposed as an ascend ordered.</p>
     * 
     * @param data an array of int which contains the values.
     * @param value expected value
     * @return <ul>
     *         <li>-2 if the value is lower than the lowest value of the
     *         <code>array</code>
     *         <li>-1 if the value is higher than the highest value
     *         <code>array</code>
     *         <li>the index of the searched <code>value</code>. Returns -1 if
     *         the value is not found and it returns the value insertion point.
     */
    public static int searchIndex(int[] data, int start, int end, int value) {
        // right is exclusive. Elements before left are below value and elements from right on are
        // above it, so when the two meet, value would sit between left - 1 and left.
        int left = start;
        int right = end + 1;
        int idx = (left + right) / 2;
        while (data[idx] != value) {
            // LT search
            if (data[idx] < value) {
                left = idx + 1;
            } else {
                // GT search
                right = idx;
            }
            // Value is not found
            if (left == right) {
                // left never moved, so value is below data[start].
                if (left == start) {
                    // always before first element
                    return -2;
                } else if (left == (end + 1)) {
                    // always after last element
                    return -1;
                } else {
                    // This is the index of the largest element below value. With [10, 20, 30] and
                    // 25 the search ends with left at 2 and returns 1.
                    return left - 1;
                }
            }
            idx = (left + right) / 2;
        }
        return idx;
    }
}
