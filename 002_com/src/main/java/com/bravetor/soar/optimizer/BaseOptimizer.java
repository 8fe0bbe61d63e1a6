package com.bravetor.soar.optimizer;

/**
 * Base of the SOAR-O optimizers. Its pipeline and the factories it leaves abstract are written by
 * the issue that brings in the optimizers; EntryDecoder reads the shared object through it.
 */
public abstract class BaseOptimizer extends AbstractElfGenerator {

	public BaseOptimizer(ByteStore bytes, int size) {
		super(bytes, size);
	}
}
