/*
 * Base for a piece of the output image owned by a class-file member. encode brackets the
 * subclass's emit with the builder's offset and, when assertions are enabled, checks that the
 * number of bytes written equals size().
 */
package com.bravetor.soar.optimizer.layout2;

import com.bravetor.soar.optimizer.codegen.ImageBuilder;
import com.bravetor.soar.optimizer.classfile.MemberInfo;

public abstract class Block {

	protected final MemberInfo owner;

	public Block(MemberInfo owner) {
		this.owner = owner;
	}

	public abstract int size();

	public final void encode(ImageBuilder imageBuilder) {
		int startAddr = imageBuilder.getCurrentOffset();
		emit(imageBuilder);
		int emitSize = imageBuilder.getCurrentOffset() - startAddr;
		assert emitSize == size();
	}

	protected abstract void emit(ImageBuilder imageBuilder);

}
