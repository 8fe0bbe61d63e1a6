/*
 * Fills a layout gap with zero bytes. emit writes length zeros to the code buffer and returns that
 * same length, matching getLength.
 */
package com.bravetor.soar.optimizer.layout2;

import com.bravetor.soar.optimizer.codegen.ImageBuilder;

public class PaddingItem extends LayoutItem {

	private final int length;

	public PaddingItem(int offset, int length) {
		super(offset);
		this.length = length;
	}

	@Override
	public int getLength() {
		return this.length;
	}

	@Override
	public int emit(ImageBuilder imageBuilder) {
		int length = this.length;
		imageBuilder.getCodeBuffer().writeZeros(length);
		return length;
	}

}
