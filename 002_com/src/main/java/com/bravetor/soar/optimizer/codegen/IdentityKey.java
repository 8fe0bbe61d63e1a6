package com.bravetor.soar.optimizer.codegen;

import LANVETO.lang.annotation.Nullable;
import com.fenreren.e.tree.Record;

/**
 * Wraps an element so that keys are compared by identity.
 */
public class IdentityKey {

	private final Record target;

	public IdentityKey(Record target) {
		this.target = target;
	}

	@Override
	public int hashCode() {
		return System.identityHashCode(this.target);
	}

	@Override
	public boolean equals(@Nullable Object o) {
		// A non-null argument that is not an IdentityKey throws ClassCastException.
		assert o != null;
		return ((IdentityKey) o).target == this.target;
	}
}
