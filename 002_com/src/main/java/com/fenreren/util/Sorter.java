/*
 * Sorts arrays in place using one quicksort shape: ranges of at most six elements get
 * adjacent-swap passes, and larger ones are partitioned around their last element, then both sides
 * are recursed on. Variants order int keys alone, int keys carrying a parallel int or Object
 * payload, Objects through ObjectEquality.areEqual, and Orderables through isBefore.
 * quickSortIterative replaces recursion with an explicit stack. All begin and end bounds are
 * inclusive, and no state is shared between calls.
 */
package com.fenreren.util;

public class Sorter
{
  public static void sort(int[] elements) {
    quickSort(elements, 0, elements.length - 1);
  }

  public static void quickSort(int[] elements, int begin, int end) {
    // Ranges of at most six elements, such as begin 0 and end 5, skip partitioning; this also
    // absorbs empty and single-element ranges, where end - begin is negative or zero.
    if (end - begin <= 5) {
      // small ranges are handled by insertion sort
      insertionSort(elements, begin, end);
    } else {
      int x = begin - 1;
      int y = end;
      // The last element is the pivot; the left scan always stops on it at end, since it is not
      // less than itself, and the right scan stops at begin at the latest.
      int valueElement = elements[end];
      while (true) {
        while (elements[++x] < valueElement);
        while (valueElement < elements[--y] && y != begin);
        // Scans that meet or cross end the pass; otherwise the pair on the wrong sides is swapped.
        // Keys equal to the pivot stop both scans, so duplicates are split across both sides.
        if (x >= y)
          break;  int tmp2 = elements[x];
        elements[x] = elements[y];
        elements[y] = tmp2;
      }
      // x is the first slot not less than the pivot, so moving the pivot there leaves
      // smaller-or-equal keys to its left and larger-or-equal keys to its right, and x is final.
      int tmp = elements[x];
      elements[x] = elements[end];
      elements[end] = tmp;

      // The smaller side is sorted first; the pivot at x is excluded from both calls.
      if (x - begin < end - x) {
        quickSort(elements, begin, x - 1);
        quickSort(elements, x + 1, end);
      } else {
        quickSort(elements, x + 1, end);
        quickSort(elements, begin, x - 1);
      }
    }
  }

  public static void insertionSort(int[] elements, int begin, int end) {
    // Each outer pass carries the largest remaining key up to y, then y shrinks: [3, 1, 2] becomes
    // [1, 2, 3] after the first pass, and the second pass finds nothing to swap.
    int y = end + 1; while (--y > begin) {
      for (int x = begin - 1; ++x < y;) {
        if (elements[x] > elements[x + 1]) {
          int tmp = elements[x];
          elements[x] = elements[x + 1];
          elements[x + 1] = tmp;
        }
      }
    }
  }

  public static void sort(int[] elements, int[] payloads) {
    // Keys and payloads must match in length; the check throws before anything moves.
    if (elements.length != payloads.length) {
      throw new IndexOutOfBoundsException();
    }
    quickSortWithPayload(elements, 0, elements.length - 1, payloads);
  }

  public static void insertionSortWithPayload(int[] elements, int begin, int end, int[] payloads) {
    int y = end + 1; while (--y > begin) {
      for (int x = begin - 1; ++x < y;) {
        if (elements[x] > elements[x + 1]) {
          int tmp = elements[x];
          elements[x] = elements[x + 1];
          elements[x + 1] = tmp;
          // The payload swap mirrors each key swap, so payloads[i] stays paired with elements[i].
          tmp = payloads[x];
          payloads[x] = payloads[x + 1];
          payloads[x + 1] = tmp;
        }
      }
    }
  }

