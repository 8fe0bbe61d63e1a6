/*
 * Pairs cuAbbrev with a DebugEntry array, and generateUsing hands this object to the supplied
 * generator's generateCompilationUnitInfo.
 */
package com.fenreren.A.B.A.B;

import com.fenreren.A.B.A.p;
import com.fenreren.A.B.A.q;

public class c implements q {

	public com.fenreren.A.B.A.DebugEntry[] entries;
	
	public a cuAbbrev;
	
	public c(a cuAbbrev, com.fenreren.A.B.A.DebugEntry[] entries){
		this.cuAbbrev = cuAbbrev;
		this.entries = entries;
	}

	public void generateUsing(p dwSectionGenerator) {
		dwSectionGenerator.generateCompilationUnitInfo(this);
	}

}
