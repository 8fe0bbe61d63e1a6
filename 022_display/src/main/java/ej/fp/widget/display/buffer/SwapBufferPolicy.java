package ej.fp.widget.display.buffer;

import ej.fp.FrontPanel;
import ej.fp.Image;
import ej.fp.Widget;
import ej.fp.widget.display.DisplayBufferManager;
import ej.fp.widget.display.Rectangle;

/**
 * This policy rotates its buffers: on each flush the buffer just drawn becomes the front buffer and the next one the
 * back buffer. Nothing is copied.
 */
public class SwapBufferPolicy implements DisplayBufferPolicy {

	private final int bufferCount;

	private Widget displayWidget;

	private Image[] buffers;

	private int backBuffer;

	private int currentFlush;
	private int ackFlush;

	/**
	 * @param bufferCount
	 *            The number of buffers to rotate.
	 */
	protected SwapBufferPolicy(int bufferCount) {
		this.bufferCount = bufferCount;
	}

	@Override
	public void setDisplayProperties(Widget displayWidget, int width, int height, int initialColor) {
		this.displayWidget = displayWidget;
		this.buffers = new Image[this.bufferCount];
		for (int i = 0; i < this.bufferCount; i++) {
			this.buffers[i] = FrontPanel.getFrontPanel().newImage(width, height, initialColor, false);
		}
	}

	@Override
	public int getBufferCount() {
		return this.bufferCount;
	}

	@Override
	public boolean isDoubleBuffered() {
		return this.bufferCount > 1;
	}

	@Override
	public void flush(final DisplayBufferManager bufferManager, Rectangle[] rectangles) {
		Object monitor = bufferManager.getMonitor();
		// wait for the display to show the previous flush
		synchronized (monitor) {
			while (this.currentFlush != this.ackFlush) {
				try {
					monitor.wait();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					break;
				}
			}
			this.backBuffer = (this.backBuffer + 1) % this.bufferCount;
			this.currentFlush++;
		}
		this.displayWidget.repaint();

		new Thread() {
			@Override
			public void run() {
				bufferManager.simulateFlushTime();
				synchronized (monitor) {
					SwapBufferPolicy.this.ackFlush++;
					monitor.notifyAll();
				}
			}
		}.start();
	}

	@Override
	public Image getBackBuffer() {
		return this.buffers[this.backBuffer];
	}

	@Override
	public Image getFrontBuffer() {
		return this.buffers[(this.backBuffer + this.bufferCount - 1) % this.bufferCount];
	}

	@Override
	public void dispose() {
		FrontPanel.getFrontPanel().disposeIfNotNull(this.buffers);
	}
}
