/*
 * Static helpers that select a Frame's sections by runtime class, test Node flags and Token
 * binding, type and section fields against fixed numbers, reject non-bit values, and copy a
 * zero-terminated string out of a byte array. No state is kept between calls.
 */
package com.fenreren.e.elfmodel;

import com.fenreren.format.Frame;
import com.fenreren.format.Node;
import com.fenreren.format.Token;

import java.lang.reflect.Array;
import java.util.ArrayList;

public class ValueHelper
{
  @Deprecated
  public static <T extends Node> T[] getAllOfType(Frame file, Class<T> type) {
    ArrayList<Node> list = new ArrayList<Node>();

    for (Node component : file.getSections()) {
      if (type.isAssignableFrom(component.getClass())) {
        list.add(component);
      }
    }

    // Array.newInstance gives the array the runtime component type of type, so the unchecked cast
    // to T[] holds for callers.
    return (T[])list.toArray((Node[])Array.newInstance(type, list.size()));
  }

  /**
   * Appends matches, subclasses included, to the caller's list without clearing it, so repeated
   * calls accumulate.
   */
  public static <T extends Node> void collectOfType(Frame file, Class<T> type, ArrayList<T> list) {
    for (Node component : file.getSections()) {
      if (type.isAssignableFrom(component.getClass())) {
        list.add((T)component);
      }
    }
  }

  public static boolean isFlagged(Node section) {
    return ((section.getFlags() & 0x2) != 0);
  }

  public static boolean isEmptyKind(Token symbol) {
    return (symbol.getBinding() == 0);
  }

  public static boolean isKindTwo(Token symbol) {
    return (symbol.getBinding() == 2);
  }

  public static boolean isKindOne(Token symbol) {
    return (symbol.getBinding() == 1);
  }

  public static boolean isKindThree(Token symbol) {
    return (symbol.getType() == 3);
  }

  public static boolean isKindTwoAlt(Token symbol) {
    return (symbol.getType() == 2);
  }

  public static boolean isKindFour(Token symbol) {
    return (symbol.getType() == 4);
  }

  public static boolean isKindOneAlt(Token symbol) {
    return (symbol.getType() == 1);
  }

  public static boolean isUnsetPair(Token symbol) {
    // Both conditions must hold: a null section with any other index, or index 65521 with a
    // section set, gives false.
    return ((symbol.getSection() == null && symbol.getSectionIndex() == 65521));
  }

  public static boolean isNotBit(int bit) {
    if (bit < 0) {
      // Negative input is rejected here; 0 and 1 return false, and 2 returns true.
      throw new AssertionError();
    }
    return (bit != 0 && bit != 1);
  }

  /**
   * Copies the zero-terminated byte string starting at startIndex, terminator included.
   * Returns an empty array when no terminator is found.
   */
  public static byte[] copyCString(byte[] textData, int startIndex) {
    int finalIndex = startIndex;
    while (finalIndex < textData.length && textData[finalIndex] != 0) {
      finalIndex++;
    }

    if (finalIndex >= textData.length) {
      return new byte[0];
    }

    // The length counts the terminator: bytes {5, 6, 0} read from index 0 stop at finalIndex 2,
    // giving a 3-byte copy.
    byte[] text = new byte[finalIndex - startIndex + 1];
    System.arraycopy(textData, startIndex, text, 0, text.length);

    return text;
  }
}
