/*
 * Wraps a Section so that hashing and equality use the reference identity of that section, not the
 * section's own equals or hashCode.
 */
package com.bravetor.soar.optimizer.emit;

import LANVETO.annotation.nullness.Nullable;
import com.fenreren.elf.Section;

public class IdentityKey
{
  private final Section target;

  public IdentityKey(Section target)
  {
    this.target = target;
  }

  @Override
  public int hashCode()
  {
    return System.identityHashCode(this.target);
  }

  @Override
  public boolean equals(@Nullable Object obj)
  {
    assert obj != null;
    return ((IdentityKey)obj).target == this.target;
  }
}
