package ej.fp.widget.display.buffer;

/**
 * Flip the 2 buffers.
 */
public class SwapDoubleBufferPolicy extends SwapBufferPolicy {

	/**
	 * Defines a new double buffer policy
	 */
	public SwapDoubleBufferPolicy() {
		// Two buffers alternate, so the refresh strategy receives a count of 2.
		super(2);
	}
}
