/*
 * Reads one or more debug files into a shared model of class loaders and linked classes, and
 * serves lookups over them. read() takes a stream through the header check, properties, loaders,
 * the system loader index and the classes, in that order. Loaders with the same name are merged
 * across files into the loaders array. indexedLoaders keeps the per-file order so that parent
 * indexes can be resolved. Each class is registered in methodList, methodByKey and keyNames. The
 * static slot fields are set by the mark callbacks and are shared by every instance.
 */
package com.fenreren.d.model;

import LANVETO.lang.annotation.Nullable;
import com.fenreren.d.visitor.ElementVisitor;
import com.fenreren.debug.api.DataSource;
import com.fenreren.debug.api.DebugException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
 * This is the root of the model. It contains accessors for every loaders and
 * classes. Reading function is also here
 */
public class ClassFile implements LinkContext {

	/**
	 * Set by markResolved. Like the four slot fields below it, this field is static, so the last
	 * mark call on any instance wins.
	 */
	@Nullable
	public static Address objectSlot;
	@Nullable
	public static Address stringSlot;
	@Nullable
	public static Address classSlot;
	@Nullable
	public static Address throwableSlot;
	@Nullable
	public static Address cloneableSlot;

	public static boolean strictChecks = true;
	/** marker value used to verify the endianness **/
	public static final int MAGIC = 0xAABBCCDD;
	/** used to check that several files are compatible */
	public long checksum;
	/** major version */
	public int majorVersion;
	/** minor version */
	public int minorVersion;
	/** flags that must match between compatible files **/
	public byte flags;
	/** endianness flag read from the header **/
	public boolean bigEndian;
	/** list of loaders */

	public LoaderEntry loaders[] = new LoaderEntry[0];
	
	/**
	 * Set at most once over all reads; a later file whose system index names another system loader
	 * makes read throw.
	 */
	@Nullable
	public LoaderEntry systemLoader;
	/**
	 * Loaders of the latest read, in stream order after merging. Parent and loader indexes from
	 * that file are resolved against this array, not against loaders.
	 */
	@Nullable
	private LoaderEntry[] indexedLoaders;
	/** list of methods */
	public ArrayList<ClassDescriptor> methodList = new ArrayList<ClassDescriptor>();
	/** lookup on methods by address */
	public Hashtable<Address, ClassModel> methodByKey = new Hashtable<Address, ClassModel>();
	/** lookup on slots */
	public Hashtable<Position, String> keyNames = new Hashtable<Position, String>();
	/** additional information in the file */
	@Nullable
	public byte[] extraData;

	@Nullable
	public Properties properties;
	@Nullable
	public ResourceTable resources;

	/** @return an array with all linked classes. */
	@Override
	public ClassModel[] getLinkedClasses() {
		// Copies into a new array, so callers cannot change methodList through the result.
		ClassModel ret[] = new ClassModel[this.methodList.size()];
		this.methodList.toArray(ret);
		return ret;
	}

	/** @return the linked class by name & loader */
	@Nullable
	public ClassModel findMethod(String expectedName, LoaderEntry loader) {
		ClassModel methods[] = getLinkedClasses();
		// Scans from the end, so when two classes share a name and loader, the one added last is
		// returned.
		for (int i = methods.length; --i >= 0;) {
			// The loader is compared by identity; this works because resolveLoaders makes every
			// file use one shared instance per loader name.
			if (methods[i].loader == loader) { // fast check first
				// Builds the name from the class bytes with the platform charset before comparing
				// it.
				if (new String(methods[i].getBytes()).equals(expectedName))
					return methods[i];
			}
		}
		return null;
	}

