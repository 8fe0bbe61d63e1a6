// Stands in for the front panel's image: width x height ARGB pixels.
package ej.fp;

import java.util.Arrays;
import java.util.Objects;

public class Image {

	private final int width;
	private final int height;
	private int[] pixels;

	Image(int width, int height, int color) {
		this.width = width;
		this.height = height;
		this.pixels = new int[width * height];
		Arrays.fill(this.pixels, color);
	}

	/**
	 * Draws the region (sx,sy,sw,sh) of the source image scaled into the region (dx,dy,dw,dh) of this image.
	 */
	public void drawImage(Image source, int sx, int sy, int sw, int sh, int dx, int dy, int dw, int dh) {
		Objects.checkFromIndexSize(sx, sw, source.width);
		Objects.checkFromIndexSize(sy, sh, source.height);
		Objects.checkFromIndexSize(dx, dw, this.width);
		Objects.checkFromIndexSize(dy, dh, this.height);
		int[] from = source.pixels.clone();
		for (int y = 0; y < dh; y++) {
			for (int x = 0; x < dw; x++) {
				this.pixels[(dy + y) * this.width + dx + x] = from[(sy + y * sh / dh) * source.width + sx + x * sw / dw];
			}
		}
	}

	void dispose() {
		this.pixels = null;
	}
}
