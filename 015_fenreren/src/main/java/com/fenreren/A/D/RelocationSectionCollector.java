package com.fenreren.A.D;

import com.fenreren.A.b;
import com.fenreren.A.c;
import com.fenreren.A.d;
import com.fenreren.A.e;
import com.fenreren.A.f;
import com.fenreren.A.g;
import com.fenreren.A.i;
import com.fenreren.A.j;
import com.fenreren.A.k;
import com.fenreren.A.l;
import com.fenreren.A.m;
import com.fenreren.A.n;
import com.fenreren.A.o;
import com.fenreren.A.p;
import com.fenreren.A.q;
import com.fenreren.A.r;
import com.fenreren.A.s;
import com.fenreren.A.t;

import java.util.ArrayList;

/**
 * This visitor is designed to collect the relocation sections using a same relocation ref(section) section.
 * <p> no synchronization is done here.
 *
 */
public class RelocationSectionCollector implements d  {

  /**
   * State lives in fields and is replaced on each getSections call, so one instance must not serve
   * concurrent calls.
   */
  private ArrayList<m> relocationSections;
  private j section;


  /**
   * Returns the relocation sections of a program bits section. The first element is the first relocation
   * section met.
   * @param obj the object file defining the relocatable sections.
   * @param s the program bits section whose relocation have been performed.
   * @return the array of the sections.
   */
  public m[] getSections(i obj, j s) {

    // Both fields are set before the traversal, because matches are reported only through
    // visitRelocationSection.
    this.section = s;
    final ArrayList<m> result = new ArrayList<m>();
    this.relocationSections = result;

    obj.generateUsing(this);

    // Copied into an exact-size array; no match gives an empty array, never null.
    final m[] array = new m[result.size()];
    result.toArray(array);

    return array;
  }


  /** @see d#visitDwarf2Section(b) */
	public void visitDwarf2Section(b dwarf) {/*nothing*/}

  /*
   * @see d#visitNoBitsSection(g)
   */
  public void visitNoBitsSection(g noBitsSection) {
    // nothing.
  }


  /**
   * @see d#visitObjectFile(i)
   * visitor code
   */
  public void visitObjectFile(i obj) {
    n[] sections = obj.getSections();
    // Sections are visited from last to first, so the result lists the relocation section with the
    // highest index first.
    for (int i = sections.length; --i >= 0;) {
      sections[i].generateUsing(this);
    }
  }


  /*
   * @see d#visitGroupSection(e)
   * visitor code
   */
  public void visitGroupSection(e groupSection) {
    // nothing.
  }


  /*
   * @see d#visitProgBitsSection(j)
   * visitor code
   */
  public void visitProgBitsSection(j progBitsSection) {
    // NOP.
  }


  /**
   * @see d#visitRelocationEntry(k)
   * visitor code.
   */
  public void visitRelocationEntry(k entry) {
    // nothing.
  }

  /**
   * @see d#visitRelocationEntryAddend(l)
   */
  public void visitRelocationEntryAddend(l entry) {
    // nothing.
  }

  /**
   * Stores the relocation section if it refers to the searched section.
   * @param relocationSection relocation section to process
   * @see d#visitRelocationSection(m)
   */
  public void visitRelocationSection(m relocationSection) {
    // Identity comparison: only relocation sections targeting exactly this section object are
    // kept; equal but distinct sections are not matched.
    if (relocationSection.getSection() == this.section) {
      // relocationSections is set only by getSections, so a traversal started any other way fails
      // here.
      assert (this.relocationSections != null);
      this.relocationSections.add(relocationSection);
    }
  }


  /**
   * @see d#visitSegment(o)
   */
  public void visitSegment(o dws) {/*nothing*/}


  /*
   * @see d#visitStringSection(p)
   * visitor code
   */
  public void visitStringSection(p stringSection) {
    // nothing.
  }


  /**
   * @see d#visitSymbolTableEntry(q)
   * visitor code.
   */
  public void visitSymbolTableEntry(q entry) {
    // NOP.
  }


  /*
   * @see d#visitSymbolTableSection(r)
   * visitor code
   */
  public void visitSymbolTableSection(r symbolTableSection) {
    //nothing.
  }

  /*
   * @see d#visitDynamicSection(c)
   */
  public void visitDynamicSection(c dynSection) {
    // nothing.
  }

  /*
   * @see d#visitHashSection(f)
   */
  public void visitHashSection(f hashSection) {
    // nothing.
  }

  /*
   * @see d#visitVersymSection(t)
   */
  public void visitVersymSection(t versymSection) {
    // nothing.
  }

  /*
   * @see d#visitVerneedSection(s)
   */
  public void visitVerneedSection(s verneedSection) {
    // nothing.
  }
}
