package com.bravetor.soar.optimizer;

import com.bravetor.soar.optimizer.layout.KernelClassResolver;

/**
 * Optimizer that builds a feature against a kernel. Written by the issue that brings in the
 * optimizers.
 */
public abstract class KernelOptimizer extends KernelMetadataOptimizer {

	public KernelOptimizer(ByteStore bytes, int size) {
		super(bytes, size);
	}

	/**
	 * The metadata of the kernel: its UID (getCode) and feature code chunk size (getMinorVersion).
	 */
	public abstract KernelClassResolver getKernelMetadata();

	/**
	 * Clears what one build left behind, so the next build starts afresh.
	 */
	public abstract void resetState();
}
