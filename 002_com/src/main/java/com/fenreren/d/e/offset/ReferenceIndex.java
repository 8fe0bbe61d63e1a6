/*
 * Indexes the classes linked in a LinkContext by integer slot, so that addresses can be mapped
 * back to classes, fields and methods. indexResources must run before classAt, memberAt, entryAt,
 * findEntry, methodOf or findMethod can find anything, since it fills the maps. locate and
 * findMethodRef instead rescan the linked classes on every call. The context must be a ClassFile
 * and each linked class a ClassModel, or the casts throw ClassCastException.
 */
package com.fenreren.d.e.offset;

import LANVETO.lang.annotation.Nullable;
import com.fenreren.d.model.Address;
import com.fenreren.d.model.ClassDescriptor;
import com.fenreren.d.model.ClassFile;
import com.fenreren.d.model.ClassInfo;
import com.fenreren.d.model.ClassModel;
import com.fenreren.d.model.FieldDef;
import com.fenreren.d.model.HandlerInfo;
import com.fenreren.d.model.LinkContext;
import com.fenreren.d.model.LocalVariable;
import com.fenreren.d.model.MethodInfo;
import com.fenreren.d.model.Position;
import com.fenreren.d.model.SlotSymbol;

import java.util.HashMap;
import java.util.Hashtable;

public class ReferenceIndex implements Lookup {

	/**
	 * Names from keyNames, keyed both by class address index and by method owner slot index; both
	 * share one map, so equal indexes overwrite each other.
	 */
	private final HashMap<Integer, String> names;

	private final HashMap<Integer, ClassDescriptor> resources;

	private final HashMap<Integer, SlotSymbol> entries;

	private final HashMap<Integer, ClassInfo> bindings;

	public LinkContext context;

	public ReferenceIndex(LinkContext resFactory) {
		context = resFactory;
		names = new HashMap<Integer, String>();
		resources = new HashMap<Integer, ClassDescriptor>();
		entries = new HashMap<Integer, SlotSymbol>();
		bindings = new HashMap<Integer, ClassInfo>();
	}

	public void indexResources() {
		Hashtable cs = ((ClassFile) context).keyNames;
		ClassDescriptor ds[] = context.getLinkedClasses();
		int i = ds.length;
		// Classes are walked from last to first, so when two share an address index, the one
		// earlier in the array is put last and wins.
		while (--i >= 0) {
			ClassDescriptor res = ds[i];
			Position addr = res.getAddress();
			resources.put(addr.getIndex(), res);
			((HashMap) names).put(addr.getIndex(), cs.get(addr));
			indexFields((ClassModel) res);
			indexMethods((ClassModel) res);
		}
	}

	// Each kind of field takes its address from its own base slot, scaled by a per-kind factor.
	private void indexFields(ClassModel model) {
		HashMap map = entries;
		FieldDef fields[] = model.getInstanceFields();
		int i = fields.length;
		while (--i >= 0) {
			FieldDef entry = fields[i];
			// With strictChecks set, the address already on each field is kept. Otherwise the base
			// is shifted by factor times field index: if the base is an Offset with getIndex 100,
			// a static field of index 3 gets 100 + 2*3 = 106.
			if (!ClassFile.strictChecks) {
				Address objectSlot = ClassFile.objectSlot;
				assert objectSlot != null;
				entry.address = objectSlot.createAddress(1 * entry.index);
			}
			// The key is the field's slot, not the new address; a repeated slot is overwritten, so
			// later field kinds replace earlier ones.
			map.put(entry.getSlot().getIndex(), entry);
		}
		fields = model.getStaticFields();
		i = fields.length;
		while (--i >= 0) {
			FieldDef entry = fields[i];
			if (!ClassFile.strictChecks) {
				Address stringSlot = ClassFile.stringSlot;
				assert stringSlot != null;
				entry.address = stringSlot.createAddress(2 * entry.index);
			}
			map.put(entry.getSlot().getIndex(), entry);
		}
		fields = model.getConstantFields();
		i = fields.length;
		while (--i >= 0) {
			FieldDef entry = fields[i];
			if (!ClassFile.strictChecks) {
				Address classSlot = ClassFile.classSlot;
				assert classSlot != null;
				entry.address = classSlot.createAddress(4 * entry.index);
			}
			map.put(entry.getSlot().getIndex(), entry);
		}
		fields = model.getVolatileFields();
		i = fields.length;
		while (--i >= 0) {
			FieldDef entry = fields[i];
			if (!ClassFile.strictChecks) {
				Address throwableSlot = ClassFile.throwableSlot;
				assert throwableSlot != null;
				entry.address = throwableSlot.createAddress(8 * entry.index);
			}
			map.put(entry.getSlot().getIndex(), entry);
		}
		fields = model.getInitFields();
		i = fields.length;
		while (--i >= 0) {
			FieldDef entry = fields[i];
			if (!ClassFile.strictChecks) {
				Address cloneableSlot = ClassFile.cloneableSlot;
				assert cloneableSlot != null;
				entry.address = cloneableSlot.createAddress(4 * entry.index);
			}
			map.put(entry.getSlot().getIndex(), entry);
		}
	}

