package com.fenreren.A.C;

/**
 * A segment of a layout.
 * A segment is a sequence of sections.
 *
 */
public interface LayoutSegment {

	/**
	 * @return true iff this segment is a loaded one.
	 */
	public boolean isLoadSegment();

	/**
	 * @return the array of sections, never <code>null</code>.
	 */
	public LayoutSection[] getSections();

	/**
	 * Tells if the original segment has some padding between the start of the segment
	 * and its first section.
	 * 
	 * @return true iff the original segment has padding before its first section.
	 */
	public boolean hasPaddingBeforeFirstSection();
}
