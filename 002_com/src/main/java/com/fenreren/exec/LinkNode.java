package com.fenreren.exec;

/**
 * Default {@link Linkable} implementation that only stores the next element.
 */
public class LinkNode implements Linkable {
    /**
     * Next element in list.
     */
    private Linkable next;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void start() {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void stop() {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void reset() {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void run() {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isReady() {
		// Always ready, because the lifecycle methods above hold no state.
		return true;
	}

	/**
	 * @return the next
	 */
	@Override
	public Linkable getNext() {
		return this.next;
	}

	/**
	 * @param next the next to set
	 */
	@Override
	public void setNext(Linkable next) {
		// A null next is stored as given, and nothing checks the chain for cycles.
		this.next = next;
	}
}
