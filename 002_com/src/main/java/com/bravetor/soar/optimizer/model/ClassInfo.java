package com.bravetor.soar.optimizer.model;

import LANVETO.lang.annotation.Nullable;

import com.fenreren.e.tree.Command;
import com.bravetor.soar.optimizer.allocation.DispatchEntry;
import com.bravetor.soar.optimizer.descriptor.ClassName;
import com.bravetor.soar.optimizer.descriptor.FieldDescriptor;
import com.bravetor.soar.optimizer.descriptor.MemberDescriptor;
import com.bravetor.soar.optimizer.descriptor.MethodDescriptor;

/**
 * Internal class information.
 */
public class ClassInfo implements Referenced {

	/**
	 * Possible kinds of classes.
	 */
	public enum Kind {
		/** Classic class. */
		CLASS("class"), //$NON-NLS-1$
		/** Java interface. */
		INTERFACE("interface"); //$NON-NLS-1$

		/** User representation. */
		private final String label;

		/**
		 * Constructor. Hidden.
		 *
		 * @param s
		 *        String representation.
		 */
		private Kind(String s) {
			this.label = s;
		}

		/**
		 * @see java.lang.Object#toString()
		 */
		@Override
		public String toString() {
			// The label is the user-facing text, "class" or "interface".
			return this.label;
		}
	}

	/** Class reference. */
	private final Command classFile;

	/** Class behavioral kind. */
	private final Kind kind;

	/** Qualified name. */
	private final ClassName name;

	/** Access flags. */
	private final int accessFlags;

	/** Super class. */
	@Nullable
	private final ClassName superClass;

	/** Super interfaces. */
	private final ClassName[] interfaces;

	/** Attributes. */
	private final Slot[] attributes;

	/** Properties. */
	private final ReferencedRelocation[] properties;

	/** List of fields. */
	private final DispatchSymbol[] fields;

	/** List of methods. */
	private final Symbol[] methods;

	/** Deprecated. */
	private final boolean deprecated;

	/** Debug info. */
	@Nullable
	private DispatchEntry debugInfo;

	/** Bytecode entries. */
	@Nullable
	private RefArray code;

	/** Signature entries. */
	@Nullable
	private EntryArray signature;

	/** Handle override export. */
	private final boolean handleOverride;

	/** Raw bytes copy. */
	@Nullable
	private final byte[] rawBytes;

	/**
	 * Constructor.
	 *
	 * @param classFile
	 *        Class reference.
	 * @param kind
	 *        Class behavioral kind.
	 * @param name
	 *        Qualified name.
	 * @param accessFlags
	 *        Access flags.
	 * @param superClass
	 *        Super class.
	 * @param interfaces
	 *        Super interfaces.
	 * @param fields
	 *        Fields.
	 * @param methods
	 *        Methods.
	 * @param attributes
	 *        Attributes.
	 * @param properties
	 *        Properties.
	 * @param deprecated
	 *        Deprecated class.
	 * @param handleOverride
	 *        Handle override export requested.
	 * @param rawBytes
	 *        Raw original bytecode.
	 */
	public ClassInfo(Command classFile, Kind kind, ClassName name, int accessFlags, @Nullable ClassName superClass,
			ClassName[] interfaces, DispatchSymbol[] fields, Symbol[] methods, Slot[] attributes,
			ReferencedRelocation[] properties, boolean deprecated, boolean handleOverride, @Nullable byte[] rawBytes) {
		// Arrays are kept by reference, not copied, and the getters hand out the same arrays, so
		// changes made by callers are visible here.
		this.classFile = classFile;
		this.kind = kind;
		this.name = name;
		this.accessFlags = accessFlags;
		this.superClass = superClass;
		this.interfaces = interfaces;
		this.fields = fields;
		this.methods = methods;
		this.attributes = attributes;
		this.properties = properties;
		this.deprecated = deprecated;
		this.handleOverride = handleOverride;
		this.rawBytes = rawBytes;
	}

	/**
	 * Sets the bytecode for this class.
	 *
	 * @param code
	 *        Bytecode entries.
	 */
	public void setCode(RefArray code) {
		// Code may be set only once; with assertions disabled a second call silently replaces the
		// first value.
		assert this.code == null;
		this.code = code;
	}

	/**
	 * Sets the signature for this class.
	 *
	 * @param signature
	 *        Signature entries.
	 */
	public void setSignature(EntryArray signature) {
		// Signature may be set only once; with assertions disabled a later call overwrites it.
		assert this.signature == null;
		this.signature = signature;
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return this.name.toString();
	}

	/**
	 * @return whether this class is really a class.
	 */
	public boolean isClass() {
		return this.kind == Kind.CLASS;
	}

	/**
	 * @return whether this class is an interface.
	 */
	public boolean isInterface() {
		return this.kind == Kind.INTERFACE;
	}

	/**
	 * @return whether this class is abstract.
	 */
	public boolean isAbstract() {
		assert isClass();
		// 0x400 is the class file ACC_ABSTRACT flag, asserted to be read on classes only.
		return (this.accessFlags & 0x400) != 0;
	}

