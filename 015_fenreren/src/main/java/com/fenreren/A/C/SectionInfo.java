package com.fenreren.A.C;

/**
 * Information on a section used during the ordering process of the
 * sections.
 */
class SectionInfo implements g {
	public final com.fenreren.A.B.k section;

	/**
	 * Stays null unless orderSections finds the section in a load segment.
	 */
	public h loadSegment;

	public SectionInfo(com.fenreren.A.B.k section) {
		this.section = section;
	}

	/**
	 * @return Load segment containing this section
	 */
	@Override
	public h getLoadSegment() {
		return loadSegment;
	}
	
	/**
	 * @return the section name
	 */
	@Override
	public String toString() {
	    return new String(this.section.getName());
	}

}
