/*
 * Keeps two drawing buffers plus a third image that the display widget shows. A flush waits until
 * the previous flush has been acknowledged, toggles which drawing buffer is the front, copies only
 * the given rectangles from the new front buffer into the display image and repaints the widget. A
 * background thread then simulates the flush time and acknowledges the flush. If the manager
 * reports a clean buffer at that point, the thread toggles the buffers back, so drawing continues
 * on the buffer just copied. The currentFlush and ackFlush counters, guarded by the manager's
 * monitor, allow only one flush in progress, and setDisplayProperties must run first because it
 * creates the images.
 */
package ej.fp.widget.display.buffer;

import ej.fp.FrontPanel;
import ej.fp.Image;
import ej.fp.Widget;
import ej.fp.widget.display.DisplayBufferManager;
import ej.fp.widget.display.Rectangle;

/**
 * This policy swaps 2 buffers then copies the flushed rectangles of the front buffer into a display buffer.
 */
public class CopySwapBufferPolicy implements DisplayBufferPolicy {

	private Widget displayWidget;

	private int displayWidth;
	private int displayHeight;

	private Image bufferA;
	private Image bufferB;
	private Image displayBuffer;

	private boolean drawingOnBufferA;

	private int currentFlush;
	private int ackFlush;

	@Override
	public void setDisplayProperties(Widget displayWidget, int width, int height, int initialColor) {
		this.displayWidget = displayWidget;
		this.displayWidth = width;
		this.displayHeight = height;
		this.bufferA = FrontPanel.getFrontPanel().newImage(this.displayWidth, this.displayHeight, initialColor, false);
		this.bufferB = FrontPanel.getFrontPanel().newImage(this.displayWidth, this.displayHeight, initialColor, false);
		this.displayBuffer = FrontPanel.getFrontPanel().newImage(this.displayWidth, this.displayHeight, initialColor,
				false);
	}

	@Override
	public int getBufferCount() {
		return 2;
	}

	@Override
	public boolean isDoubleBuffered() {
		return true;
	}

	@Override
	public void flush(final DisplayBufferManager bufferManager, Rectangle[] rectangles) {
		Object monitor = bufferManager.getMonitor();
		// wait for the display to be ready to flush again
		synchronized (monitor) {
			// Each flush raises currentFlush by one and its thread later raises ackFlush by one,
			// so they differ only while a flush is unacknowledged; for example, currentFlush 3 and
			// ackFlush 2 means wait.
			while (this.currentFlush != this.ackFlush) {
				try {
					monitor.wait();
				} catch (InterruptedException e) {
					// Restore the interrupt flag and stop waiting.
					Thread.currentThread().interrupt();
					break;
				}
			}
		}

		// After toggling, the buffer just drawn becomes the front buffer, which the copy below
		// reads from.
		swap();
		this.currentFlush++;

		for (Rectangle rectangle : rectangles) {
			// Source and destination use the same coordinates, so each region lands in the same
			// place on the display image.
			this.displayBuffer.drawImage(getFrontBuffer(), rectangle.getX1(), rectangle.getY1(), rectangle.getWidth(),
					rectangle.getHeight(), rectangle.getX1(), rectangle.getY1(), rectangle.getWidth(),
					rectangle.getHeight());
		}
		this.displayWidget.repaint();

		new Thread() {
			@Override
			public void run() {
				bufferManager.simulateFlushTime();
				CopySwapBufferPolicy.this.tryToReuse(bufferManager);
			}
		}.start();
	}

	private void swap() {
		this.drawingOnBufferA = !this.drawingOnBufferA;
	}

	private void tryToReuse(DisplayBufferManager bufferManager) {
		Object monitor = bufferManager.getMonitor();
		synchronized (monitor) {
			// Swapping back undoes the swap made in flush.
			if (bufferManager.isCleanBuffer()) {
				swap();
			}
			this.ackFlush++;
			// Wakes any flush blocked in the wait loop.
			monitor.notifyAll();
		}
	}

	@Override
	public Image getBackBuffer() {
		// drawingOnBufferA starts false, so bufferB is the first back buffer and bufferA the first
		// front buffer.
		if (this.drawingOnBufferA) {
			return this.bufferA;
		} else {
			return this.bufferB;
		}
	}

	@Override
	public Image getFrontBuffer() {
		if (this.drawingOnBufferA) {
			return this.bufferB;
		} else {
			return this.bufferA;
		}
	}

	@Override
	public void dispose() {
		FrontPanel.getFrontPanel().disposeIfNotNull(new Image[] { this.bufferA, this.bufferB, this.displayBuffer });
	}
}
