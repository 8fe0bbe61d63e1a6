package com.fenreren.e.tree;

import LANVETO.lang.annotation.Nullable;
import com.fenreren.format.Blob;
import com.fenreren.format.Quantity;
import com.fenreren.format.Visitor;
import com.fenreren.util.ByteArrays;
import com.bravetor.symbol.ByteSymbolConverter;

import java.util.Arrays;

/**
 * String section whose data is a run of NUL-terminated byte strings addressed by offset.
 */
public class StringTable extends Record implements Blob {

  /** The string section data. */
  public byte[] data;

  /**
   * data is kept by reference. Appends replace it with a new array.
   */
  public StringTable(byte[] bytes, int headersize, int size, Quantity seg, int align, int flags, byte[] data) {
    super(bytes, headersize, size, seg, align, flags);
    this.data = data;
  }

  /**
   *
   * @see com.fenreren.format.Blob#getContent()
   */
  @Override
  public byte[] getContent() {
    return this.data;
  }


  /**
   * Reads the string at the given offset in this string table.
   *
   * @param converter
   *            the converter applied to the string bytes.
   * @param offset
   *            the string offset.
   * @return the converted bytes of the found string.
   */
  public byte[] readString(ByteSymbolConverter converter, int offset) {
    int base = offset;
    byte[] data = this.data;
    // Scans to the terminating zero, which the end index passed to addSymbol excludes. For example,
    // "ab\0" at offset 0 ends at 2.
    while (data[base] != (byte) 0) {
      base += 1;
    }
    return converter.addSymbol(data, offset, base);
  }

  /**
   * Finds the given characters, as a string ending with \00, in the string section and returns its offset.
   *
   * @param text
   *            the string to find in the table.
   * @return the offset of the string in the table, or <code>-1</code> if not found.
   */
  public int addString(char[] text) {
    // Each char is narrowed to its low byte. The extra last slot stays 0 as the terminator, so
    // "ab" becomes 61 62 00.
    byte[] encoded = new byte[text.length + 1];
    int base = text.length;
    while (--base >= 0) {
      encoded[base] = (byte) text[base];
    }
    return indexOf(encoded);
  }

  public int indexOf(byte[] single) {
    // Matches by byte content. It returns -1 when absent, which add relies on.
    return ByteArrays.indexOf(this.data, single);
  }

  /**
   * Finds a string in the string section or adds it if not found and returns its offset.
   * <p>
   * This method is relatively simple and tries to find the string exactly as it is provided.
   *
   * @param stringBytes
   *            string bytes, including \00 at the end of the string content
   * @return offset of the string in the section
   */
  public int addOrFind(byte[] stringBytes) {
    return add(stringBytes, true);
  }

  /**
   * With findOnly false the bytes are always appended, even if already present.
   */
  public int add(byte[] stringBytes, boolean findOnly) {
    if (findOnly) {
      int index = ByteArrays.indexOf(this.data, stringBytes);
      if (index != -1) {
        return index;
      }
    }
    byte[] existing = this.data;
    int offset = existing.length;
    byte[] newcontent = new byte[existing.length + stringBytes.length];
    System.arraycopy(existing, 0, newcontent, 0, offset);
    System.arraycopy(stringBytes, 0, newcontent, offset, stringBytes.length);

    this.data = newcontent;
    // The new string starts at the old length. For example, 10 existing bytes plus "ab\0" give
    // offset 10 and length 13.
    return offset;
  }

  @Override
  public void accept(Visitor visitor) {
    visitor.visit(this);
  }

  @Override
  public int hashCode() {
    // Hash and equals use data by content on top of Record.
    return 31 * super.hashCode() + Arrays.hashCode(this.data);
  }

  @Override
  public boolean equals(@Nullable Object other) {
    if (this == other) {
      return true;
    }
    if (!super.equals(other)) {
      return false;
    }
    if (!(other instanceof StringTable)) {
      return false;
    }
    final StringTable o = (StringTable) other;
    return equalBytes(this.data, o.data);
  }

}
