// Stands in for the simulator's front panel: the factory and owner of the images its widgets draw in.
package ej.fp;

public class FrontPanel {

	private static final FrontPanel FRONT_PANEL = new FrontPanel();

	public static FrontPanel getFrontPanel() {
		return FRONT_PANEL;
	}

	/**
	 * Returns a new image filled with the given color; an opaque image drops the color's alpha.
	 */
	public Image newImage(int width, int height, int initialColor, boolean transparent) {
		return new Image(width, height, transparent ? initialColor : 0xff000000 | initialColor);
	}

	public void disposeIfNotNull(Image[] images) {
		for (Image image : images) {
			if (image != null) {
				image.dispose();
			}
		}
	}
}
