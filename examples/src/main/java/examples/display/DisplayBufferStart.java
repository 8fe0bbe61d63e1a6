/*
 * Replays a list of frames through a display buffer manager, once for each of four policy and
 * refresh strategy pairs. main() parses the size and frame lines once, and every run gets the same
 * frames. Each run() subclasses the widget and the manager to log repaints, restores and flushes.
 * A lazily filled identity map gives each buffer image a number in the order it is first seen, so
 * the logs show which buffer is drawn on, restored, shown or held back.
 */
package examples.display;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import ej.fp.FrontPanel;
import ej.fp.Image;
import ej.fp.Widget;
import ej.fp.widget.display.DisplayBufferManager;
import ej.fp.widget.display.Rectangle;
import ej.fp.widget.display.brs.BufferRefreshStrategy;
import ej.fp.widget.display.brs.PredrawRefreshStrategy;
import ej.fp.widget.display.brs.SingleRefreshStrategy;
import ej.fp.widget.display.buffer.CopySwapBufferPolicy;
import ej.fp.widget.display.buffer.DisplayBufferPolicy;
import ej.fp.widget.display.buffer.SwapBufferPolicy;
import ej.fp.widget.display.buffer.SwapDoubleBufferPolicy;
import ej.fp.widget.display.buffer.SwapTripleBufferPolicy;

/**
 * Does the display widget's part for each buffer policy and refresh strategy: draws the frames of the input file,
 * flushes each one and prints the rectangles restored and flushed and which buffer is front and back.
 * <p>
 * Input file: a line {@code size <width> <height>}, then one line a frame
 * {@code frame <rgb hex> <x1,y1,x2,y2> ...} (corners inclusive); {@code #} starts a comment.
 */
public class DisplayBufferStart {

	/**
	 * Passed to the manager as its flush time; frames are spaced at four times this, 40 ms.
	 */
	private static final long FLUSH_TIME = 10;

	public static void main(String[] args) throws IOException, InterruptedException {
		int width = 0;
		int height = 0;
		List<String[]> frames = new ArrayList<>();
		// args[0] is required. Lines starting with neither word, including # comments and blank
		// lines (which split to [""]), are ignored. Width and height stay 0 when no size line
		// appears.
		for (String line : Files.readAllLines(Paths.get(args[0]))) {
			String[] words = line.trim().split("\\s+");
			if (words[0].equals("size")) {
				width = Integer.parseInt(words[1]);
				height = Integer.parseInt(words[2]);
			} else if (words[0].equals("frame")) {
				frames.add(words);
			}
		}
		run(new CopySwapBufferPolicy(), new PredrawRefreshStrategy(), width, height, frames);
		run(new SwapDoubleBufferPolicy(), new PredrawRefreshStrategy(), width, height, frames);
		run(new SwapTripleBufferPolicy(), new PredrawRefreshStrategy(), width, height, frames);
		// a single buffer rotated onto itself: drawing goes straight to the displayed buffer
		run(new SwapBufferPolicy(1) {
		}, new SingleRefreshStrategy(), width, height, frames);
	}

	private static void run(final DisplayBufferPolicy policy, BufferRefreshStrategy strategy, int width, int height,
			List<String[]> frames) throws InterruptedException {
		// The policy and strategy are named through name(), so the anonymous single-buffer policy
		// prints as SwapBufferPolicy.
		System.out.println("== " + name(policy) + " + " + name(strategy) + ", " + policy.getBufferCount()
				+ " buffer(s), display " + width + "x" + height);
		// Created fresh for each run, so buffer numbering restarts at 1 for every policy.
		final Map<Image, Integer> labels = new IdentityHashMap<>();
		Widget widget = new Widget() {
			@Override
			public void repaint() {
				System.out.println("  repaint, showing buffer " + label(labels, policy.getFrontBuffer()));
			}
		};
		DisplayBufferManager manager = new DisplayBufferManager(widget, width, height, 0x000000, policy, strategy,
				FLUSH_TIME) {
			@Override
			public void restore(Rectangle rectangle) {
				// Logged before super.restore, naming the front buffer as the source and the
				// current drawing buffer as the target.
				System.out.println("  restore " + text(rectangle) + " from buffer " + label(labels, policy.getFrontBuffer())
						+ " into buffer " + label(labels, getCurrentDrawingBuffer()));
				super.restore(rectangle);
			}

			@Override
			public void flush(Rectangle[] rectangles) {
				// The rectangle text is collected before super.flush, but the front and back
				// buffers are printed after it, so they show the state once the flush has taken
				// place.
				StringBuilder flushed = new StringBuilder();
				for (Rectangle rectangle : rectangles) {
					flushed.append(' ').append(text(rectangle));
				}
				super.flush(rectangles);
				System.out.println("  flushed" + flushed + "; front buffer " + label(labels, policy.getFrontBuffer())
						+ ", back buffer " + label(labels, policy.getBackBuffer()));
			}
		};
		int frameNumber = 0;
		for (String[] frame : frames) {
			frameNumber++;
			// The colour is parsed as hex, so ff0000 gives 16711680; one full-size image in that
			// colour serves every rectangle of the frame.
			Image paint = FrontPanel.getFrontPanel().newImage(width, height, Integer.parseInt(frame[1], 16), false);
			for (int i = 2; i < frame.length; i++) {
				String[] corners = frame[i].split(",");
				// The four numbers are x1,y1,x2,y2 as given in the frame, corners inclusive per
				// the input format.
				Rectangle rectangle = new Rectangle(Integer.parseInt(corners[0]), Integer.parseInt(corners[1]),
						Integer.parseInt(corners[2]), Integer.parseInt(corners[3]));
				// The drawing buffer is fetched before newDrawingRegion, and this same image is
				// logged and then drawn on.
				Image buffer = manager.getCurrentDrawingBuffer();
				System.out.println("frame " + frameNumber + ": draw " + text(rectangle) + " in #" + frame[1]
						+ " on buffer " + label(labels, buffer));
				manager.newDrawingRegion(rectangle, true);
				// The rectangle's area of the colour image is copied to the same position in the
				// buffer.
				buffer.drawImage(paint, rectangle.getX1(), rectangle.getY1(), rectangle.getWidth(),
						rectangle.getHeight(), rectangle.getX1(), rectangle.getY1(), rectangle.getWidth(),
						rectangle.getHeight());
			}
			// One refresh per frame, after all of its rectangles have been drawn.
			manager.refresh();
			// the next frame comes once the display has shown this one
			Thread.sleep(4 * FLUSH_TIME);
		}
		// Each run disposes of its policy before the next pair is tried.
		policy.dispose();
	}

	/**
	 * The first image seen gets "1", the next "2", and so on; identity keys keep distinct buffers
	 * apart.
	 */
	private static String label(Map<Image, Integer> labels, Image buffer) {
		Integer label = labels.get(buffer);
		if (label == null) {
			label = Integer.valueOf(labels.size() + 1);
			labels.put(buffer, label);
		}
		return label.toString();
	}

	private static String text(Rectangle rectangle) {
		return "(" + rectangle.getX1() + "," + rectangle.getY1() + ")-(" + rectangle.getX2() + "," + rectangle.getY2()
				+ ") " + rectangle.getWidth() + "x" + rectangle.getHeight();
	}

	private static String name(Object object) {
		String name = object.getClass().getSimpleName();
		// An anonymous subclass has an empty simple name, so its superclass's name is used
		// instead.
		return name.isEmpty() ? object.getClass().getSuperclass().getSimpleName() : name;
	}
}
