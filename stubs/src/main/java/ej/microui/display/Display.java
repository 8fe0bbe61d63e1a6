// Stands in for MicroUI's display: the one display of the platform, with its priority, event handler and graphics context.
package ej.microui.display;

import ej.microui.EventHandler;

public class Display {

	static Display display;

	private final EventHandler eventHandler = new EventHandler() {
	};
	private final GraphicsContext graphicsContext = new GraphicsContext();
	private int priority;

	Display() {
	}

	public static Display getDisplay() {
		return display;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public int getPriority() {
		return this.priority;
	}

	public EventHandler getEventHandler() {
		return this.eventHandler;
	}

	public GraphicsContext getGraphicsContext() {
		return this.graphicsContext;
	}
}