  public static void quickSortWithPayload(int[] elements, int begin, int end, int[] payloads) {
    if (end - begin <= 5) {

      insertionSortWithPayload(elements, begin, end, payloads);
    } else {
      int x = begin - 1;
      int y = end;
      int valueElement = elements[end];
      while (true) {
        while (elements[++x] < valueElement);
        while (valueElement < elements[--y] && y != begin);
        if (x >= y)
          break;  int tmp2 = elements[x];
        elements[x] = elements[y];
        elements[y] = tmp2;
        tmp2 = payloads[x];
        payloads[x] = payloads[y];
        payloads[y] = tmp2;
      }
      int tmp = elements[x];
      elements[x] = elements[end];
      elements[end] = tmp;

      tmp = payloads[x];
      payloads[x] = payloads[end];
      payloads[end] = tmp;

      if (x - begin < end - x) {
        quickSortWithPayload(elements, begin, x - 1, payloads);
        quickSortWithPayload(elements, x + 1, end, payloads);
      } else {
        quickSortWithPayload(elements, x + 1, end, payloads);
        quickSortWithPayload(elements, begin, x - 1, payloads);
      }
    }
  }

  public static void sort(int[] elements, Object[] payloads) {
    if (elements.length != payloads.length) {
      throw new IndexOutOfBoundsException();
    }
    quickSortWithPayload(elements, 0, elements.length - 1, payloads);
  }

  public static void quickSortWithPayload(int[] elements, int begin, int end, Object[] payloads) {
    if (end - begin <= 5) {

      insertionSortWithPayload(elements, begin, end, payloads);
    } else {
      int x = begin - 1;
      int y = end;
      int valueElement = elements[end];
      while (true) {
        while (elements[++x] < valueElement);
        while (valueElement < elements[--y] && y != begin);
        if (x >= y)
          break;  int tmp2 = elements[x];
        elements[x] = elements[y];
        elements[y] = tmp2;
        Object otmp2 = payloads[x];
        payloads[x] = payloads[y];
        payloads[y] = otmp2;
      }
      int tmp = elements[x];
      elements[x] = elements[end];
      elements[end] = tmp;

      Object otmp = payloads[x];
      payloads[x] = payloads[end];
      payloads[end] = otmp;

      if (x - begin < end - x) {
        quickSortWithPayload(elements, begin, x - 1, payloads);
        quickSortWithPayload(elements, x + 1, end, payloads);
      } else {
        quickSortWithPayload(elements, x + 1, end, payloads);
        quickSortWithPayload(elements, begin, x - 1, payloads);
      }
    }
  }

  public static void insertionSortWithPayload(int[] elements, int begin, int end, Object[] payloads) {
    int y = end + 1; while (--y > begin) {
      for (int x = begin - 1; ++x < y;) {
        if (elements[x] > elements[x + 1]) {
          int tmp = elements[x];
          elements[x] = elements[x + 1];
          elements[x + 1] = tmp;
          Object otmp = payloads[x];
          payloads[x] = payloads[x + 1];
          payloads[x + 1] = otmp;
        }
      }
    }
  }

  public static void sortWithComparator(Object[] objects, ObjectEquality comparator) {
    quickSortWithComparator(objects, 0, objects.length - 1, comparator);
  }

  /**
   * areEqual takes the place of < in the int sort: areEqual(a, b) true means a belongs before b,
   * and areEqual(p, p) must be false so the left scan halts at the pivot.
   */
  public static void quickSortWithComparator(Object[] objects, int begin, int end, ObjectEquality comparator) {
    if (end - begin <= 5) {

      insertionSortWithComparator(objects, begin, end, comparator);
    } else {
      int x = begin - 1;
      int y = end;
      Object valueElement = objects[end];
      while (true) {
        while (comparator.areEqual(objects[++x], valueElement));
        while (comparator.areEqual(valueElement, objects[--y]) && y != begin);
        if (x >= y)
          break;  Object tmp2 = objects[x];
        objects[x] = objects[y];
        objects[y] = tmp2;
      }
      Object tmp = objects[x];
      objects[x] = objects[end];
      objects[end] = tmp;

      if (x - begin < end - x) {
        quickSortWithComparator(objects, begin, x - 1, comparator);
        quickSortWithComparator(objects, x + 1, end, comparator);
      } else {
        quickSortWithComparator(objects, x + 1, end, comparator);
        quickSortWithComparator(objects, begin, x - 1, comparator);
      }
    }
  }

