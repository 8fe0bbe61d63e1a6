package ej.fp.widget.display.brs;

import ej.fp.Image;
import ej.fp.widget.display.DisplayBufferManager;
import ej.fp.widget.display.Rectangle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This class implements the predraw algorithm, which refresh strategy for double buffered display.
 */
public class PredrawRefreshStrategy implements BufferRefreshStrategy {

	private int displayWidth;
	private int displayHeight;
	private List<Rectangle>[] dirtyRectangles;
	private int currentDirtyRectangle;
	private List<Rectangle> currentDirtyRectangles;
	private Image previousDrawingBuffer;
	private boolean hasFlushed;

	@Override
	public void setDisplaySize(int width, int height) {
		this.displayWidth = width;
		this.displayHeight = height;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void setBufferCount(int bufferCount) {
		// One dirty list per buffer other than the one being drawn, with at least one. For
		// example, 3 buffers give 2 lists, while 1 or 2 buffers give 1 list.
		int count = Math.max(bufferCount - 1, 1);
		this.dirtyRectangles = new List[count];
		for (int i = 0; i < count; i++) {
			this.dirtyRectangles[i] = new ArrayList<>();
		}
		this.currentDirtyRectangles = new ArrayList<>();
	}

	@Override
	public void newDrawingRegion(DisplayBufferManager bufferManager, Rectangle rectangle,
			boolean drawingNow) {
		if (drawingNow) {
			Image currentDrawingBuffer = bufferManager.getCurrentDrawingBuffer();

			synchronized (bufferManager.getMonitor()) {
				// Only the first drawing after a flush rotates the lists; later drawings in the
				// same cycle just accumulate regions.
				if (this.hasFlushed) {
					this.hasFlushed = false;
					// The same buffer drawn again after a flush is already up to date, so nothing
					// is restored from it.
					if (this.previousDrawingBuffer != currentDrawingBuffer) {
						// It was the first time drawing on this buffer since
						// the last flush.
						List<Rectangle> dirtyRectanglesBuffer = this.dirtyRectangles[this.currentDirtyRectangle];
						// A full-screen drawing repaints every pixel, so restoring dirty regions
						// first would be wasted work.
						if (!isFullSize(rectangle)) {
							// The rectangle drawn will be updated anyway, so
							// it's useless to keep it in the bufferList.
							cleanDirtyRectangles(rectangle, dirtyRectanglesBuffer);

							// Update pixels based on the bufferList.
							for (Rectangle dirtyRectangle : dirtyRectanglesBuffer) {
								bufferManager.restore(dirtyRectangle);
							}
						}
						dirtyRectanglesBuffer.clear();
						// Round robin over the lists. With 2 lists the index goes 0, 1, 0.
						this.currentDirtyRectangle = (this.currentDirtyRectangle + 1)
								% this.dirtyRectangles.length;
					}
					// The next refresh flushes only the regions drawn since the previous flush.
					this.currentDirtyRectangles.clear();
				}

				add(this.currentDirtyRectangles, rectangle);
				// Every other buffer must later receive this region too.
				addRectangleToOtherBuffers(rectangle);
			}
			this.previousDrawingBuffer = currentDrawingBuffer;
		} else {
			// A new region drawn outside the drawing cycle.
			if (!this.hasFlushed) {
				// We only updated the currently displayed buffer. Clean
				// useless rectangles of the other buffers,
				// that is, rectangles that will be updated in the future with
				// the current modification.
				List<Rectangle> dirtyRectanglesBuffer = this.dirtyRectangles[this.currentDirtyRectangle];
				// Regions of the current list that this drawing fully covers no longer need
				// restoring.
				cleanDirtyRectangles(rectangle, dirtyRectanglesBuffer);
			}
			addRectangleToOtherBuffers(rectangle);
		}
	}

	/**
	 * Remove dirty rectangle and create a split rectangle.
	 * 
	 * @param drawnRectangle
	 *            The rectangle which have been drawn.
	 * @param dirtyRectanglesBuffer
	 *            Dirty rectangles buffer.
	 */
	private void cleanDirtyRectangles(Rectangle drawnRectangle, List<Rectangle> dirtyRectanglesBuffer) {
		List<Rectangle> parts = new ArrayList<>();
		for (Iterator<Rectangle> iterator = dirtyRectanglesBuffer.iterator(); iterator.hasNext();) {
			Rectangle candidate = iterator.next();
			if (drawnRectangle.contains(candidate)) {
				// The candidate will be repainted in the current
				// rectangle. No need to keep it.
				iterator.remove();
			} else if (candidate.contains(drawnRectangle)) {
				// The current rectangle must be replaced by up to 4
				// rectangles.
				int x1 = drawnRectangle.getX1();
				int x2 = drawnRectangle.getX2();
				int y1 = drawnRectangle.getY1();
				int y2 = drawnRectangle.getY2();

				iterator.remove();
				// Top and bottom bands span the candidate's full width. Left and right bands span
				// only y1..y2, so the parts never overlap. For example, candidate (0,0,9,9) minus
				// drawn (2,3,5,6) gives (0,0,9,2), (0,7,9,9), (0,3,1,6) and (6,3,9,6).
				if (candidate.getY1() != y1) {
					parts.add(new Rectangle(candidate.getX1(), candidate.getY1(), candidate.getX2(), y1 - 1));
				}
				if (candidate.getY2() != y2) {
					parts.add(new Rectangle(candidate.getX1(), y2 + 1, candidate.getX2(), candidate.getY2()));
				}
				if (candidate.getX1() != x1) {
					parts.add(new Rectangle(candidate.getX1(), y1, x1 - 1, y2));
				}
				if (candidate.getX2() != x2) {
					parts.add(new Rectangle(x2 + 1, y1, candidate.getX2(), y2));
				}
			}
		}
		// Parts are added after the loop so the iterator is not disturbed and the new parts are
		// not checked again. Partially overlapping candidates stay unchanged.
		dirtyRectanglesBuffer.addAll(parts);
	}

	private void addRectangleToOtherBuffers(Rectangle rectangle) {
		for (int i = 0; i < this.dirtyRectangles.length; i++) {
			List<Rectangle> dirtyRectanglesBuffer = this.dirtyRectangles[i];
			add(dirtyRectanglesBuffer, rectangle);
		}
	}

	private void add(List<Rectangle> rectangles, Rectangle rectangle) {
		// Do not add a rectangle contained by the last one added in a list.
		if (!rectangles.isEmpty()) {
			// Only the last entry is compared, so earlier redundant rectangles may remain in the
			// list.
			Rectangle lastRectangle = rectangles.get(rectangles.size() - 1);
			if (lastRectangle.contains(rectangle)) {
				return;
			} else if (rectangle.contains(lastRectangle)) {
				rectangles.remove(rectangles.size() - 1);
			}
		}
		rectangles.add(rectangle);
	}

	@Override
	public void refresh(DisplayBufferManager bufferManager) {
		List<Rectangle> dirtyRectangles = new ArrayList<>(this.currentDirtyRectangles);
		bufferManager.flush(dirtyRectangles.toArray(new Rectangle[dirtyRectangles.size()]));
		this.hasFlushed = true;
	}

	private boolean isFullSize(Rectangle rectangle) {
		// Coordinates are inclusive, so the right edge is width - 1.
		if (rectangle.getX1() == 0 && rectangle.getY1() == 0 && rectangle.getX2() == this.displayWidth - 1
				&& rectangle.getY2() == this.displayHeight - 1) {
			return true;
		}
		return false;
	}

}
