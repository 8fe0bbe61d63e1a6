// Stands in for MicroUI's graphics context; nothing is drawn here, so it holds no state to reset.
package ej.microui.display;

public class GraphicsContext {

	GraphicsContext() {
	}

	public void resetContext() {
		// no clip, color or translation kept here
	}
}
