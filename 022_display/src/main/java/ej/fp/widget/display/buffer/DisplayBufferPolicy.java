package ej.fp.widget.display.buffer;

import ej.fp.Image;
import ej.fp.Widget;
import ej.fp.widget.display.DisplayBufferManager;
import ej.fp.widget.display.Rectangle;

/**
 * The buffer policy defines the buffer to flip or copy, the rectangles to flush.
 */
public interface DisplayBufferPolicy {

	/**
	 * Gives display characteristics to the implementation, berfore any calls.
	 * 
	 * @param displayWidget
	 *            The widget displaying the image.
	 * @param width
	 *            The screen width.
	 * @param height
	 *            The screen height.
	 * @param initialColor
	 *            The initial screen color.
	 */
	void setDisplayProperties(Widget displayWidget, int width, int height, int initialColor);

	/**
	 * Flush corresponding rectangles
	 * 
	 * @param bufferManager
	 *            The buffer manager requesting this refresh.
	 * @param rectangles
	 *            The rectangles to flush or to update.
	 */
	void flush(final DisplayBufferManager bufferManager, Rectangle[] rectangles);

	/**
	 * Returns the corresponding buffer count for this policy.
	 * 
	 * @return The corresponding buffer count for this policy.
	 */
	int getBufferCount();

	/**
	 * Returns if the policy is double buffered or not. See {@link DisplayBufferManager#isDoubleBuffered()} for more
	 * information.
	 * 
	 * @return true if the policy is double buffered without copies, false otherwise.
	 */
	boolean isDoubleBuffered();

	/**
	 * Returns the current back buffer.
	 * 
	 * @return The current back buffer.
	 */
	Image getBackBuffer();

	/**
	 * Returns the current front buffer.
	 * 
	 * @return The current front buffer.
	 */
	Image getFrontBuffer();

	/**
	 * Disposes the buffers.
	 */
	void dispose();
}
