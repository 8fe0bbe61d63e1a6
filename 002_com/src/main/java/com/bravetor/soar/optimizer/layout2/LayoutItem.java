/*
 * Base for a layout entry at a fixed offset. emit writes the entry and returns the byte count,
 * which LayoutMap.emit sums.
 */
package com.bravetor.soar.optimizer.layout2;

import com.bravetor.soar.optimizer.codegen.ImageBuilder;

public abstract class LayoutItem {

	protected final int offset;

	public LayoutItem(int offset) {
		this.offset = offset;
	}

	public int getOffset() {
		return this.offset;
	}

	public abstract int getLength();

	public abstract int emit(ImageBuilder imageBuilder);

}
