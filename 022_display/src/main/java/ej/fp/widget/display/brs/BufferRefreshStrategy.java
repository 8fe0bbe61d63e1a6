package ej.fp.widget.display.brs;

import ej.fp.widget.display.DisplayBufferManager;
import ej.fp.widget.display.Rectangle;

/**
 * A buffer refresh strategy determines which rectangles to keep up-to-date during an update to create a flicker free
 * animation.
 */
public interface BufferRefreshStrategy {

	/**
	 * Initializes the size of the display.
	 * 
	 * @param width
	 *            The width of the display.
	 * @param height
	 *            The height of the display.
	 */
	void setDisplaySize(int width, int height);

	/**
	 * Called during the display initialization with the buffer count that is computed by the display buffer policy.
	 * 
	 * @param bufferCount
	 *            The number of buffers in a the display buffering.
	 */
	void setBufferCount(int bufferCount);

	/**
	 * Called when a buffer modification is made.
	 * 
	 * @param bufferManager
	 *            The manager this strategy is modifying buffers.
	 * @param rectangle
	 *            A rectangle repesenting the modified region.
	 * @param drawingNow
	 *            true if the current call is during a {@link Widget#draw(Graphics)} or
	 *            {@link Widget#drawInBuffer(Graphics)}, false if it is during a
	 *            {@link DisplayFrontPanel#updateDisplayBuffer(Image, ej.fp.Rectangle)}.
	 */
	void newDrawingRegion(DisplayBufferManager bufferManager, Rectangle rectangle, boolean drawingNow);

	/**
	 * Called when the refresh is about to be done. It needs to call {@link DisplayBufferManager#flush(Rectangle[])}.
	 * This method must ensure the buffer now displayed has all up-to-date pixels.
	 * <p>
	 * The buffer manager owns a list of rectangles corresponding to the last modifications (from preceding call to
	 * {@link #newDrawingRegion(DisplayBufferManager, Rectangle, boolean)}).
	 * <p>
	 * <b>BE CAREFUL</b>: This method will be called from a dedicated Thread. The calls to
	 * {@link DisplayBufferManager#getMonitor()} may be handy to control the
	 * {@link DisplayBufferManager#updateDisplayBuffer(Rectangle)} calls.
	 * 
	 * @param bufferManager
	 *            The buffer manager this strategy can use to do buffer modifications.
	 * @see DisplayBufferPolicy#isDoubleBuffered()
	 */
	void refresh(DisplayBufferManager bufferManager);
}
