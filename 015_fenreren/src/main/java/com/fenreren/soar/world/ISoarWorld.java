package com.fenreren.soar.world;

import java.util.Properties;

/**
 * What a SOAR image holds, as read back from its file.
 */
public interface ISoarWorld {

	/**
	 * The build properties the image was built with.
	 */
	Properties getBuildProperties();
}
