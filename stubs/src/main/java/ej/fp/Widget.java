// Stands in for a front-panel widget; there is no screen here, so a repaint draws nothing.
package ej.fp;

public class Widget {

	public void repaint() {
		// nothing on screen to redraw
	}
}
