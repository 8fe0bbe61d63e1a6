package ej.fp.widget.display.brs;

import ej.fp.widget.display.DisplayBufferManager;
import ej.fp.widget.display.Rectangle;

/**
 * This refresh strategy can only be used with a single buffering. It always calls the
 * {@link DisplayBufferManager#flush(Rectangle[])} method with the rectangle representing the full screen.
 * <p>
 * It does not handle any drawing region modification and directly calls the
 * {@link DisplayBufferManager#flush(Rectangle[])} method.
 */
public class SingleRefreshStrategy implements BufferRefreshStrategy {

	private int displayWidth;
	private int displayHeight;

	@Override
	public void setDisplaySize(int width, int height) {
		this.displayWidth = width;
		this.displayHeight = height;
	}

	@Override
	public void setBufferCount(int bufferCount) {
		// Exactly one buffer is accepted. Any other count throws.
		if (bufferCount != 1) {
			throw new IllegalArgumentException("This refresh strategy does support more buffers than one.");
		}
	}

	@Override
	public void newDrawingRegion(DisplayBufferManager bufferManager, Rectangle rectangle,
			boolean drawingNow) {
		// nothing to do
	}

	@Override
	public void refresh(DisplayBufferManager bufferManager) {
		// No regions are tracked, so every refresh flushes the whole display area regardless of
		// what was drawn.
		bufferManager.flush(new Rectangle[] { new Rectangle(0, 0, this.displayWidth - 1, this.displayHeight - 1) });
	}

}
