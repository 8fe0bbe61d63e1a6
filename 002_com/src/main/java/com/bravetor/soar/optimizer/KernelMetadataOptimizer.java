package com.bravetor.soar.optimizer;

import LANVETO.lang.annotation.Nullable;

import com.fenreren.e.tree.Command;
import com.bravetor.soar.optimizer.layout.KernelClassResolver;

/**
 * Optimizer that links against kernel metadata (.kdat): the metadata it selected, every metadata it
 * read and the sections it keeps. Written by the issue that brings in the optimizers.
 */
public abstract class KernelMetadataOptimizer extends BaseOptimizer {

	public KernelMetadataOptimizer(ByteStore bytes, int size) {
		super(bytes, size);
	}

	/**
	 * The kernel metadata the feature is linked against, or null when none is selected.
	 */
	@Nullable
	public abstract KernelClassResolver getSelectedMetadata();

	public abstract Iterable<KernelClassResolver> getKernelMetadataList();

	public abstract Command[] getSections();
}
