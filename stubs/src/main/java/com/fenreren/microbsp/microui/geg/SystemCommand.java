// Stands in for the board support's command event generator.
package com.fenreren.microbsp.microui.geg;

import ej.microui.event.EventGenerator;

public class SystemCommand extends EventGenerator {
}
