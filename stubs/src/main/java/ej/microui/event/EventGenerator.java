// Stands in for MicroUI's event generator: the system pool of generators and the handler each one sends to.
package ej.microui.event;

import java.util.ArrayList;
import java.util.List;

import ej.microui.EventHandler;

public class EventGenerator {

	private static final List<EventGenerator> SYSTEM_POOL = new ArrayList<>();

	private EventHandler eventHandler;

	public void addToSystemPool() {
		SYSTEM_POOL.add(this);
	}

	public static EventGenerator[] getSystemPool() {
		return SYSTEM_POOL.toArray(new EventGenerator[SYSTEM_POOL.size()]);
	}

	public void setEventHandler(EventHandler eventHandler) {
		this.eventHandler = eventHandler;
	}

	public EventHandler getEventHandler() {
		return this.eventHandler;
	}
}