	/**
	 * reading order is : <br>
	 * 1) debug header <br>
	 * 2) properties <br>
	 * 3) list of loaders of the vm <br>
	 * 4) index of the system loader <br>
	 * 5) list of classes of the vm
	 */
	public void read(DataSource d) throws IOException, DebugException {

		// The header goes first, so a file that does not match the first one's checksum and
		// versions is rejected before anything is merged.
		this.readDebugHeader(d);
		this.readProperties(d);

		int loaderCount = d.readInt();

		// Counts outside 0..65536 are rejected before the array is allocated.
		if (loaderCount < 0 || loaderCount > 65536) {
			throw new DebugException("Invalid loader number");
		}

		LoaderEntry[] newLoaders = new LoaderEntry[loaderCount];

		{ // Read loaders

			for (int i = 0; i < loaderCount; i++) {
				LoaderEntry entry = new LoaderEntry();
				entry.read(d);
				newLoaders[i] = entry;
			}

			// Replaces entries that are already known by the existing instances. This must happen
			// before the array is published and before parents are resolved, so that every index
			// refers to a shared loader.
			this.resolveLoaders(newLoaders);
			this.indexedLoaders = newLoaders;
			
			// Parents are resolved only after the whole array is in place, because a parent index
			// may point to a later entry.
			for (int index = newLoaders.length; --index >= 0;) {
				newLoaders[index].resolveParent(this);
			}
		}
		{
			// -1 means the file names no system loader; any other value must be a valid index into
			// this file's loaders.
			int systemIndex = d.readInt();
			if (systemIndex < -1 || systemIndex >= loaderCount) {
				throw new DebugException("Invalid system loader index");
			}
			if (systemIndex != -1) {
				LoaderEntry l = newLoaders[systemIndex];
				// An entry whose system flag is clear is ignored here, even when the index points
				// at it.
				if (l.isSystem) {
					if (this.systemLoader != null) {
						throw new DebugException("Duplicated system loader");
					}
					this.systemLoader = l;
				}
			}
		}
		{ // Read methods
			// Uses the same 0..65536 bound as the loader count.
			int typeCount = d.readInt();
			if (typeCount < 0 || typeCount > 65536) {
				throw new DebugException("Invalid type number");
			}

			// The countdown only repeats typeCount times; classes are still added in stream order.
			for (int i = typeCount; --i >= 0;) {
				ClassModel method = new ClassModel(d.readString());
				method.read(d, this);
				addMethod(method);

			}
		}
	}

	private void readProperties(DataSource d) throws IOException {
		byte[] propertiesData = d.readBytes();
		// Each read replaces the properties held from the previous file.
		properties = new Properties();
		properties.load(new ByteArrayInputStream(propertiesData));
	}

	protected void addMethod(ClassModel method) {
		this.methodList.add(method);

		// keyNames maps the class address to its text, then each method address to its bare name.
		// A method address equal to the class address overwrites the class entry.
		methodByKey.put(method.address, method);
		keyNames.put(method.address, method.toString());

		Hashtable<Address,MethodInfo> met = method.getMethodTable();
		for (Enumeration<Address> keys = met.keys(); keys.hasMoreElements();) {
			Address elt = (Address) keys.nextElement();
			keyNames.put(elt, met.get(elt).getNameString());
		}
	}

	private void readDebugHeader(DataSource d) throws IOException, DebugException {
		// 1) Check compatibility
		if (this.checksum == 0) { // we identify the source as "the first one"
			checksum = d.readLong();
			majorVersion = d.readInt();
			minorVersion = d.readInt();
			flags = d.readByte();
		} else {
			long check = d.readLong();
			int major = d.readInt();
			int minor = d.readInt();
			byte flag = d.readByte();

			// The checksum, major version, minor version and flags must all match the first file.
			if (check != this.checksum
					|| major != this.majorVersion
					|| minor != this.minorVersion
					|| flag != this.flags) {
				throw new DebugException("Incompatible debug data");
			}
		}

		// 2) Check endianess
		this.bigEndian = d.readByte() == 1;
		// The magic int must come back exactly as 0xAABBCCDD, or the file is rejected.
		if (d.readInt() != MAGIC) {
			throw new DebugException("Invalid endianness");
		}

		// 3) Read extra data
		byte[] extra = d.readBytes();
		// An empty block leaves extraData as it was, so getImageBytes only works once some file
		// has carried extra data.
		if (extra.length > 0) {
			this.extraData = extra;
		}
		// A non-zero flag byte means a resource table follows.
		if (d.readByte() != 0) {
			this.resources = new ResourceTable();
			this.resources.read(d);
		}

	}