	/**
	 * @return whether this class is an annotation.
	 */
	public boolean isAnnotation() {
		// 0x2000 is the class file ACC_ANNOTATION flag.
		return (this.accessFlags & 0x2000) != 0;
	}

	/**
	 * @return whether this class is marked final.
	 */
	public boolean isFinal() {
		// 0x10 is the class file ACC_FINAL flag.
		return (this.accessFlags & 0x10) != 0;
	}

	/**
	 * @return the qualified name of the class.
	 */
	public ClassName getName() {
		return this.name;
	}

	/**
	 * @param descriptor
	 *        Requested field name and signature.
	 * @return corresponding field or method, or <code>null</code> if none could be found.
	 */
	@Nullable
	public Symbol findMember(MethodDescriptor descriptor) {
		// Tried before findField, so when both lookups match, the result from findMethod wins.
		DispatchSymbol method = findMethod(descriptor);
		if (method != null) {
			return method;
		}
		return findField(descriptor);
	}

	/**
	 * @param descriptor
	 *        Requested method name and signature.
	 * @return corresponding method, if any.
	 */
	@Nullable
	public DispatchSymbol findMethod(MethodDescriptor descriptor) {
		/* get the association defined in this class */
		final DispatchSymbol v = (DispatchSymbol) getMemberIn(this.fields, descriptor);
		if (v != null) {
			return v;
		}
		return null;
	}

	/**
	 * @param descriptor
	 *        Requested field name and signature.
	 * @return corresponding field, or <code>null</code> if none was found locally.
	 */
	@Nullable
	public Symbol findField(MethodDescriptor descriptor) {
		Symbol v;
		// get the association defined in this class
		v = getMemberIn(this.methods, descriptor);
		if (v != null) {
			return v;
		}
		return null;
	}

	/**
	 * @param descriptor
	 *        Requested attribute name and type.
	 * @return corresponding property, or <code>null</code> if none was found.
	 */
	@Nullable
	public Slot findProperty(FieldDescriptor descriptor) {
		Slot p;
		// Attributes are searched before properties, so a match in attributes hides one with the
		// same descriptor in properties.
		p = findPropertyInCode(descriptor);
		if (p != null) {
			return p;
		}
		return findPropertyInMethods(descriptor);
	}

	/**
	 * @param descriptor
	 *        Requested attribute name and type.
	 * @return corresponding attribute, or <code>null</code> if none was found.
	 */
	@Nullable
	public Slot findPropertyInCode(FieldDescriptor descriptor) {
		Slot p;
		p = findOwnProperty(getAttributes(), descriptor);
		if (p != null) {
			return p;
		}
		return null;
	}

	/**
	 * @param descriptor
	 *        Requested property name and type.
	 * @return corresponding property, or <code>null</code> if none was found.
	 */
	@Nullable
	public Slot findPropertyInMethods(FieldDescriptor descriptor) {
		Slot p;
		p = findOwnProperty(getProperties(), descriptor);
		if (p != null) {
			return p;
		}
		return null;
	}

	/**
	 * Finds a member in a map.
	 *
	 * @param members
	 *        Member list.
	 * @param descriptor
	 *        Searched method signature.
	 * @return corresponding member, or <code>null</code> if none where found.
	 */
	@Nullable
	public static Symbol getMemberIn(Symbol[] members, MethodDescriptor descriptor) {
		// Linear scan; a descriptor is matched through the member owner's matchesSignature.
		final int i = indexOfMemberInfo(members, descriptor);
		if (i == -1) {
			return null;
		}
		return members[i];
	}

	/**
	 * Finds a named member in a map.
	 *
	 * @param fields
	 *        Member list.
	 * @param descriptor
	 *        Searched name.
	 * @return corresponding member, or <code>null</code> if none where found.
	 */
	@Nullable
	public static Symbol findFieldIn(Symbol[] fields, MethodDescriptor descriptor) {
		// Unlike getMemberIn, this matches the owner with equals, so a name-only descriptor finds
		// only an owner equal to it.
		final int i = indexOfNamedItem(fields, descriptor);
		if (i == -1) {
			return null;
		}
		return fields[i];
	}

