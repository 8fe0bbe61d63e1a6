/*
 * Views a string object: a Cell whose field 0 references a CharArray, with a start index at offset
 * 8, a length at 12 and a cached hash at 16. getCharArray turns the array reference and start
 * index into a pointer to the first char. computeHash, equalsRef and getCharsAt walk from that
 * pointer two bytes per char, and getHash caches computeHash's result in the hash word.
 */
package ist.microjvm.heap;

import LANVETO.core.MemoryBuffer;
import LANVETO.core.Pointer;
import LANVETO.types.CharValue;
import ist.microjvm.binding.BindingBase;

public class StringObject extends Cell {

  public static final int CHAR_OFFSET = 8;
  public static final int LENGTH_OFFSET = 12;
  public static final int HASH_OFFSET = 16;
  public static final int SIZE = 20;

  public StringObject(char process) {
    super(process);
  }

  public StringObject(int rom) {
    super(rom);
  }

  public StringObject(MemoryBuffer interpreterBuffer, char bufferRelativeOffset) {
    super(interpreterBuffer, bufferRelativeOffset);
  }

  public StringObject(MemoryBuffer rom, int byteOffset) {
    super(rom, byteOffset);
  }

  public final CharArray getCharsRef() {
    return toCharArray(getField(0));
  }

  public final void setChars(CharArray v) {
    setField(0, v);
  }

  // The hash is computed lazily and cached; zero means not computed yet.
  public final int getHash() {
    int hash = readInt(HASH_OFFSET);
    // An empty string keeps hash 0 without a walk; a string whose computed hash is 0 is never
    // cached, so it is recomputed on each call.
    if ((hash == 0) && (readInt(LENGTH_OFFSET) != 0)) {
      hash = computeHash();
      if (hash != 0) {
        setHash(hash);
      }
    }
    return hash;
  }

  public final int computeHash() {
    CharValue ch = toCharValue(getCharArray());
    int len = readInt(LENGTH_OFFSET);
    int h = 0;
    // Runs length times, and not at all for 0 or a negative length; this is the String.hashCode
    // polynomial with int overflow wrapping, so "ab" gives 31 * 97 + 98 = 3105.
    while (--len >= 0) {
      char cc = ch.readChar(0);
      toCharValue(Pointer.advanceInPlace(ch, 1, Math.max(2, 1), false));
      h = (31 * h) + cc;
    }
    return h;
  }

  public final boolean equalsRef(Cell ref) {
    // A null ref, or an object whose header is not BindingBase's string class, is unequal; the
    // same address is then equal without any char being read.
    if (Pointer.same(ref, null)
        || Pointer.differ(TypeBridge.instance.headerOf(ref), BindingBase.instance.getStringClass())) {
      return false;
    }
    if (Pointer.same(this, ref)) {
      return true;
    }
    StringObject s = toStringObject(toStringObject(ref));

    int n = readInt(LENGTH_OFFSET);
    if (n != s.readInt(LENGTH_OFFSET)) {
      return false;
    }

    CharValue s1 = toCharValue(getCharArray());
    CharValue s2 = toCharValue(s.getCharArray());
    for (int i = -1; ++i < n;) {
      if (s1.readChar(0) != s2.readChar(0)) {
        return false;
      }
      toCharValue(Pointer.advanceInPlace(s1, 1, Math.max(2, 1), false));
      toCharValue(Pointer.advanceInPlace(s2, 1, Math.max(2, 1), false));
    }
    return true;
  }

  public final void setHash(int v) {
    writeInt(HASH_OFFSET, v);
  }

  public final CharValue getCharArray() {
    // The int at CHAR_OFFSET is used as the element index within the CharArray at which this
    // string's chars start.
    return toCharArray(getCharsRef()).getCharRef(readInt(CHAR_OFFSET));
  }

  public final CharValue getCharsAt(int i) {
    // With a start index of 5, i = 2 gives element 7 of the CharArray; i is not checked against
    // the length.
    return toCharValue(Pointer.advance(getCharArray(), i, Math.max(2, 1)));
  }

  public static CharArray toCharArray(Pointer p) {
    return p != null ? (new CharArray((MemoryBuffer) p.memory, p.offset)) : null;
  }

  public static CharValue toCharValue(Pointer p) {
    return p != null ? (new CharValue((MemoryBuffer) p.memory, p.offset)) : null;
  }

  public static StringObject toStringObject(Pointer p) {
    return p != null ? (new StringObject((MemoryBuffer) p.memory, p.offset)) : null;
  }

  private static final int BASE_OFFSET = 0;
  public static final int CHARS_REF_OFFSET = 4;
  public static final int CHARS_OFFSET = 4;
  public static final int HASH_REF_OFFSET = 8;
  public static final int LENGTH_FIELD_OFFSET = 12;
  public static final int HASH_FIELD_OFFSET = 16;

}
