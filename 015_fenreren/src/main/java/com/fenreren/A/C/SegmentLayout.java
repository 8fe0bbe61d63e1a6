package com.fenreren.A.C;

import com.fenreren.A.n;
import com.fenreren.A.o;

/**
 * A segment layout object holds an array of layout section objects.
 *
 */
class SegmentLayout implements LayoutSegment {

	/**
	 * The real segment.
	 */
	public o segment;

	/**
	 * The sections of this segment.
	 */
	public c[] sections;

	/**
	 * Creates a <code>SegmentLayout</code>.
	 * @param segment the original segment.
	 */
	public SegmentLayout(o segment) {
		// The sections array is not set here; it must be assigned before getSections or toString
		// runs, and only an assertion checks it.
		this.segment = segment;
	}

	/**
	 * @see LayoutSegment#getSections()
	 */
	public LayoutSection[] getSections() {
		assert (this.sections != null);
		return this.sections;
	}

	/**
	 * Displays the list of loaded section in a readable way.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		for (LayoutSection s : getSections()) {
			if (builder.length() > 0)
				builder.append(',');
			builder.append(s);
		}
		// A load segment prints with a prefix, for example LOAD-[a,b]; any other segment prints as
		// [a,b], and one without sections as [].
		return (this.isLoadSegment() ? "LOAD-" : "") + '[' + builder.toString() + ']';
	}

	/**
	 * @see LayoutSegment#isLoadSegment()
	 */
	public boolean isLoadSegment() {
		return (this.segment.getType() == o.PT_LOAD);
	}

	/**
	 * @see LayoutSegment#hasPaddingBeforeFirstSection()
	 */
	public boolean hasPaddingBeforeFirstSection() {
		// Only load segment are checked.
		if (!this.isLoadSegment())
			return false;

		// Ensure that there is at least a section.
		n[] dws = this.segment.getSections();
		if (dws.length == 0)
			return false;

		// Does the first section start after the beginning of the load segment ?
		// If yes, there is an extra padding.
		return dws[0].getOffsetFromLoadSegment() > 0;
	}
}