	private void indexMethods(ClassModel model) {
		Hashtable cs = ((ClassFile) context).keyNames;
		MethodInfo methods[] = model.getMethodBodies();
		HashMap map = bindings;
		HashMap nameMap = names;
		int j = methods.length;
		while (--j >= 0) {
			MethodInfo meth = methods[j];
			Address addr = meth.getOwnerSlot();
			// Methods with no owner slot are skipped and cannot be found by memberAt.
			if (addr != null) {
				map.put(addr.getIndex(), meth);
				nameMap.put(addr.getIndex(), cs.get(addr));
			}
		}
	}

	@Override
	@Nullable
	public ClassDescriptor classAt(int addr) {
		return resources.get(addr);
	}

	@Override
	@Nullable
	public ClassInfo memberAt(int addr) {
		return bindings.get(addr);
	}

	public FieldDef entryAt(int addr) {
		return (FieldDef) entries.get(addr);
	}

	@Nullable
	public FieldDef findEntry(ClassModel res, int addr) {
		FieldDef entry = entryAt(addr);
		// addr must be a slot stored by indexFields; the entry is returned only when its owner
		// isSuperclassOf res, otherwise null.
		return entry.getOwner().isSuperclassOf(res) ? entry : null;
	}

	@Override
	@Nullable
	public ClassInfo methodOf(ClassDescriptor res, int addr) {
		MethodInfo meth = (MethodInfo) memberAt(addr);
		// Matches the owning class by reference identity with methodRef, not by equals.
		return meth == null || meth.methodRef != res ? null : meth;
	}

	@Nullable
	public MethodInfo findMethod(ClassModel res, int addr) {
		MethodInfo meth = (MethodInfo) memberAt(addr);
		// addr must be an owner slot stored by indexMethods.
		assert meth != null;
		return meth.getOwner().isSuperclassOf(res) ? meth : null;
	}

	@Override
	@Nullable
	public Key locate(int addr) {
		// Returns the first method range that holds addr, scanning linked classes from last to
		// first.
		ClassDescriptor ds[] = context.getLinkedClasses();
		int i = ds.length;
		while (--i >= 0) {
			ClassDescriptor res = ds[i];
			TypeLocation item = findMethodRef((ClassModel) res, addr);
			if (item != null)
				return item;
		}
		return null;
	}

	@Nullable
	public TypeLocation findMethodRef(ClassModel res, int addr) {
		TypeLocation item;
		item = null;
		MethodInfo methods[] = res.getMethodBodies();
		int j = methods.length;
		// Methods are scanned from last to first and null slots are skipped; the first covering
		// method wins, and the key records the class, the method and addr.
		while (--j >= 0) {
			MethodInfo meth = methods[j];
			if (meth != null && covers(meth, addr)) {
				item = new TypeLocation();
				item.owner = res;
				item.field = meth;
				item.index = addr;
				break;
			}
		}

		return item;
	}

	public boolean covers(MethodInfo meth, int addr) {
		// Both bounds are inclusive: with return slot 10 and class slot 20, addr 20 is covered and
		// 21 is not; a missing bound covers nothing.
		if (meth.returnSlot == null || meth.classSlot == null)
			return false;
		else
			return addr >= meth.getReturnSlot().getIndex() && addr <= meth.getClassSlot().getIndex();
	}

	public boolean inRange(LocalVariable rv, int addr) {
		return addr >= rv.getType().getIndex() && addr <= rv.getDescriptor().getIndex();
	}

	@Override
	@Nullable
	public HandlerInfo handlerFor(ClassInfo meth, int addr) {
		// meth must be a MethodInfo whose range holds addr, or an unchecked exception is thrown.
		if (!covers((MethodInfo) meth, addr)) {
			throw new RuntimeException();
		}
		HandlerInfo handlers[] = meth.getHandlers();
		HandlerInfo handler = null;
		int j = handlers.length;
		// scanned from the last handler towards the first
		while (--j >= 0) {
			HandlerInfo candidate = handlers[j];
			// Picks the first handler from the end whose exception type index is strictly below
			// addr: for indexes 5, 12, 30 and addr 15 it picks 12, for addr 12 it picks 5; null if
			// none.
			if (addr > candidate.getExceptionType().getIndex()) {
				handler = candidate;
				break;
			}
		}
		return handler;
	}

	@Override
	public ClassInfo ownerOf(Key item) {
		return ((TypeLocation) item).ownerField();
	}

	@Override
	public byte[] imageBytes() {
		return context.getImageBytes();
	}
}
