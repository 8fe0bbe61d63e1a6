package com.fenreren.e.tree;

import LANVETO.lang.annotation.Nullable;
import com.fenreren.format.LongElement;
import com.fenreren.format.Visitor;

/**
 * Relocation with an explicit addend, which is hashed and compared on top of the base fields.
 */
public class AddendRelocation extends Relocation implements LongElement {
  public long addend;

  /**
   * Creates an addend relocation and sets the values.
   *
   * @param symbolIndex
   *            the target symbol index
   * @param target
   *            the target symbol
   * @param type
   *            the relocation type.
   * @param addend
   *            the addend (part of the relocation value).
   */
  public AddendRelocation(int symbolIndex, Command target, int type, long addend) {
    super(symbolIndex, target, type);
    this.addend = addend;
  }

  @Override
  public void accept(Visitor visitor) {
    visitor.visit(this);
  }

  /**
   *
   * @see com.fenreren.format.LongElement#getAddend()
   */
  @Override
  public long getAddend() {
    return this.addend;
  }

  @Override
  public int hashCode() {
    // Folds the 64-bit addend like Long.hashCode. For example, 0x1_0000_0003L contributes 1 ^ 3 =
    // 2.
    return 31 * super.hashCode() + (int) (this.addend ^ (this.addend >>> 32));
  }

  @Override
  public boolean equals(@Nullable Object obj) {
    if (this == obj) {
      return true;
    }
    if (!super.equals(obj)) {
      return false;
    }
    if (!(obj instanceof AddendRelocation)) {
      return false;
    }
    final AddendRelocation other = (AddendRelocation) obj;
    if (this.addend != other.addend) {
      return false;
    }
    return true;
  }

}
