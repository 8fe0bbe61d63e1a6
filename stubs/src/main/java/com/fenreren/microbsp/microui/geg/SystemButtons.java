// Stands in for the board support's buttons event generator.
package com.fenreren.microbsp.microui.geg;

import ej.microui.event.EventGenerator;

public class SystemButtons extends EventGenerator {

	public SystemButtons(int id) {
		// one buttons generator here, whatever its id
	}
}
