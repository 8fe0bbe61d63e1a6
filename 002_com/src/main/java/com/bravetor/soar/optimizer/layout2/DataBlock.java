/*
 * Emits one field's relocatable data as a block. emit first moves the builder to the owner's
 * position, then writes the relocations and bytes. size is the data's length.
 */
package com.bravetor.soar.optimizer.layout2;

import com.bravetor.soar.optimizer.codegen.ImageBuilder;
import com.bravetor.soar.optimizer.classfile.FieldInfo;

public class DataBlock extends Block {

	private final RelocatableData data;

	public DataBlock(FieldInfo owner, RelocatableData data) {
		super(owner);
		this.data = data;
	}

	@Override
	public int size() {
		return this.data.getLength();
	}

	@Override
	public void emit(ImageBuilder imageBuilder) {
		imageBuilder.setCurrentOffset(this.owner.getOwner());
		this.data.emit(imageBuilder);
	}

}
