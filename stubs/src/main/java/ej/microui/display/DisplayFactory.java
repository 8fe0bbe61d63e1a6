// Stands in for MicroUI's display factory, which creates the platform's display.
package ej.microui.display;

public class DisplayFactory {

	public static Display newDisplay() {
		Display.display = new Display();
		return Display.display;
	}
}
