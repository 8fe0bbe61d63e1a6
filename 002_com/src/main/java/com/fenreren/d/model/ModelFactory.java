/*
 * Supplies the model's addressing parts: plain offsets, a lookup built from a link context, and
 * the type location key.
 */
package com.fenreren.d.model;

import com.fenreren.d.e.offset.CompositeLookup;
import com.fenreren.d.e.offset.Key;
import com.fenreren.d.e.offset.Lookup;
import com.fenreren.d.e.offset.Offset;
import com.fenreren.d.e.offset.ReferenceIndex;
import com.fenreren.d.e.offset.TypeLocation;

public class ModelFactory implements AddressResolver {

	@Override
	public Position getAddressAt(int i) {
		// Wraps the raw index as an Offset.
		return new Offset(i);
	}

	@Override
	public Lookup resolve(LinkContext z) {
		// For a composite, the lookup is seeded with the root's own index, then gets one index per
		// child in child order.
		if (z instanceof CompositeClassFile) {
			CompositeClassFile rz = CompositeClassFile.class.cast(z);
			CompositeLookup ret = new CompositeLookup(createSimpleRecord(rz));
			for (final ClassFile zz : rz.getChildren()) {
				ret.add(createSimpleRecord(zz));
			}
			return ret;
		} else {
			return createSimpleRecord(z);
		}
	}

	private Lookup createSimpleRecord(LinkContext z) {
		// Resources are indexed before the lookup is returned, so callers receive it ready to use.
		final ReferenceIndex offset = new ReferenceIndex(z);
		offset.indexResources();
		return offset;
	}

	@Override
	public Key getSpec() {
		return new TypeLocation();
	}
}
