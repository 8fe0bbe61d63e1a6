package com.fenreren.A.C;

/**
 * ELF order engine.
 */
public class SectionOrdering
{
	/**
	 * Return an section array containing at index <it>i</it> the section to process at step #<it>i</it>.
	 * <p> Loaded segment must not be altered (compacted).
	 * </p>
	 * @param sections the sections to dispatch and order, they all be returned.
	 * @param segments the loaded segments.
	 * @return the ordered sections.
	 */
	public static LayoutSection[] getSectionsGenerationOrder(LayoutSection[] sections, LayoutSegment[] segments) {
		SectionOrderBuilder builder = new SectionOrderBuilder(sections.length, segments);

		for (LayoutSection s : sections) {
			// A section of a load segment is emitted with its whole segment, so the segment's
			// later sections are already contained and skipped here.
			if (!builder.contains(s)) {
				LayoutSegment ds = s.getLoadSegment();
				if (ds == null)
					builder.add(s);
				else {
					// The segment's sections are added together and in segment order, so the
					// loaded segment is never compacted or reordered.
					builder.addLoadSegmentSections(ds);
				}
			}
		}
		return builder.getSections();
	}
}
