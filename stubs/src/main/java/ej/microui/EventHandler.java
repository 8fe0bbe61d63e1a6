// Stands in for MicroUI's event handler type, the receiver of the events of a generator.
package ej.microui;

public interface EventHandler {
}
