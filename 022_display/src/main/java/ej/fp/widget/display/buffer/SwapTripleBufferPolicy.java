package ej.fp.widget.display.buffer;

/**
 * Flip the 3 buffers.
 */
public class SwapTripleBufferPolicy extends SwapBufferPolicy {

	/**
	 * Defines a new triple buffer policy
	 */
	public SwapTripleBufferPolicy() {
		// Three buffers rotate, so the predraw strategy keeps two dirty lists.
		super(3);
	}

}
