package com.fenreren.A.C;

/**
 * ELF layout can operate on files supporting this interface.
 * 
 */
public interface LayoutSection {

	/**
	 * @return the load segment associated to this section. If not, <code>null</code>.
	 */
	public LayoutSegment getLoadSegment();
}
