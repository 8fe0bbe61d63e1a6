// Stands in for MicroUI's generic event generator, the base of generators a platform names by class.
package ej.microui.event.generator;

import ej.microui.event.EventGenerator;

public abstract class GenericEventGenerator extends EventGenerator {
}
