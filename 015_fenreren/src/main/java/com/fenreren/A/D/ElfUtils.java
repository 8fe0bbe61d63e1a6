package com.fenreren.A.D;

import com.fenreren.A.i;
import com.fenreren.A.n;
import com.fenreren.A.q;

import java.lang.reflect.Array;
import java.util.ArrayList;

/**
 * Utilities for specific ELF things.
 */
public class ElfUtils {

  /**
   * Returns all the sections of the object file of type <code>type</code>.
   * @param aof the object file to read.
   * @param type the class filter.
   * @return an array of component type <code>type</code>.
   */
  public static n[] getAllSectionsOfType(i aof, Class type) {
    ArrayList<n> aux = new ArrayList<n>();
    for (n d : aof.getSections()) {
      // The runtime class is tested, so instances of subclasses of type are kept as well.
      if (type.isAssignableFrom(d.getClass())) {
        aux.add(d);
      }
    }
    // Array.newInstance gives an array whose runtime component type is type, so callers can cast
    // it to that subclass array; type must be n or a subtype, otherwise the cast throws.
    return (n[])aux.toArray((n[])Array.newInstance(type, aux.size()));
  }

  /**
   * Adds to <code>sections</code> all the sections of the object file of type <code>clazz</code>.
   * @param aof the object file to read.
   * @param clazz the class filter.
   * @param sections the result list.
   */
  public static void getAllSectionsOfType(i aof, Class clazz, ArrayList sections) {
    // Appends in section order and does not clear the list first, so repeated calls accumulate.
    for (n d : aof.getSections()) {
      if (clazz.isAssignableFrom(d.getClass())) {
        sections.add(d);
      }
    }
  }

  public static boolean isAllocationSection(n s) {
    // Tests only the SHF_ALLOC bit; other flag bits are ignored.
    return (s.getFlags() & n.SHF_ALLOC) != 0;
  }

  /** Return <code>true</code> iff the symbol has local binding. */
  public static boolean isLocal(q s) {
    return s.getBinding() == q.STB_LOCAL;
  }

  /** Return <code>true</code> iff the symbol has weak binding. */
  public static boolean isWeak(q s) {
    return s.getBinding() == q.STB_WEAK;
  }

  /** Return <code>true</code> iff the symbol has global binding. */
  public static boolean isGlobal(q s) {
    return s.getBinding() == q.STB_GLOBAL;
  }

  /** Return <code>true</code> iff the symbol refers to a section. */
  public static boolean isTypeSection(q s) {
    return s.getType() == q.STT_SECTION;
  }

  /** Return <code>true</code> iff the symbol refers to a function. */
  public static boolean isTypeFunc(q s) {
    return s.getType() == q.STT_FUNC;
  }

  /** Return <code>true</code> iff the symbol refers to the file. */
  public static boolean isTypeFile(q s) {
    return s.getType() == q.STT_FILE;
  }

  /** Return <code>true</code> iff the symbol refers to an object. */
  public static boolean isTypeObject(q s) {
    return s.getType() == q.STT_OBJECT;
  }

  /**
   * Return <code>true</code> iff the symbol is an absolute symbol.
   */
  public static boolean isAbsolute(q s) {
    // Both conditions are required: a symbol with a section object is never absolute, whatever its
    // index.
    return s.getSection() == null
        && s.getSectionIndex() == q.SHN_ABS;
  }
  
  /**
   * Is the alignment value a constraint? ie: not 0 or 1.
   * @param a the alignment value.
   * @return <code>true</code> iff an alignment constraint is used.
   */
  public static boolean isAlignmentConstraint(int a){
    // Negative alignments throw even when assertions are disabled.
    if (a < 0)
      throw new AssertionError();
    // 0 and 1 both mean no constraint; 2, 4 or 8 are constraints.
    return a != 0 && a != 1;
  }
}