  public static void insertionSortWithComparator(Object[] objects, int begin, int end, ObjectEquality comparator) {
    int y = end + 1; while (--y > begin) {
      for (int x = begin - 1; ++x < y;) {
        // Swaps when the right neighbour reports areEqual against the left one, matching the
        // before-test used in partitioning.
        if (comparator.areEqual(objects[x + 1], objects[x])) {
          Object tmp = objects[x];
          objects[x] = objects[x + 1];
          objects[x + 1] = tmp;
        }
      }
    }
  }

  /**
   * This variant has no size cutoff: every range with end > begin is partitioned, and ranges with
   * end <= begin are popped and dropped.
   */
  public static void quickSortIterative(int[] elements, int begin, int end) {
    // explicit stack of (end, begin) pairs instead of recursion
    int[] stack = new int[32];

    // sp indexes the top int. Pairs are pushed end then begin and popped begin then end, so sp > 0
    // means at least one pair is pending. The 32 ints hold 16 pairs, and a 17th push throws
    // ArrayIndexOutOfBoundsException.
    int sp = -1;
    stack[++sp] = end;
    stack[++sp] = begin;

    while (sp > 0) {
      begin = stack[sp--];
      end = stack[sp--];
      if (end > begin) {

        int x = begin - 1;
        int y = end;
        int valueElement = elements[end];
        while (true) {
          while (elements[++x] < valueElement);
          while (valueElement < elements[--y] && y != begin);
          if (x >= y)
            break;  int tmp2 = elements[x];
          elements[x] = elements[y];
          elements[y] = tmp2;
        }
        int tmp = elements[x];
        elements[x] = elements[end];
        elements[end] = tmp;

        // The larger side is pushed first, so the smaller side, pushed last, is popped and split
        // next.
        if (x - begin > end - x) {
          stack[++sp] = x - 1;
          stack[++sp] = begin;
          stack[++sp] = end;
          stack[++sp] = x + 1;
        } else {
          stack[++sp] = end;
          stack[++sp] = x + 1;
          stack[++sp] = x - 1;
          stack[++sp] = begin;
        }
      }
    }
  }

  /**
   * Passes length - 1 as the inclusive end; an empty array gives end -1, and nothing happens.
   */
  public static void sortOrderable(Orderable[] objects) {
    quickSortOrderable(objects, 0, objects.length - 1);
  }

  public static void quickSortOrderable(Orderable[] objects, int begin, int end) {
    if (end - begin <= 5) {

      insertionSortOrderable(objects, begin, end);
    } else {
      int x = begin - 1;
      int y = end;
      // isBefore takes the place of < here, again with the last element as pivot.
      Orderable valueElement = objects[end];
      while (true) {
        while (objects[++x].isBefore(valueElement));
        while (valueElement.isBefore(objects[--y]) && y != begin);
        if (x >= y)
          break;  Orderable tmp2 = objects[x];
        objects[x] = objects[y];
        objects[y] = tmp2;
      }
      Orderable tmp = objects[x];
      objects[x] = objects[end];
      objects[end] = tmp;

      if (x - begin < end - x) {
        quickSortOrderable(objects, begin, x - 1);
        quickSortOrderable(objects, x + 1, end);
      } else {
        quickSortOrderable(objects, x + 1, end);
        quickSortOrderable(objects, begin, x - 1);
      }
    }
  }

  public static void insertionSortOrderable(Orderable[] objects, int begin, int end) {
    int y = end + 1; while (--y > begin) {
      for (int x = begin - 1; ++x < y;) {
        if (objects[x + 1].isBefore(objects[x])) {
          Orderable tmp = objects[x];
          objects[x] = objects[x + 1];
          objects[x + 1] = tmp;
        }
      }
    }
  }

  /**
   * upto is the inclusive last index: upto 3 sorts indices 0 through 3 and leaves the rest as they
   * are.
   */
  public static void sortOrderableUpTo(Orderable[] objects, int upto) {
    quickSortOrderable(objects, 0, upto);
  }
}
