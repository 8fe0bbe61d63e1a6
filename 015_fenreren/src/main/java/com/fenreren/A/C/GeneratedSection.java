package com.fenreren.A.C;

/**
 * Layout information of a section.
 *
 */
class GeneratedSection
{
	/**
	 * The header of this section.
	 */
	public com.fenreren.A.D.h header;
	
	/** 
	 * Index of the string section associated to this section.
	 */
	public int stringSectionIndex = -1;

	/**
	 * @return true iff a header has been set for this section.
	 */
	public boolean isGenerated() {
		// A section counts as generated only once a header is assigned; stringSectionIndex stays
		// -1 until a string section is associated.
		return this.header != null;
	}
}
