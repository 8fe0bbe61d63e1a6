/*
 * Groups several ClassFile instances behind one root. Class lists and address lookups combine this
 * root's own entries with its children's, in the order the children were added.
 */
package com.fenreren.d.model;

import LANVETO.lang.annotation.Nullable;
import com.fenreren.debug.api.StreamFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * This class contains several classes
 */
public class CompositeClassFile extends ClassFile {

	/**
	 * Children in the order they were added; lookups search them in this order after the root's
	 * own entries.
	 */
	private final List<ClassFile> children = new ArrayList<ClassFile>();

	public final long[] offsets;
	private final StreamFactory source;
	
	public CompositeClassFile(StreamFactory source, long[] offsets) {
		this.source = source;
		this.offsets = offsets;
	}

	/**
	 * The view cannot be changed, but it follows later addChild calls.
	 */
	public Collection<ClassFile> getChildren() {
		return Collections.unmodifiableCollection(children);
	}

	@Override
	public ClassModel[] getLinkedClasses() {
		List<ClassModel> ret = new ArrayList<ClassModel>();
		// The root's own classes come first, then each child's classes in the order the children
		// were added.
		ret.addAll(Arrays.asList(super.getLinkedClasses()));
		for (final ClassFile child : children) {
			ret.addAll(Arrays.asList(child.getLinkedClasses()));
		}
		return ret.toArray(new ClassModel[ret.size()]);
	}

	@Nullable
	@Override
	public ClassDescriptor lookupMethod(Position key) {
		// The root's own table is searched first, so its entry wins over a child's entry for the
		// same key.
		ClassDescriptor ret = super.lookupMethod(key);
		if (ret != null) {
			return ret;
		} else {
			for (final LinkContext child : children) {
				ret = ((ClassFile) child).lookupMethod(key);
				if (ret != null) {
					return ret;
				}
			}
		}
		return null;
	}

	@Override
	public void reset() {
		// Links every class, including the children's, against this composite rather than against
		// each class's own file.
		ClassModel[] models = this.getLinkedClasses();
		for (int i = models.length; --i >= 0;) {
			models[i].link(this);
		}
	}

	public void addChild(ClassFile toAppend) {
		this.children.add(toAppend);
	}

}
