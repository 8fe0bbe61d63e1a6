/*
 * Lays out one method's code region. Items added through addReferenced and addMethod go into a
 * LayoutMap keyed by their offset. They are emitted in offset order, with gaps zero-filled. The
 * buffer is then zero-padded up to the DispatchLayout's end offset, and that offset is recorded
 * for the method. size comes from the DispatchLayout total, which Block.encode compares against
 * the bytes emit actually wrote.
 */
package com.bravetor.soar.optimizer.layout2;

import com.fenreren.e.tree.Command;
import com.bravetor.soar.optimizer.allocation.DispatchLayout;
import com.bravetor.soar.optimizer.codegen.ImageBuilder;
import com.bravetor.soar.optimizer.classfile.LocalVariable;
import com.bravetor.soar.optimizer.classfile.MethodInfo;

public class CodeBlock extends Block {

	private final DispatchLayout source;
	private final LayoutMap items;

	public CodeBlock(MethodInfo section, DispatchLayout source) {
		super(section);
		this.source = source;
		this.items = new LayoutMap();
	}

	public MethodInfo getSection() {
		return (MethodInfo) this.owner;
	}

	/**
	 * The CodeItem moves the builder to the section owner's position before its data is written.
	 * This makes the data land relative to the method start.
	 */
	public void addReferenced(int rs, RelocatableData data) {
		this.items.add(new CodeItem(getSection(), rs, data));
	}

	public void addMethod(LocalVariable v, int rs, RelocatableData data) {
		this.items.add(new MethodItem(v, rs, data));
	}

	@Override
	public int size() {
		return this.source.getTotalSize();
	}

	@Override
	public void emit(ImageBuilder imageBuilder) {
		this.items.emit(imageBuilder);
		// Skip up to the reference offset relative to the method start and record it
		Command methodBegin = getSection().getOwner();
		int refOffset = this.source.getEndOffset();
		// Bytes already written since the method start are subtracted from the target. For
		// example, with the method at 100, the builder at 140 and refOffset 64, skip is 64 - 40 =
		// 24.
		int skip = refOffset - (imageBuilder.getCurrentOffset() - methodBegin.type);
		imageBuilder.getCodeBuffer().writeZeros(skip);
		imageBuilder.setRefOffset(methodBegin, refOffset);
	}

	private static class MethodItem extends WrappedItem {

		private final LocalVariable target;

		public MethodItem(LocalVariable target, int rs, LayoutItem inner) {
			super(rs, inner);
			this.target = target;
		}

	}


	private static class CodeItem extends WrappedItem {

		private final MethodInfo section;

		public CodeItem(MethodInfo section, int rs, LayoutItem inner) {
			super(rs, inner);
			this.section = section;
		}

		@Override
		public int emit(ImageBuilder imageBuilder) {
			imageBuilder.setCurrentOffset(this.section.getOwner());
			return super.emit(imageBuilder);
		}

	}

	/**
	 * Places an inner item at a new offset rs in this block's map while delegating emit and length
	 * to it. The inner item's own offset still selects which bytes it writes.
	 */
	private static abstract class WrappedItem extends LayoutItem {

		protected final LayoutItem inner;

		public WrappedItem(int rs, LayoutItem inner) {
			super(rs);
			this.inner = inner;
		}

		@Override
		public int emit(ImageBuilder imageBuilder) {
			return this.inner.emit(imageBuilder);
		}

		@Override
		public int getLength() {
			return this.inner.getLength();
		}

	}

}
