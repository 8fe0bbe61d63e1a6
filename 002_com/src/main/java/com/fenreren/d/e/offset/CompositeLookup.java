/*
 * Chains several Lookup delegates behind one Lookup: each query walks the delegates in the order
 * they were added and returns the first non-null answer, or null when every delegate returns null.
 * The constructor adds the first delegate, so the list is never empty after construction, and
 * imageBytes reads only that one. An exception thrown by a delegate propagates at once, and later
 * delegates are not tried.
 */
package com.fenreren.d.e.offset;

import com.fenreren.d.model.ClassDescriptor;
import com.fenreren.d.model.ClassInfo;
import com.fenreren.d.model.HandlerInfo;

import java.util.ArrayList;
import java.util.List;

public class CompositeLookup implements Lookup {

	private final List<Lookup> lookups;

	public CompositeLookup(Lookup ref) {
		this.lookups = new ArrayList<Lookup>();
		this.add(ref);
	}

	public void add(Lookup ref) {
		lookups.add(ref);
	}

	@Override
	public Key locate(int offset) {
		// Earlier delegates shadow later ones, so if two can resolve the same offset, only the
		// answer of the one added first is used.
		for (Lookup lookup : lookups) {
			Key key = lookup.locate(offset);
			if (key != null)
				return key;
		}
		return null;
	}

	@Override
	public ClassInfo memberAt(int addr) {
		for (Lookup lookup : lookups) {
			ClassInfo member = lookup.memberAt(addr);
			if (member != null)
				return member;
		}
		return null;
	}

	@Override
	public ClassInfo methodOf(ClassDescriptor res, int addr) {
		for (Lookup lookup : lookups) {
			ClassInfo member = lookup.methodOf(res, addr);
			if (member != null)
				return member;
		}
		return null;
	}

	@Override
	public ClassDescriptor classAt(int i) {
		for (Lookup lookup : lookups) {
			ClassDescriptor clazz = lookup.classAt(i);
			if (clazz != null)
				return clazz;
		}
		return null;
	}

	@Override
	public HandlerInfo handlerFor(ClassInfo m, int offset) {
		for (Lookup lookup : lookups) {
			HandlerInfo handler = lookup.handlerFor(m, offset);
			if (handler != null)
				return handler;
		}
		return null;
	}

	@Override
	public ClassInfo ownerOf(Key item) {
		for (Lookup lookup : lookups) {
			ClassInfo owner = lookup.ownerOf(item);
			if (owner != null)
				return owner;
		}
		return null;
	}

	@Override
	public byte[] imageBytes() {
		return first().imageBytes();
	}

	private Lookup first() {
		return lookups.get(0);
	}
}
