package ej.fp.widget.display;

/**
 * A rectangle of the display given by its top-left and bottom-right corners, both inclusive: (0,0,9,9) covers 10x10
 * pixels.
 */
public class Rectangle {

	private final int x1;
	private final int y1;
	private final int x2;
	private final int y2;

	public Rectangle(int x1, int y1, int x2, int y2) {
		this.x1 = x1;
		this.y1 = y1;
		this.x2 = x2;
		this.y2 = y2;
	}

	public int getX1() {
		return this.x1;
	}

	public int getY1() {
		return this.y1;
	}

	public int getX2() {
		return this.x2;
	}

	public int getY2() {
		return this.y2;
	}

	public int getWidth() {
		return this.x2 - this.x1 + 1;
	}

	public int getHeight() {
		return this.y2 - this.y1 + 1;
	}

	/**
	 * Tells whether the given rectangle lies wholly inside this one.
	 */
	public boolean contains(Rectangle rectangle) {
		return rectangle.x1 >= this.x1 && rectangle.y1 >= this.y1 && rectangle.x2 <= this.x2
				&& rectangle.y2 <= this.y2;
	}
}
