// Stands in for the board support's touch-screen pointer event generator, which covers a display.
package com.fenreren.microbsp.microui.geg;

import ej.microui.display.Display;
import ej.microui.event.EventGenerator;

public class TouchScreenPointer extends EventGenerator {

	public TouchScreenPointer(Display display) {
		// no touch events come in here, so the pointer area is not kept
	}
}
