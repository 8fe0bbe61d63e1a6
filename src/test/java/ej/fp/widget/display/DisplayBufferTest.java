/*
 * Tests DisplayBufferManager on a 10×10 display with several buffer policies and refresh
 * strategies. RecordingManager logs each rectangle restored or flushed as "x1,y1,x2,y2". Each test
 * runs draw calls and refreshes, then compares those logs or the images each policy reports as its
 * front and back buffers.
 */
package ej.fp.widget.display;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import ej.fp.Image;
import ej.fp.Widget;
import ej.fp.widget.display.brs.BufferRefreshStrategy;
import ej.fp.widget.display.brs.PredrawRefreshStrategy;
import ej.fp.widget.display.brs.SingleRefreshStrategy;
import ej.fp.widget.display.buffer.CopySwapBufferPolicy;
import ej.fp.widget.display.buffer.DisplayBufferPolicy;
import ej.fp.widget.display.buffer.SwapBufferPolicy;
import ej.fp.widget.display.buffer.SwapDoubleBufferPolicy;
import ej.fp.widget.display.buffer.SwapTripleBufferPolicy;

class DisplayBufferTest {

	/** Records what the strategy asks the manager to restore and flush, as corner lists. */
	static class RecordingManager extends DisplayBufferManager {
		final List<String> restored = new ArrayList<>();
		final List<String> flushed = new ArrayList<>();

		RecordingManager(DisplayBufferPolicy policy, BufferRefreshStrategy strategy) {
			super(new Widget(), 10, 10, 0, policy, strategy, 0);
		}

		@Override
		public void restore(Rectangle r) {
			this.restored.add(corners(r));
			// The rectangle is recorded first, and the real restore still runs.
			super.restore(r);
		}

		@Override
		public void flush(Rectangle[] rectangles) {
			for (Rectangle r : rectangles) {
				this.flushed.add(corners(r));
			}
			// Each flushed rectangle is logged before the real flush runs.
			super.flush(rectangles);
		}

		void draw(int x1, int y1, int x2, int y2) {
			newDrawingRegion(new Rectangle(x1, y1, x2, y2), true);
		}
	}

	static String corners(Rectangle r) {
		return r.getX1() + "," + r.getY1() + "," + r.getX2() + "," + r.getY2();
	}

	@Test
	void copySwapFlushesDrawnBufferThenDrawsOnItAgainWhenClean() throws InterruptedException {
		CopySwapBufferPolicy policy = new CopySwapBufferPolicy();
		RecordingManager manager = new RecordingManager(policy, new PredrawRefreshStrategy());
		Image drawn = manager.getCurrentDrawingBuffer();
		manager.draw(2, 2, 5, 5);
		manager.refresh();
		assertEquals(List.of("2,2,5,5"), manager.flushed);
		long deadline = System.currentTimeMillis() + 5000;
		// The drawn buffer comes back as the back buffer at some later point, so the test polls
		// for it for up to 5 seconds.
		while (policy.getBackBuffer() != drawn && System.currentTimeMillis() < deadline) {
			Thread.sleep(1);
		}
		assertSame(drawn, policy.getBackBuffer());
		// That buffer already holds the last frame, so a new drawing needs no restore.
		manager.draw(0, 0, 1, 1);
		assertEquals(List.of(), manager.restored);
	}

	@Test
	void swapPoliciesRotateTheirBuffers() {
		for (DisplayBufferPolicy policy : new DisplayBufferPolicy[] { new SwapDoubleBufferPolicy(),
				new SwapTripleBufferPolicy() }) {
			RecordingManager manager = new RecordingManager(policy, new PredrawRefreshStrategy());
			int count = policy.getBufferCount();
			List<Image> backs = new ArrayList<>();
			// Each refresh makes the previous back buffer the front one. After count + 1
			// refreshes, the first back buffer has come around again.
			for (int i = 0; i <= count; i++) {
				backs.add(policy.getBackBuffer());
				manager.draw(0, 0, 9, 9);
				manager.refresh();
				assertSame(backs.get(i), policy.getFrontBuffer());
			}
			assertEquals(count, backs.stream().distinct().count());
			assertSame(backs.get(0), backs.get(count));
			assertNotSame(policy.getFrontBuffer(), policy.getBackBuffer());
		}
	}

	@Test
	void predrawRestoresOnlyDirtyRegionsTheNewDrawingLeaves() {
		RecordingManager manager = new RecordingManager(new SwapDoubleBufferPolicy(), new PredrawRefreshStrategy());
		manager.draw(0, 0, 9, 9);
		manager.refresh();
		manager.draw(2, 3, 5, 6);
		// The full-screen drawing 0,0,9,9 is dirty, and the new drawing 2,3,5,6 leaves four parts
		// of it to restore. They are the rows above (0 to 2), the rows below (7 to 9), and columns
		// 0 to 1 and 6 to 9 on rows 3 to 6.
		assertEquals(List.of("0,0,9,2", "0,7,9,9", "0,3,1,6", "6,3,9,6"), manager.restored);
		manager.refresh();
		manager.restored.clear();
		// the dirty region (2,3,5,6) lies inside the new drawing: nothing to restore
		manager.draw(1, 1, 7, 8);
		manager.draw(8, 8, 9, 9);
		assertEquals(List.of(), manager.restored);
		manager.refresh();
		// The flushed log keeps every region from both refreshes, in the order they were drawn.
		assertEquals(List.of("0,0,9,9", "2,3,5,6", "1,1,7,8", "8,8,9,9"), manager.flushed);
	}

	@Test
	void singleRefreshFlushesTheWholeDisplayOfOneBuffer() {
		RecordingManager manager = new RecordingManager(new SwapBufferPolicy(1) {
		}, new SingleRefreshStrategy());
		manager.draw(2, 2, 3, 3);
		manager.refresh();
		assertEquals(List.of("0,0,9,9"), manager.flushed);
		// A policy with two buffers is refused by the single-refresh strategy when the manager is
		// built.
		assertThrows(IllegalArgumentException.class,
				() -> new RecordingManager(new SwapDoubleBufferPolicy(), new SingleRefreshStrategy()));
	}
}
