package com.fenreren.A.C;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Allow the computation of the section order without mutating the segment.
 */
class SectionOrderBuilder {

	private final ArrayList<LayoutSection> sections = new ArrayList<LayoutSection>();
	private final HashSet<LayoutSection> added = new HashSet<LayoutSection>();
	private final int sectionCount;
	private final LayoutSegment[] loadSegments;
	private final boolean hasLoadSegments;

	/**
	 * minIndex and maxIndex bound the load segment indices; they start inverted so that minIndex >
	 * maxIndex means no load segment exists.
	 */
	private int minIndex;
	private int maxIndex;
	private int paddedIndex;
	/**
	 * Index of the only load segment that may be emitted next; load segments are emitted strictly
	 * in input order.
	 */
	private int nextIndex;
	private final ArrayList<LayoutSegment> pendingSegments = new ArrayList<LayoutSegment>();
	/**
	 * Segments and sections that arrive too early wait here until flushPending can place them.
	 */
	private final ArrayList<LayoutSection> pendingSections = new ArrayList<LayoutSection>();

	/**
	 * Constructor.
	 * @param sectionCount the number of sections that will be added.
	 * @param loadSegments the sequence of loaded segments, as defined in the input file.
	 */
	public SectionOrderBuilder(int sectionCount, LayoutSegment[] loadSegments) {
		this.sectionCount = sectionCount;
		this.loadSegments = loadSegments;
		this.minIndex = Integer.MAX_VALUE;
		this.maxIndex = Integer.MIN_VALUE;
		this.paddedIndex = -1;
		for (int i = loadSegments.length; --i >= 0;) {
			LayoutSegment s = loadSegments[i];
			if (s.isLoadSegment()) {
				if (i > this.maxIndex)
					this.maxIndex = i;
				// since we iterate on segments from the last to the first, this condition will always be true 
				// when this section is met.
				if (i < this.minIndex)
					this.minIndex = i;
				if (s.hasPaddingBeforeFirstSection())
					this.paddedIndex = i;
			}
		}

		this.hasLoadSegments = (this.minIndex <= this.maxIndex);
		if (this.hasLoadSegments) {
			// Start one before minIndex so that advanceNext lands on the first load segment that
			// has sections.
			this.nextIndex = this.minIndex - 1;
			this.advanceNext();
		}
	}

	/**
	 * @return the array of sections built by the add* operations.
	 */
	public LayoutSection[] getSections() {
		this.flushPending();
		this.verify();

		// The array is sized by sectionCount; verify asserts that exactly that many sections were
		// added.
		return this.sections.toArray(new LayoutSection[this.sectionCount]);
	}

	private void verify() {
		// all segments have been processed.
		assert (this.pendingSegments.size() == 0);

		// all sections have been processed.
		assert (!this.hasLoadSegments || this.nextIndex == this.maxIndex + 1);

		// every section has been added to the collection.
		assert (this.sections.size() == this.sectionCount);
	}

	/**
	 * Adds a section to the collection being built. Note that duplicates are not handled either for sections or loaded segments.
	 * @param section the non-loaded section to add.
	 */
	public void add(LayoutSection section) {
		// Pending items are placed first, so anything now placeable keeps its arrival order ahead
		// of this section.
		this.flushPending();
		assert !this.contains(section);
		this.added.add(section);

		if (!this.tryAddSection(section))
			this.pendingSections.add(section);
	}

	/**
	 * Adds all the sections of a given segment to the collection being built.
	 * Note that duplicates are not handled either for sections or loaded segments.
	 * @param segment the loaded segment to add.
	 */
	public void addLoadSegmentSections(LayoutSegment segment) {
		this.flushPending();
		// Sections count as added even when the segment is deferred, so the caller does not add
		// them again.
		for (LayoutSection s : segment.getSections())
			this.added.add(s);

		if (!this.tryAddLoadSegment(segment))
			this.pendingSegments.add(segment);
	}

	private boolean tryAddSection(LayoutSection section) {
		// Non loaded sections can be added as soon as
		//  - no load segment exist, or
		//  - the previous padded segment has been added.
		if (!this.hasLoadSegments || this.paddedIndex == -1 || this.nextIndex > this.paddedIndex) {
			this.sections.add(section);
			return true;
		}
		else {
			return false;
		}
	}

	private boolean tryAddLoadSegment(LayoutSegment segment) {
		// Identity comparison: only the exact segment object expected at nextIndex is accepted.
		if (segment == this.loadSegments[this.nextIndex]) {
			for (LayoutSection s : segment.getSections())
				this.sections.add(s);
			this.advanceNext();
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Example: from index 1, if segment 2 has no sections, nextIndex becomes 3; once past maxIndex
	 * it stops at maxIndex + 1.
	 */
	private void advanceNext() {
		// skip the segments without any section.
		while (++this.nextIndex <= this.maxIndex && this.loadSegments[this.nextIndex].getSections().length == 0) {
		}
	}

	private void flushPending() {
		boolean updated;
		// Repeat until a whole pass places nothing, since placing a segment advances nextIndex and
		// can unblock both pending segments and pending sections.
		do {
			updated = false;
			for (Iterator<LayoutSegment> it = this.pendingSegments.iterator(); it.hasNext();) {
				if (this.tryAddLoadSegment(it.next())) {
					it.remove();
					updated = true;
				}
			}

			for (Iterator<LayoutSection> it = this.pendingSections.iterator(); it.hasNext();) {
				if (this.tryAddSection(it.next())) {
					it.remove();
					updated = true;
				}
			}
		} while (updated);
	}

	/**
	 * @param section the section.
	 * @return true iff the section has already been processed by this builder.
	 */
	public boolean contains(LayoutSection section) {
		return this.added.contains(section);
	}
}
