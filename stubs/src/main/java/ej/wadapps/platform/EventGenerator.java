// Stands in for the application framework's generic event generator, named by class in SystemMicroUIImpl.
package ej.wadapps.platform;

import ej.microui.event.generator.GenericEventGenerator;

public class EventGenerator extends GenericEventGenerator {
}