	protected void resolveLoaders(LoaderEntry[] list) throws DebugException {
		// Merges by name. With loaders [A] and a new list [B, A*], where A* is marked system, A*
		// matches A: A is promoted to system and list[1] becomes A. B is not found, so it is
		// appended, giving [A, B].
		nextLoader:
		for (int index = list.length; --index >= 0;) {
			LoaderEntry elt = list[index];

			for (int j = loaders.length; --j >= 0;) {
				if (Arrays.equals(loaders[j].nameChars, elt.nameChars)) {
					if (elt.isSystem) {
						// The same name may be marked system in at most one file.
						if (loaders[j].isSystem) {
							throw new DebugException("Duplicated loader "
									+ new String (loaders[j].nameChars));
						} else {
							loaders[j].isSystem = true;
						}
					}

					// Swaps in the existing instance, so classes from every file share one loader
					// object.
					list[index] = loaders[j];
					continue nextLoader;
				}
			}
			// Grows the array by one slot for each new name.
			int oldLen = this.loaders.length;
			LoaderEntry[] tmp = new LoaderEntry[oldLen + 1];
			System.arraycopy(this.loaders, 0, tmp, 0, oldLen);
			this.loaders = tmp;
			this.loaders[oldLen] = elt;
		}
	}

	public void accept(ElementVisitor visitor) {
		visitor.visitClassFile(this);
		
	}

	public LoaderEntry getLoader(int index) throws DebugException {
		// Out-of-range indexes surface as a DebugException instead of an array exception.
		final LoaderEntry[] tmp = this.indexedLoaders;
		assert (tmp != null);
		try {
			return tmp[index];
		} catch (IndexOutOfBoundsException e) {
			throw new DebugException("invalid loader index", e);
		}
	}

	public int indexOfLoader(LoaderEntry loader) throws DebugException {
		final LoaderEntry[] tmp = this.indexedLoaders;
		assert (tmp != null);
		// Matches by identity against the latest file's order.
		for (int i = tmp.length; --i >= 0;) {
			if (tmp[i] == loader) {
				return i;
			}
		}
		throw new DebugException("invalid loader index");

	}

	@Nullable
	public ClassDescriptor lookupMethod(Position index) {
		return methodByKey.get(index);
	}

	@Override
	public void reset() {
		// Links every class against this context again; the mark callbacks may run during this
		// pass.
		ClassModel[] models = this.getLinkedClasses();
		for (int i = models.length; --i >= 0;) {
			models[i].link(this);
		}
	}

	@Override
	public void markResolved(Position pos) {
		ClassFile.objectSlot = (Address) pos;
	}

	@Override
	public void markInitialized(Position pos) {
		ClassFile.stringSlot = (Address) pos;
	}

	@Override
	public void markLinked(Position pos) {
		ClassFile.classSlot = (Address) pos;
	}

	@Override
	public void markVerified(Position pos) {
		ClassFile.throwableSlot = (Address) pos;
	}

	@Override
	public void markCompiled(Position pos) {
		ClassFile.cloneableSlot = (Address) pos;
	}

	@Override
	public long getTimestamp() {
		return checksum;
	}

	@Override
	public int getHeapSize() {
		return majorVersion;
	}

	@Override
	public int getStackSize() {
		return minorVersion;
	}

	@Override
	public InterfaceHolder[] getLoaders() {
		return loaders;
	}

	@Override
	public Properties getProperties() {
		final Properties tmp = this.properties;
		assert (tmp != null);
		return tmp;
	}

	@Override
	public byte[] getImageBytes() {
		byte[] tmp = this.extraData;
		assert (tmp != null);
		return tmp;
	}

	public ResourceTable getResources() {
		ResourceTable tmp = this.resources;
		assert (tmp != null);
		return tmp;
	}

}
