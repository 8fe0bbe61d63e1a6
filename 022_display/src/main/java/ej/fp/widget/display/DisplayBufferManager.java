package ej.fp.widget.display;

import ej.fp.Image;
import ej.fp.Widget;
import ej.fp.widget.display.brs.BufferRefreshStrategy;
import ej.fp.widget.display.buffer.DisplayBufferPolicy;

/**
 * Joins a display widget to its buffer policy and its refresh strategy. The widget reports each region it draws and
 * asks for refreshes; the strategy and the policy call back the members below.
 */
public class DisplayBufferManager {

	private final DisplayBufferPolicy policy;
	private final BufferRefreshStrategy strategy;
	private final long flushTime;
	private final Object monitor = new Object();
	private boolean cleanBuffer = true;

	/**
	 * @param flushTime
	 *            The time in milliseconds the simulated display takes to show a flushed buffer.
	 */
	public DisplayBufferManager(Widget displayWidget, int width, int height, int initialColor,
			DisplayBufferPolicy policy, BufferRefreshStrategy strategy, long flushTime) {
		this.policy = policy;
		this.strategy = strategy;
		this.flushTime = flushTime;
		policy.setDisplayProperties(displayWidget, width, height, initialColor);
		strategy.setDisplaySize(width, height);
		strategy.setBufferCount(policy.getBufferCount());
	}

	/**
	 * Called by the widget before it draws the rectangle: in the current drawing buffer when drawingNow is true,
	 * otherwise straight in the displayed buffer.
	 */
	public void newDrawingRegion(Rectangle rectangle, boolean drawingNow) {
		synchronized (this.monitor) {
			if (drawingNow) {
				this.cleanBuffer = false;
			}
			this.strategy.newDrawingRegion(this, rectangle, drawingNow);
		}
	}

	/**
	 * Called by the widget to show what was drawn.
	 */
	public void refresh() {
		this.strategy.refresh(this);
	}

	public Image getCurrentDrawingBuffer() {
		return this.policy.getBackBuffer();
	}

	public Object getMonitor() {
		return this.monitor;
	}

	/**
	 * Copies the rectangle from the front buffer, which holds the latest pixels, into the current drawing buffer.
	 */
	public void restore(Rectangle rectangle) {
		getCurrentDrawingBuffer().drawImage(this.policy.getFrontBuffer(), rectangle.getX1(), rectangle.getY1(),
				rectangle.getWidth(), rectangle.getHeight(), rectangle.getX1(), rectangle.getY1(),
				rectangle.getWidth(), rectangle.getHeight());
	}

	public void flush(Rectangle[] rectangles) {
		this.policy.flush(this, rectangles);
		synchronized (this.monitor) {
			// nothing is drawn yet in the buffer the policy gives for the next drawing
			this.cleanBuffer = true;
		}
	}

	public void simulateFlushTime() {
		try {
			Thread.sleep(this.flushTime);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Tells whether nothing was drawn since the last flush. Read while holding the monitor.
	 */
	public boolean isCleanBuffer() {
		return this.cleanBuffer;
	}
}