	/**
	 * Indexes of a given named object in a list.
	 *
	 * @param objects
	 *        Containing array.
	 * @param searchedName
	 *        The name to find.
	 * @return index of the object, or -1 if none was found.
	 */
	public static int indexOfNamedItem(Member[] objects, MemberDescriptor searchedName) {
		// Returns the lowest index when several entries match; an empty array gives -1.
		for (int i = 0, l = objects.length; i < l; i++) {
			if (objects[i].getOwner().equals(searchedName)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Indexes of a given method signature in an array.
	 *
	 * @param objects
	 *        Containing array.
	 * @param searchedName
	 *        The signature to find.
	 * @return index of the object, or -1 if none was found.
	 */
	public static int indexOfDescriptor(MethodDescriptor[] objects, MethodDescriptor searchedName) {
		// Compares descriptors with equals; the first equal entry wins.
		for (int i = 0, l = objects.length; i < l; i++) {
			if (objects[i].equals(searchedName)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Indexes of a given method in an array of symbols, matching on the signature.
	 *
	 * @param objects
	 *        Containing array.
	 * @param searchedSignature
	 *        The signature to find.
	 * @return index of the object, or -1 if none was found.
	 */
	public static int indexOfMemberInfo(Symbol[] objects, MethodDescriptor searchedSignature) {
		// The first matching entry wins, so later entries with a matching signature are never
		// returned.
		for (int i = 0, l = objects.length; i < l; i++) {
			if (objects[i].getOwner().matchesSignature(searchedSignature)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Finds the own property for given descriptor.
	 *
	 * @param properties
	 *        List of searched properties.
	 * @param descriptor
	 *        Requested name and signature.
	 * @return corresponding property, if any.
	 */
	@Nullable
	private Slot findOwnProperty(Slot[] properties, FieldDescriptor descriptor) {
		// Returns the first property whose owner matches the field descriptor, or null for an
		// empty array.
		for (final Slot property : properties) {
			if (property.getOwner().matchesField(descriptor)) {
				return property;
			}
		}
		return null;
	}

	/**
	 * @return the kind of this class or interface.
	 */
	public Kind getKind() {
		return this.kind;
	}

	/**
	 * @return the internal attributes of the class.
	 */
	public Slot[] getAttributes() {
		return this.attributes;
	}

	/**
	 * @return the properties of the class.
	 */
	public ReferencedRelocation[] getProperties() {
		return this.properties;
	}

	/**
	 * @return the access flags.
	 */
	public int getAccessFlags() {
		return this.accessFlags;
	}

	/**
	 * @return the superClass of this class. May be null.
	 */
	@Nullable
	public ClassName getSuperClass() {
		return this.superClass;
	}

	/**
	 * @return the fields of this class.
	 */
	public DispatchSymbol[] getFields() {
		return this.fields;
	}

	/**
	 * @return the methods of this class.
	 */
	public Symbol[] getMethods() {
		return this.methods;
	}

	/**
	 * @return whether this class is deprecated.
	 */
	public boolean isDeprecated() {
		return this.deprecated;
	}

	/**
	 * @return interfaces local to this class.
	 */
	public ClassName[] getInterfaces() {
		return this.interfaces;
	}

	/**
	 * @return the dispatch symbol debug information.
	 */
	@Nullable
	public DispatchEntry getDebugInfo() {
		return this.debugInfo;
	}

	/**
	 * @see com.bravetor.soar.optimizer.model.Referenced#getRef()
	 */
	@Override
	public Command getRef() {
		return this.classFile;
	}

	/**
	 * @return the bytes of this class.
	 */
	public byte[] getClassBytes() {
		// These are the bytes held by the referenced Command, not the rawBytes copy kept by this
		// object.
		final byte[] classBytes = getRef().bytes;
		// Only an assertion checks this, so with assertions disabled a null can reach the caller.
		assert classBytes != null;
		return classBytes;
	}

	/**
	 * @return the code of this class.
	 *
	 * @see #setCode(RefArray)
	 */
	public RefArray getCode() {
		// Call only after setCode; the assertions are the only guard against a null result.
		assert hasCode();
		final RefArray code = this.code;
		assert code != null;
		return code;
	}

	/**
	 * @return the signature of this class.
	 *
	 * @see #setSignature(EntryArray)
	 */
	@Nullable
	public EntryArray getSignature() {
		return this.signature;
	}

	/**
	 * @return <code>true</code> if there is method code for this class.
	 */
	public boolean hasCode() {
		assert isInterface();
		return this.code != null;
	}

	/**
	 * @return the handleOverride export request.
	 */
	public boolean isHandleOverride() {
		return this.handleOverride;
	}

	/**
	 * @return the rawBytes or <code>null</code>.
	 */
	@Nullable
	public byte[] getRawBytes() {
		return this.rawBytes;
	}

	/**
	 * @param other
	 *        Other info to compare.
	 * @return whether both classes have the same super class and every interface of this class is also an interface
	 *         of the other one.
	 */
	public boolean isSameShape(ClassInfo other) {
		// super class test
		final ClassName otherSuper = other.superClass;
		// Same reference covers both null; otherwise a null super class here never matches, and
		// equals runs only on a non-null value.
		if (this.superClass != otherSuper && (this.superClass == null || !this.superClass.equals(otherSuper))) {
			return false;
		}
		// super interface test
		final ClassName[] thisInterfaces = this.interfaces;
		final ClassName[] otherInterfaces = other.interfaces;
		for (final ClassName n : thisInterfaces) {
			boolean found = false;
			for (final ClassName o : otherInterfaces) {
				if (n.equals(o)) {
					found = true;
					break;
				}
			}
			if (!found) {
				return false;
			}
		}
		return true;
	}
}
