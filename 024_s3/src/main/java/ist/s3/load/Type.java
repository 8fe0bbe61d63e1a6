/*
 * Models a loaded class or interface and moves it through the loading states held in
 * initializationState, from JustLoaded up to FullyInitialized. Preparation parses instance field
 * offsets, static field slots and constant values, methods and vtable slot numbers from the class
 * file. Linking transfers bytecode, fills the vtable and attaches AOP stub constructors, and
 * reifiedJavaType lazily builds the Class object that mirrors the type. The superclass is prepared
 * and linked before its subclass, because inherited field offsets, vtable copying and inherited
 * stub constructors all read results already stored on the superclass. Lookup helpers resolve
 * fields, methods and interfaces by interned symbol id along the superclass chain, and the JDWP
 * helpers turn states and descriptors into debugger values.
 */
package ist.s3.load;

import iceTea.lang.Array;
import iceTea.lang.Memories;
import iceTea.lang.support.IceteaRuntimeSupport;
import iceTea.lang.support.IceteaStringSupport;

import icetea.os.Monitor;
import icetea.os.Thread;

import ist.s3.S3;
import ist.s3.S3ApplicationMode;
import ist.s3.S3Memories;
import ist.s3.S3Messages;
import ist.s3.S3OptionsManager;
import ist.s3.allocator.ObjectSP;
import ist.s3.kf.Kernel;
import ist.s3.kf.Module;
import ist.s3.microjvm.MicroJvm;
import ist.s3.microjvm.info.MicroJvmInfoFile;
import ist.s3.proc.Interpretor;
import ist.s3.proc.NativeInterface;
import ist.s3.proc.TransfertByteCodeHelper;
import ist.s3.soar.SoarFileInfo;
import ist.s3.soar.SoarTypesSize;
import ist.s3.stackAnalyser.MethodsStack;
import ist.s3.stackAnalyser.MethodsStackCLDC;
import ist.s3.symbols.InternalSymbols;
import ist.s3.symbols.SymbolsTable;
import ist.s3.threads.S3Scheduler;
import ist.s3.tool.InterfaceSet;
import ist.tools.ArrayOfChars;

public abstract class Type extends iceTea.lang.Object {



	/**
	 * Shared array of nbSuffixes null entries, created by the first linkAOPStubs call. Types with
	 * no stub constructor point at this one instance, so hasAOPStubsToInstanciate can test by
	 * identity.
	 */
	private static MethodInfo[] EmptyAopStubsConstuctors;

	/**
	 * State values are compared with >= and <, so their numeric order is the order of progress;
	 * ErroneousState sorts above FullyInitialized.
	 */
	public static final int ErroneousState = 5;
	public static final int FullyInitialized = 4;
	public static final int BeingInitialized = 3;
	public static final int Linked = 2;
	public static final int VerifiedAndPrepared = 1;
	public static final int JustLoaded = 0;

	public Module owner;
	public MethodInfo[] aopStubsConstructors;
	protected int instanceSize;
	public int id;

	/**
	 * Address of an array of 64-bit method addresses, with its length in the int just before it; 0
	 * while no vtable is allocated.
	 */
	public int vtable;

	public Interpretor initializerThread;
	public int initializationState;
	public FieldInfo[] fields;
	/**
	 * Address of the <clinit> method, recorded by linkMethods; stays 0 when the class has none.
	 */
	public long clinit;
	public MethodInfo[] methods;
	public boolean isExposedByKernelApi;
	public Loader loader;
	/**
	 * -1 means not yet computed; packageName 0 means the name contains no package part.
	 */
	protected int simpleName;
	protected int packageName;
	public int name;

	/**
	 * Cached descriptor symbol; -1 until descriptor() first builds it.
	 */
	public int descriptor = -1;

	public Interface[] interfaces;
	public final Class superclass;
	public Classfile classfile;
	/**
	 * Address of the static slot holding the Class object; 0 until reifiedJavaType creates it, and
	 * it is set only after the slot has been filled.
	 */
	private int reifiedJavaTypeStaticPtr;
	private static final int INSTANCE_SIZE_NOT_SET = -1;
	public byte __icetea__id__;

	/**
	 * Both names start at -1 so they are computed on first use. The type registers itself with its
	 * loader as the final step, after every field is set.
	 */
	public Type(Classfile cf, int name, Class superclass, Loader loader) {
		super();
		this.name = name;
		this.simpleName = -1;
		this.packageName = -1;
		this.owner = Kernel.getInstance();
		this.superclass = superclass;
		this.classfile = cf;
		this.loader = loader;
		this.isExposedByKernelApi = false;
		this.initializationState = JustLoaded;
		this.instanceSize = INSTANCE_SIZE_NOT_SET;
		loader.addType(this);
	}

	/**
	 * Frees methods, then fields, then the vtable, the interfaces array and the class file. Null
	 * entries are skipped because computeFields and getMethods can stop early and leave trailing
	 * slots empty. Only the array holding the interfaces is freed, not the interface types
	 * themselves.
	 */
	public void dispose() {
		disposeMethods();
		if (fields != null) {
			for (int i = fields.length; --i >= 0;) {
				if (fields[i] != null) {
					fields[i].dispose();
				}
			}
			IceteaRuntimeSupport.free(fields);
			fields = null;
		}
		disposeVtable();
		if (interfaces != null) {
			IceteaRuntimeSupport.free(interfaces);
		}
		if (classfile != null) {
			classfile.dispose();
		}
	}

	public void disposeVtable() {
		if (vtable != 0) {
			IceteaRuntimeSupport.free(vtable);
			vtable = 0;
		}
	}

	public void disposeMethods() {
		if (methods != null) {
			for (int i = methods.length; --i >= 0;) {
				if (methods[i] != null) {
					methods[i].dispose();
				}
			}
			IceteaRuntimeSupport.free(methods);
			methods = null;
		}
	}

	/**
	 * A type without a class file reports 1, the ACC_PUBLIC bit.
	 */
	public int accessFlag() {
		if (classfile == null) {
			return 1;
		} else {
			return classfile.accessFlag;
		}
	}

	/**
	 * Scans the class attributes from last to first, using the count stored in the int before the
	 * attributes array. For a SourceFile attribute it returns the symbol whose index sits at
	 * offset 6 of the attribute, and it returns -1 when there is none.
	 */
	public int getSourceFile() {
		int attr_info = classfile.attributes;
		int count = Memories.intMemory[(attr_info - 4) >> 2];
		int refSourceFile = InternalSymbols.SourceFile;
		for (; --count >= 0;) {
			int attributeIndex = Memories.intMemory[(attr_info + (count * 4)) >> 2];
			int attributeName = classfile.getUtf8PointedBy(attributeIndex, 0, loader.symbols);
			if (attributeName == refSourceFile) {
				return classfile.getUtf8PointedBy(attributeIndex, 6, loader.symbols);
			}
		}
		return -1;
	}

	/**
	 * Marks this type and every supertype reachable through the superclass and interfaces.
	 * Returning early for a type already marked means shared ancestors are visited only once.
	 */
	public void flagAsKernelApi() {
		if (isExposedByKernelApi) {
			return;
		}
		isExposedByKernelApi = true;
		if (superclass != null) {
			superclass.flagAsKernelApi();
		}
		if (interfaces == null) {
			return;
		}
		int interfacesLength = interfaces.length;
		for (int i = 0; i < interfacesLength; i++) {
			interfaces[i].flagAsKernelApi();
		}
	}

	public abstract boolean checkcast(Type type);

	/**
	 * Walks every ancestor. For each non-private, non-static method with the same name and
	 * descriptor, it stores this type's method address in the slot the ancestor assigned. A
	 * package-private ancestor method is replaced only when both types have the same package
	 * symbol. The method's own new slot is filled separately by fillVtable.
	 */
	public void checkOverriding(MethodInfo m) {
		int name = m.name, descriptor = m.descriptor;
		for (Type current = superclass; current != null; current = current.superclass) {
			MethodInfo[] ms = current.methods;
			for (int i = ms.length; --i >= 0;) {
				MethodInfo mi = ms[i];
				if (mi.sameNameAndDescriptor(name, descriptor)) {
					if (mi.isPrivate() || mi.isStatic()) {
						continue;
					}
					boolean over = true;
					if (mi.isDefault()) {
						over = mi.type.packageName() == m.type.packageName();
					}
					if (over) {
						Memories.setLong(vtable + (mi.vtableOffset * 8), loader.runtimeMethodAddr(m));
					}
				}
			}
		}
	}

	/**
	 * Splits the internal name at its last '/'. For "a/b/C" the index is 3, giving package "a/b"
	 * (chars 0 to 3) and simple name "C". With "/C" or "C" the package becomes 0. An empty name
	 * leaves both at -1, so the computation runs again on the next call.
	 */
	public void computePackageAndSimpleName() {
		int allocaPtr = IceteaRuntimeSupport.currentAllocaPtr();
		SymbolsTable symbols = loader.symbols;
		int name = symbols.charsLength(this.name);
		if (name == 0) {
			Thread.currentThread().freeAllocaObjects(allocaPtr);
			return;
		}
		int name_to_search = Thread.currentThread().allocateArray(name, 2);
		symbols.chars__I_3C(this.name, name_to_search);
		int i = ArrayOfChars.lastIndexOf(name_to_search, '/');
		if (i == -1) {
			this.packageName = 0;
			this.simpleName = this.name;
		} else if (i == 0) {
			this.packageName = 0;
			this.simpleName = loader.symbols.getCharArrayIndex___3CII(name_to_search, i + 1, name);
		} else {
			this.packageName = loader.symbols.getCharArrayIndex___3CII(name_to_search, 0, i);
			this.simpleName = loader.symbols.getCharArrayIndex___3CII(name_to_search, i + 1, name);
		}
		Thread.currentThread().freeAllocaObjects(allocaPtr);
	}

	/**
	 * Requires initializeVtable to have allocated a vtable at least as long as the superclass's.
	 * It copies every inherited 64-bit entry, then overwrites slots with this type's methods.
	 */
	public void computeVtable() {
		if (superclass != null) {
			int svtable = superclass.vtable;
			Array.copy64Bits(svtable, 0, vtable, 0, Memories.intMemory[(svtable - 4) >> 2]);
		}
		fillVtable(methods);
	}

	public void fillVtable(MethodInfo[] methdosToFillWith) {
		int lm = methdosToFillWith.length;
		Loader loader = this.loader;
		for (int i = -1; ++i < lm;) {
			MethodInfo m = methdosToFillWith[i];
			// An offset of -1 marks a method with no vtable slot, which initializeVtable leaves
			// unset for static and private methods.
			if (m.vtableOffset != -1) {
				Memories.setLong(vtable + (m.vtableOffset * 8), loader.runtimeMethodAddr(m));
				checkOverriding(m);
			}
		}
	}

	/**
	 * Compares byte by byte over the length of this type's name only. An empty name gives false,
	 * and the result is passed to i2j_return together with the saved alloca mark.
	 */
	public boolean DEBUG_nameEqual(iceTea.lang.String other) {
		int allocaPtr = IceteaRuntimeSupport.currentAllocaPtr();
		int str = other.toByteArray();
		SymbolsTable symbols = loader.symbols;
		int thisNameLength = symbols.charsLength(name());
		if (thisNameLength <= 0) {
			return IceteaRuntimeSupport.i2j_return(false, allocaPtr);
		}
		int thisNameBuffer = Thread.currentThread().allocateArray(thisNameLength, 1);
		symbols.bytes__I_3B(name, thisNameBuffer);
		for (int i = -1; ++i < thisNameLength;) {
			if (Memories.byteMemory[thisNameBuffer + i] != Memories.byteMemory[str + i]) {
				return IceteaRuntimeSupport.i2j_return(false, allocaPtr);
			}
		}
		return IceteaRuntimeSupport.i2j_return(true, allocaPtr);
	}

	/**
	 * Finds the highest instance field offset in the chain, adds 4 more when that field is
	 * category 2, then adds 4. With no fields the result is 68 + 4 = 72. With an int at 72 and a
	 * long at 76 the maximum becomes 80 and the result is 84.
	 */
	public static long firstNonStaticIndex(Type current) {
		long lastUsedIndex = 68L;
		while (current != null) {
			FieldInfo[] infos = current.fields;
			for (int i = infos.length; --i >= 0;) {
				FieldInfo finfo = infos[i];
				if (!finfo.isStatic()) {
					if (lastUsedIndex < finfo.addr) {
						lastUsedIndex = finfo.addr;
						if (finfo.category == 2) {
							lastUsedIndex = lastUsedIndex + 4;
						}
					}
				}
			}
			current = current.superclass;
		}
		return lastUsedIndex + 4L;
	}

	/**
	 * Each static field gets a slot from the VM, seeded with its ConstantValue when one is
	 * present. low and high are 32-bit halves; int and float fill only low, long and double fill
	 * both, and a String fills low with the interned string. Fields without the attribute get a
	 * zero seed.
	 */
	public void getStaticFieldsAddress() {
		int i = fields.length;
		while (--i >= 0) {
			if (fields[i].isStatic()) {
				FieldInfo f = fields[i];
				int index = f.rawIndex;
				int low = 0;
				int high = 0;
				int attributePtr = 6;
				// field_info layout: access, name and descriptor take 6 bytes, then a u2 attribute
				// count, then the attributes.
				int nbAttributes = classfile.u2(index + attributePtr);
				attributePtr = attributePtr + 2;
				if (nbAttributes > 0) {
					while (--nbAttributes >= 0) {
						int attributeName = classfile.getUtf8PointedBy(index, attributePtr, loader.symbols);
						if (attributeName == InternalSymbols.ConstantValue) {
							f.setConstant();
							// A ConstantValue attribute holds its constant pool index at byte 6,
							// after the name (2 bytes) and length (4 bytes).
							int poolIndex = classfile.u2(index + attributePtr + 6);
							// Indexes at or beyond the constant pool entry count stop the
							// attribute scan and leave the seed at zero.
							if (poolIndex >= Memories.intMemory[(classfile.cpEntryToRawdata - 4) >> 2]) {
								break;
							}
							int rawIndex = Memories.intMemory[(classfile.cpEntryToRawdata + (poolIndex * 4)) >> 2];
							int tag = classfile.u1(rawIndex);
							// Constant pool tags: 3 Integer, 4 Float, 5 Long, 6 Double, 8 String.
							// A String entry refers to a Utf8 entry (tag 1) whose u2 length and
							// bytes follow the tag.
							switch (tag) {
								case 3 :
								case 4 :
									low = classfile.s4(rawIndex + 1);
									break;
								case 5 :
								case 6 :
									high = classfile.s4(rawIndex + 1);
									low = classfile.s4(rawIndex + 5);
									break;
								case 8 :
									int cpEntry = classfile.u2(rawIndex + 1);
									if (cpEntry < Memories.intMemory[(classfile.cpEntryToRawdata - 4) >> 2]) {
										int indexUtf8 = Memories.intMemory[(classfile.cpEntryToRawdata + (cpEntry * 4)) >> 2];
										if (classfile.u1(indexUtf8) == 1) {
											int lengths = classfile.u2(indexUtf8 + 1);
											indexUtf8 +=
											1 + 2;
											low = loader.internedString___3BII(classfile.rawdata, indexUtf8, lengths);
										}
									}
									break;
								default :
							};
							// Only the first ConstantValue attribute is used.
							break;
						} else {
							// Skips an attribute: a 2-byte name, a 4-byte length, then that many
							// bytes.
							attributePtr +=
											2 +
											4 + classfile.u4_int(index + attributePtr + 2);
						}
					}
				}
				f.addr = S3Memories.securePtr(loader.vm.getNewStaticAddress(f.category, f.isReference, low, high));
			}
		}
	}

	/**
	 * Counts static and instance fields of this type and all superclasses; getFields relies on
	 * this total for its array size.
	 */
	public int getFieldNumber() {
		int fieldNumber = fields.length;
		for (Type superclazz = superclass; superclazz != null; superclazz = superclazz.superclass) {
			fieldNumber += superclazz.fields.length;
		}
		return fieldNumber;
	}

	public FieldInfo getFieldFromAddress(int addr) {
		for (int i = 0; i < fields.length; i++) {
			if (fields[i].addr == addr) {
				return fields[i];
			}
		}
		return null;
	}

	/**
	 * Counts only non-static fields, including those inherited from superclasses.
	 */
	public int getInstanceFieldNumber() {
		int count = 0;
		for (Type type = this; type != null; type = type.superclass) {
			FieldInfo[] fields = type.fields;
			for (int i = fields.length; --i >= 0;) {
				FieldInfo fi = fields[i];
				if (!fi.isStatic()) {
					count++;
				}
			}
		}
		return count;
	}

	/**
	 * Instance fields take consecutive offsets after the superclass's last one, 4 bytes each or 8
	 * for category 2. Static fields only keep their raw class file position for
	 * getStaticFieldsAddress. A name or descriptor that cannot be interned reports the symbol
	 * table limit and stops, leaving later entries null.
	 */
	public void computeFields() {
		long nonStaticFieldLengthSuperclass = firstNonStaticIndex(superclass);
		long nonStaticIndex = nonStaticFieldLengthSuperclass;
		int length = Memories.intMemory[(classfile.fields - 4) >> 2];
		fields = new FieldInfo[length];
		Loader loader = this.loader;
		for (int i = -1; ++i < length;) {
			int index = Memories.intMemory[(classfile.fields + (i * 4)) >> 2];
			int name = classfile.getUtf8PointedBy(index, 2, loader.symbols);
			int accessFlag = classfile.u2(index);
			int descriptor = classfile.getUtf8PointedBy(index, 4, loader.symbols);
			if (name == 0 || descriptor == 0) {
				S3.symbolsTableLimitsReached();
				return;
			}



			// Finds the first character of the field descriptor. The raw Utf8 entry begins with a
			// 1-byte tag and a 2-byte length, hence the +3; setCategoryAndReferenceness reads the
			// category from that character.
			int fbCpEntry = classfile.u2( index + 4 );
			int fbIndex = Memories.intMemory[(classfile.cpEntryToRawdata + (fbCpEntry * 4)) >> 2] +
			3;
			int firstByte = classfile.u1(fbIndex);
			FieldInfo f = fields[i] = new FieldInfo(accessFlag, name, descriptor, this);
			f.setCategoryAndReferenceness(firstByte);
			if (!f.isStatic()) {
				f.addrRelative(nonStaticIndex);
				nonStaticIndex = nonStaticIndex + 4L;
				if (f.category == 2) {
					nonStaticIndex = nonStaticIndex + 4L;
				}
			} else {
				f.rawIndex = index;
			}

			int ptr = index +
			2 + 2 + 2;
			int nbAttributs = classfile.u2(ptr);
			int iceTeaVariableRangeInternalName;
			{
				// Builds and interns the attribute name "IceTeaVariableRange" for comparison with
				// each field attribute name, then frees the temporary buffer.
				int buffer = IceteaRuntimeSupport.allocateArray(19, 1);
				Memories.byteMemory[buffer + 0] = 'I';
				Memories.byteMemory[buffer + 1] = 'c';
				Memories.byteMemory[buffer + 2] = 'e';
				Memories.byteMemory[buffer + 3] = 'T';
				Memories.byteMemory[buffer + 4] = 'e';
				Memories.byteMemory[buffer + 5] = 'a';
				Memories.byteMemory[buffer + 6] = 'V';
				Memories.byteMemory[buffer + 7] = 'a';
				Memories.byteMemory[buffer + 8] = 'r';
				Memories.byteMemory[buffer + 9] = 'i';
				Memories.byteMemory[buffer + 10] = 'a';
				Memories.byteMemory[buffer + 11] = 'b';
				Memories.byteMemory[buffer + 12] = 'l';
				Memories.byteMemory[buffer + 13] = 'e';
				Memories.byteMemory[buffer + 14] = 'R';
				Memories.byteMemory[buffer + 15] = 'a';
				Memories.byteMemory[buffer + 16] = 'n';
				Memories.byteMemory[buffer + 17] = 'g';
				Memories.byteMemory[buffer + 18] = 'e';
				iceTeaVariableRangeInternalName = loader.symbols.getByteArrayIndex___3BII(buffer, 0, 19);
				IceteaRuntimeSupport.free(buffer);
			}
			ptr += 2;
			while (--nbAttributs >= 0) {
				if (classfile.getUtf8PointedBy(ptr, 0, loader.symbols) == iceTeaVariableRangeInternalName) {
					int attLength = classfile.u4_int(ptr + 2);
					// Only a 16-byte attribute is used. It writes 1 into the first long of range_,
					// followed by the attribute's two signed 8-byte values.
					if (attLength == 8 + 8) {
						Memories.setLong(fields[i].range_ + 0, 1);
						Memories.setLong(fields[i].range_ + 8, classfile.s8(ptr + 6));
						Memories.setLong(fields[i].range_ + 16, classfile.s8(ptr + 6 + 8));
					}
				}
				ptr +=
				6 + classfile.u4_int(ptr + 2);
			}
		}
	}

	/**
	 * Creates a MethodInfo for each method, in class file order. Abstract, native and isJavaUpper
	 * methods get the code range -1, -1. Other methods take their bytecode range from the Code
	 * attribute. For the kernel loader, when both SOAR files are loaded, each method also gets a
	 * simulated stack size.
	 */
	public void getMethods() {
		int length = Memories.intMemory[(classfile.methods - 4) >> 2];
		methods = new MethodInfo[length];
		for (int i = -1; ++i < length;) {
			int index = Memories.intMemory[(classfile.methods + (i * 4)) >> 2];
			int name = classfile.getUtf8PointedBy(index,
			2, loader.symbols);
			int accessFlag = classfile.u2(index);
			int descriptor = classfile.getUtf8PointedBy(index, 4, loader.symbols);
			if (name == 0 || descriptor == 0) {
				S3.symbolsTableLimitsReached();
				return;
			}
			MethodInfo m = methods[i] = new MethodInfo(accessFlag, name, descriptor, this, i);
			// MethodInfo construction can raise an exception on the current thread; in that case
			// every method created so far is freed.
			if (S3Scheduler.currentThread().exceptionCheck()) {
				disposeMethods();
				return;
			}


			if (m.isAbstract() || m.isNative() || m.isJavaUpper()) {
				m.setCodeRangeAndGlobalAddress(classfile.rawdata, -1, -1, S3Scheduler.currentThread(), -1, -1);
			} else {
				index = index +
				2 +
				2 +
				2;
				int attributesCount = classfile.u2(index);
				for (int at = index + 2,
				j = 0; j < attributesCount; j++) {
					int attName = classfile.getUtf8PointedBy(at,
					0, loader.symbols);
					if (attName == 0) {
						S3.symbolsTableLimitsReached();
						return;
					}
					int attLength = 6 + classfile.u4_int(at + 2);
					if (attName == InternalSymbols.Code) {
						// Code attribute layout: name (2), length (4), max_stack (2), max_locals
						// (2), code_length (4), then the bytecode; so the code starts at byte 14
						// and code_length sits at byte 10.
						int start = (at
										+
										2 +
										4 +
										2 +
										2 +
										4);
										
						// stop is inclusive: a 5-byte body starting at S gives stop = S + 4.
						int stop = start + classfile.u4_int(at + 6 +
						4) - 1;
						// The last two arguments are max_stack (byte 6) and max_locals (byte 8) of
						// the Code attribute.
						m.setCodeRangeAndGlobalAddress(classfile.rawdata, start, stop, S3Scheduler.currentThread(), classfile.u2(at +
																								6),
																							   classfile.u2(at +
																								8));
					}
					at += attLength;
				}
			}
			if (SoarFileInfo.SoarFileLoaded && SoarFileInfo.SoarFileCLDCLoaded && loader == S3.INSTANCE.kernelLoader) {
				int fullMethodDesc = S3.getMethodDescriptorId(this.name, name, descriptor);
				int simulatedStackSize;
				if (MicroJvmInfoFile.MicroJvmInfoLoaded && S3.INSTANCE.microJvm.isSpecificMethod(fullMethodDesc)) {
					m.isMicroJvmSpecific = true;
					simulatedStackSize = MethodsStackCLDC.getSizeFromMethodName(fullMethodDesc);
				} else {
					simulatedStackSize = MethodsStack.getSizeFromMethodName(fullMethodDesc);
				}
				m.simulatedStackSize = simulatedStackSize;
			}
		}
	}

	public MethodInfo getMethod(int index) {
		return methods[index];
	}

	public boolean hasSamePackage() {
		return true;
	}

	/**
	 * Matches by name symbol only. An interface matches itself. Direct interfaces are checked
	 * before the deeper ones, and the superclass chain is checked last.
	 */
	public boolean implements_(Interface target) {
		if (isInterface() && name == target.name) {
			return true;
		}
		if (interfaces != null) {
			for (int i = interfaces.length; --i >= 0;) {
				if (interfaces[i].name == target.name) {
					return true;
				}
			}
			for (int i = interfaces.length; --i >= 0;) {
				if (interfaces[i].implements_(target)) {
					return true;
				}
			}
		}
		return superclass != null && superclass.implements_(target);
	}

	/**
	 * Collects the transitive interfaces: the superclass's set, this type's own interfaces, then
	 * the parents of each entry. The loop re-reads set.size(), so interfaces added during the scan
	 * are expanded as well. Without own interfaces it returns the superclass's result, or an empty
	 * array at the top of the hierarchy.
	 */
	public Interface[] getSuperInterfaces() {
		if (!inheritsFromInterfaces()) {
			return superclass != null ? superclass.getSuperInterfaces() : new Interface[0];
		}
		InterfaceSet set = new InterfaceSet(interfaces.length, interfaces.length);
		if (superclass != null) {
			set.addAll(superclass.getSuperInterfaces());
		}
		set.addAll(this.interfaces);
		for (int i = 0; i < set.size(); i++) {
			Interface currentInterface = (Interface) set.get(i);
			if (currentInterface.inheritsFromInterfaces()) {
				set.addAll(currentInterface.interfaces);
			}
		}
		Interface[] result = set.toArray();
		set.dispose();
		return (result);
	}

	/**
	 * Gives each non-static, non-private method a new slot after the inherited ones, in
	 * declaration order. Methods that override still receive their own slot. Example: a superclass
	 * vtable of 5 slots and 3 such methods give 8 slots, with offsets 5, 6 and 7.
	 */
	private void initializeVtable() {
		int original = 0, extraSize = 0, lm = methods.length;

		for (int i = lm; --i >= 0;) {
			MethodInfo m = methods[i];
			if (!m.isStatic() && !m.isPrivate()) {
				extraSize++;
			}
		}
		if (superclass != null) {
			int superVtable = superclass.vtable;
			original = Memories.intMemory[(superVtable - 4) >> 2];
			vtable = IceteaRuntimeSupport.allocateArray(original + extraSize, 8);
		} else {
			vtable = IceteaRuntimeSupport.allocateArray(extraSize, 8);
		}
		int offset = original;

		for (int i = -1; ++i < lm;) {
			MethodInfo m = methods[i];
			if (!m.isStatic() && !m.isPrivate()) {
				m.vtableOffset = offset++;
			}
		}
	}

	private boolean isHierarchyRoot() {
		if (name == loader.hierarchyRootName()) {
			return true;
		}
		return false;
	}

	public boolean isLangString() {
		if (name == loader.langStringName()) {
			return true;
		}
		return false;
	}

	public boolean isLangObject() {
		if (name == loader.langObjectName()) {
			return true;
		}
		return false;
	}

	public boolean isAbstract() {
		// 0x400 is the ACC_ABSTRACT class flag.
		if ((classfile.accessFlag & 0x400) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * True if bit 0x80 is set on this class file or on any superclass, stopping with false at the
	 * first type without a class file.
	 */
	public boolean isUpper() {
		if (classfile == null) {
			return false;
		}
		if ((classfile.accessFlag & 0x80) != 0) {
			return true;
		}
		if (superclass != null)
		{
			return superclass.isUpper();
		}
		return false;
	}


	public boolean isArray() {
		return false;
	}

	public boolean isArrayOfBaseType() {
		return false;
	}

	public boolean isClass() {
		return false;
	}

	public boolean isCloneable() {
		return true;
	}

	public boolean isDataArray() {
		return false;
	}

	public boolean isStructSubclass() {
		return false;
	}

	public boolean isVerifiedAndPrepared() {
		if (initializationState >= Type.VerifiedAndPrepared) {
			return true;
		}
		return false;
	}

	/**
	 * The default branch catches ErroneousState, so an erroneous type also reports true here.
	 */
	public boolean isFullyInitialized() {
		switch (initializationState) {
			case (JustLoaded) :
				return false;
			case (VerifiedAndPrepared) :
				return false;
			case (Linked) :
				return false;
			case (BeingInitialized) :
				return false;
			default :
				return true;
		}
	}

	public boolean isInterface() {
		return false;
	}

	public boolean isSuper() {
		if ((classfile.accessFlag & Classfile.AccSuper) != 0) {
			return true;
		}
		return false;
	}

	public boolean isSharedInterface() {
		return isSharedInterfaceOf(owner);
	}

	public boolean isSharedInterfaceOf(Module module) {
		return false;
	}

	/**
	 * Runs under monitorLoading. The superclass is linked first, then fields, methods, vtable and
	 * AOP stubs. Any pending exception returns before the state is raised to Linked, so a later
	 * call starts again. Preparation must already have built fields, methods and the vtable array.
	 */
	public void link() {
		Monitor monitor = S3Scheduler.monitorLoading;
		monitor.enter();
		try {
			if (initializationState >= Type.Linked) {
				return;
			}
			Interpretor currentThread = S3Scheduler.currentThread();
			if (superclass != null) {
				superclass.link();
				if (currentThread.exceptionCheck()) {
					return;
				}
			}
			if (S3OptionsManager.verbose(4)) {
				S3Messages.linking(this);
			}
			linkFields();
			if (currentThread.exceptionCheck()) {
				return;
			}
			linkMethods();
			if (currentThread.exceptionCheck()) {
				return;
			}
			computeVtable();
			if (currentThread.exceptionCheck()) {
				return;
			}
			linkAOPStubs();
			if (currentThread.exceptionCheck()) {
				return;
			}
			initializationState = Type.Linked;
		} finally {
			monitor.exit();
		}
	}

	public boolean isUnsupportedVersion() {
		if (classfile == null) {
			return false;
		}
		if (!loader.vm.isClassfileVersionCheckEnabled()) {
			return false;
		}
		// Bytes 6 and 7 of a class file hold the major version; anything above 51 is refused when
		// the VM checks versions.
		int major = classfile.u2(6);
		if (major > 51) {
			return true;
		}
		return false;
	}

	/**
	 * Resolves each field's descriptor id, stopping at the first exception.
	 */
	public void linkFields() {
		int length = fields.length;
		for (int i = -1; ++i < length;) {
			FieldInfo f = fields[i];
			f.descriptorId();
			if (S3Scheduler.currentThread().exceptionCheck()) {
				return;
			}
		}
	}

	/**
	 * Transfers each method's bytecode in order and adds fast casts where the method needs them.
	 * It remembers the <clinit> address, then sets startup breakpoints for this type. An exception
	 * stops the loop before any later method is processed.
	 */
	public void linkMethods() {
		int length = methods.length;
		int clinitName = InternalSymbols.clinit;
		Interpretor interpretor = S3Scheduler.currentThread();
		TransfertByteCodeHelper helper = new TransfertByteCodeHelper(interpretor);
		for (int i = -1; ++i < length;) {
			MethodInfo m = methods[i];
			helper.transferBytecodesFrom(m);
			if (S3Scheduler.currentThread().exceptionCheck()) {
				return;
			}
			if (m.needFastCast) {
				interpretor.addFastCastToBytecodesFrom(m);
			}
			if (S3Scheduler.currentThread().exceptionCheck()) {
				return;
			}
			if (m.name == clinitName) {
				clinit = m.addr;
			}
		}
		helper.dispose();
		loader.vm.setAllStartupBreakpoint(this);
	}

	/**
	 * Resolves every declared interface through the loader. A missing name throws
	 * ClassNotFoundException, and a type that is not an interface throws
	 * IncompatibleClassChangeError, each with the name as message; interfaces then stays null. On
	 * success the alloca buffer is copied into a heap array before the alloca area is freed.
	 */
	public void loadInterfaces() {
		int allocaPtr = IceteaRuntimeSupport.currentAllocaPtr();
		int count = classfile.interfaces_count();
		if (count == 0) {
			Thread.currentThread().freeAllocaObjects(allocaPtr);
			return;
		}
		int interfaceNames = Thread.currentThread().allocateArray(count, 4);
		classfile.interfaceNames(interfaceNames, loader.symbols);
		Interface[] buffer = (Interface[]) Thread.currentThread().allocaArray(new Interface[count]);
		int i = -1;
		while (++i < count) {
			Type jt = loader.lookForTypeNamed(Memories.intMemory[(interfaceNames + (i * 4)) >> 2], 0, true);
			if (jt == null || !jt.isInterface()) {
				int interfaceNamePtr = Memories.intMemory[(interfaceNames + (i * 4)) >> 2];
				int interfaceName = IceteaRuntimeSupport.allocateArray(loader.symbols.charsLength(interfaceNamePtr), 2);
				loader.symbols.chars__I_3C(interfaceNamePtr, interfaceName);
				S3Scheduler.currentThread().throwNew(loader, jt == null ? IceteaStringSupport.internString("java/lang/ClassNotFoundException") : IceteaStringSupport.internString("java/lang/IncompatibleClassChangeError"), NativeInterface.newString__List_s3_load_Loader_2_3C(loader, interfaceName));
				Thread.currentThread().freeAllocaObjects(allocaPtr);
				return;
			}
			buffer[i] = (Interface) jt;
		}
		interfaces = new Interface[count];
		System.arraycopy(buffer, 0, interfaces, 0, count);
		Thread.currentThread().freeAllocaObjects(allocaPtr);
	}

	/**
	 * Two instance fields with the same name in one class make the lookup ambiguous and return
	 * null. The superclass is searched only when this class has no instance field of that name.
	 */
	public FieldInfo lookForInstanceFieldFromName(int name) {
		FieldInfo[] fields = this.fields;
		FieldInfo found = null;
		for (int i = fields.length; --i >= 0;) {
			FieldInfo field = fields[i];
			if (field.name == name && !field.isStatic()) {
				if (found == null) {
					found = field;
				} else {
					return null;
				}
			}
		}
		if (found == null && superclass != null) {
			return superclass.lookForInstanceFieldFromName(name);
		}
		return found;
	}

	public FieldInfo[] getFields() {
		FieldInfo[] result = new FieldInfo[getFieldNumber()];
		int offset = 0;
		for (Type clazz = this; clazz != null; clazz = clazz.superclass) {
			int length = clazz.fields.length;
			System.arraycopy(clazz.fields, 0, result, offset, length);
			offset += length;
		}
		return result;
	}

	/**
	 * A name found more than once among local fields, or both locally and in an interface, or in
	 * two interfaces, returns null. The superclass is consulted only if nothing was found.
	 */
	public FieldInfo lookForField(int name) {
		FieldInfo fieldFound = null;
		FieldInfo[] fields = this.fields;
		for (int length = fields.length, i = length; --i >= 0;) {
			if (fields[i].name == name) {
				if (fieldFound == null) {
					fieldFound = fields[i];
				} else {
					return null;
				}
			}
		}
		Interface[] ints = interfaces;
		if (interfaces != null) {
			for (int length = interfaces.length, interf = 0; interf < length; interf++) {
				FieldInfo f = ints[interf].lookForField(name);
				if (f != null) {
					if (fieldFound != null) {
						return null;
					}
					fieldFound = f;
				}
			}
		}
		if (fieldFound == null && superclass != null) {
			return superclass.lookForField(name);
		}
		return fieldFound;
	}

	/**
	 * Search order: this type's fields, then interfaces in declaration order, then the superclass.
	 * The first match by name and descriptor wins.
	 */
	public FieldInfo lookForField(int name, int descriptor) {
		FieldInfo[] fields = this.fields;
		for (int i = fields.length; --i >= 0;) {
			if (fields[i].sameNameAndDescriptor(name, descriptor)) {
				return fields[i];
			}
		}
		Interface[] ints = interfaces;
		if (ints != null) {
			for (int length = interfaces.length, interf = 0; interf < length; interf++) {
				FieldInfo f = ints[interf].lookForField(name, descriptor);
				if (f != null) {
					return f;
				}
			}
		}
		if (superclass != null) {
			return superclass.lookForField(name, descriptor);
		}
		return null;
	}

	public MethodInfo lookForMethod(int methodName, int methodDescriptor) {
		return lookForMethod(methodName, methodDescriptor, false);
	}

	/**
	 * Searches this type first, then each superclass through recursiveLookForMethod.
	 */
	public MethodInfo lookForMethod(int methodName, int methodDescriptor, boolean checksIsPublic) {
		MethodInfo mInfo = lookForMethodLocally(methodName, methodDescriptor, checksIsPublic);
		if (mInfo != null) {
			return mInfo;
		}
		return recursiveLookForMethod(methodName, methodDescriptor, checksIsPublic);
	}

	public MethodInfo lookForMethodLocally(int methodName, int methodDescriptor) {
		return lookForMethodLocally(methodName, methodDescriptor, false);
	}

	/**
	 * With onlyPublic, a matching method that is not public is skipped and the scan continues
	 * toward index 0.
	 */
	public MethodInfo lookForMethodLocally(int methodName, int methodDescriptor, boolean onlyPublic) {
		for (int method = methods.length; --method >= 0;) {
			if (methods[method].sameNameAndDescriptor(methodName, methodDescriptor)) {
				if (onlyPublic) {
					if (methods[method].isPublic()) {
						return (methods[method]);
					}
				} else {
					return (methods[method]);
				}
			}
		}
		return null;
	}

	public abstract int name();

	/**
	 * A type being initialized needs initialization only for other threads. The initializing
	 * thread gets false, so a nested request from that thread does not start initialization again.
	 */
	public boolean needsInitialization() {
		switch (initializationState) {
			case (JustLoaded) :
			case (Linked) :
			case (VerifiedAndPrepared) :
				return true;
			case (BeingInitialized) :
				if (S3Scheduler.currentThread() != initializerThread) {
					return true;
				}
				return false;
			case (FullyInitialized) :
			case (ErroneousState) :
				return false;
		}
		return false;
	}

	public int packageName() {
		if (packageName == -1) {
			computePackageAndSimpleName();
		}
		return packageName;
	}

	public int simpleName() {
		if (simpleName == -1) {
			computePackageAndSimpleName();
		}
		return simpleName;
	}

	/**
	 * Builds the descriptor once and caches it. The name is copied to positions 1 to length of a
	 * buffer two chars longer. An array name is interned as it is, since it is already a
	 * descriptor. Otherwise the buffer is wrapped in 'L' and ';', so "a/B" becomes "La/B;".
	 */
	public int descriptor() {
		int allocaPtr = IceteaRuntimeSupport.currentAllocaPtr();
		if (descriptor == -1) {
			SymbolsTable symbols = loader.symbols;
			int name = name();
			int name_to_search = symbols.charsLength(name);
			int name_as_desc = Thread.currentThread().allocateArray(name_to_search + (1 +
			1), 2);
			symbols.chars__I_3CI(name, name_as_desc, (name_to_search +
			1));
			if (isArray()) {
				descriptor = symbols.getCharArrayIndex___3CII(name_as_desc, 1, name_to_search + 1);
				return IceteaRuntimeSupport.i2j_return(descriptor, allocaPtr);
			}
			Memories.setChar(name_as_desc + (0 * 2), 'L');
			Memories.setChar(name_as_desc + ((name_to_search + 1) * 2), ';');
			descriptor = symbols.getCharArrayIndex___3CII(name_as_desc, 0, name_to_search + (1 +
			1));
			return IceteaRuntimeSupport.i2j_return(descriptor, allocaPtr);
		}
		return IceteaRuntimeSupport.i2j_return(descriptor, allocaPtr);
	}

	/**
	 * Each step runs only if the previous one raised no exception: fields, static slots, methods,
	 * then vtable allocation.
	 */
	private void preparation() {
		Interpretor interpretor = S3Scheduler.currentThread();
		computeFields();
		if (!interpretor.exceptionCheck()) {
			getStaticFieldsAddress();
			if (!interpretor.exceptionCheck()) {
				getMethods();
				if (!interpretor.exceptionCheck()) {
					initializeVtable();
				}
			}
		}
	}

	public MethodInfo recursiveLookForMethod(int methodName, int methodDescriptor, boolean checksIsPublic) {
		if (superclass != null) {
			return superclass.lookForMethod(methodName, methodDescriptor, checksIsPublic);
		}
		return null;
	}

	public int reifiedJavaTypePtr() {
		reifiedJavaType();
		return reifiedJavaTypeStaticPtr;
	}

	public int getReifiedJavaType() {
		int type = reifiedJavaType();
		if (type == 0) {
			return 0;
		}
		return type;
	}

	/**
	 * Creates the Class object on first use. Class is looked up with isWaitingForGC set, and the
	 * flag is cleared once the monitor is held. Inside the monitor the pointer is checked again,
	 * so a thread that lost the race returns the object already created. The new object is stored
	 * in a reference-typed static slot, with this type's id written at object offset 72. The
	 * pointer is published last.
	 */
	public int reifiedJavaType() {
		int object;
		Interpretor currentThread = S3Scheduler.currentThread();
		currentThread.isWaitingForGC = true;
		Class jlc = null;
		if (reifiedJavaTypeStaticPtr == 0) {
			jlc =
			(Class) NativeInterface.findClass(loader.getRootLoader(), loader.langClassName()) ;
		}
		Monitor reifiedMonitor = S3Scheduler.monitorReifiedJavaType;
		reifiedMonitor.enter();
		try {
			currentThread.isWaitingForGC = false;
			if (reifiedJavaTypeStaticPtr != 0) {
				return Memories.intMemory[reifiedJavaTypeStaticPtr >> 2];
			}
			int staticPtr = loader.vm.getNewStaticAddress(1, true, 0, 0);
			if (staticPtr == 0) {
				return 0;
			}
			if (jlc == null) {
				return 0;
			}
			if (jlc.needsInitialization()) {
				currentThread.classInitialize(jlc);
				if (currentThread.exceptionObject != 0) {
					return 0;
				}
			}
			object = currentThread.allocateObject(jlc.size, jlc.id);
			ObjectSP.setOwner(object, owner);
			if (currentThread.exceptionCheck()) {
				return 0;
			}
			Memories.intMemory[staticPtr >> 2] = object;
			Memories.intMemory[(object + 72) >> 2] = id;
			reifiedJavaTypeStaticPtr = staticPtr;
		} finally {
			reifiedMonitor.exit();
		}
		return Memories.intMemory[reifiedJavaTypeStaticPtr >> 2];
	}

	public String toString() {
		return iceTea.lang.support.IceteaStringSupport.toStringAndFree(i2j_toString());
	}

	public iceTea.lang.String i2j_toString() {
		return loader.symbols.toString(name());
	}

	/**
	 * Prepares the superclass chain first, so inherited offsets and vtables exist. Then it
	 * prepares this type and marks it VerifiedAndPrepared. Linking follows only when lnk is true.
	 */
	public void verificationPreparationAndLink(boolean lnk) {
		int currentState = initializationState;
		if (currentState < VerifiedAndPrepared) {
			if (superclass != null) {
				superclass.verificationPreparationAndLink(lnk);
			}
			preparation();
			if (S3Scheduler.currentThread().exceptionCheck()) {
				return;
			}
			initializationState = VerifiedAndPrepared;
		}
		if (initializationState < Linked && lnk) {
			if (S3OptionsManager.verbose(4)) {
				S3Messages.linking(this);
			}
			link();
		}
	}

	public abstract byte getJdwpTypeTag();

	/**
	 * JDWP class status values: 3 combines bits 1 and 2, 7 adds bit 4, and 8 is the error value;
	 * an unknown state gives -1.
	 */
	public int getJdwpStatus() {
		switch (initializationState) {
			case (JustLoaded) :
				return 0;
			case (Linked) :
			case (VerifiedAndPrepared) :
			case (BeingInitialized) :
				return 3;
			case (FullyInitialized) :
				return 7;
			case (ErroneousState) :
				return 8;
		}
		return -1;
	}

	/**
	 * Returns the JDWP tag byte for a field descriptor, or for the return type of a method
	 * descriptor. For a method, the scan skips up to ')' and reads the next char. Primitive
	 * letters map to their own character codes, '[' to 91, and String, Thread and Class get
	 * dedicated tags. Example: "(I)Ljava/lang/String;" reaches 'L', and the text between 'L' and
	 * ';' is the String name, giving 115. Other objects give 76.
	 */
	public static int getJdwpTag(Loader loader, int descriptor) {
		int allocaPtr = IceteaRuntimeSupport.currentAllocaPtr();
		SymbolsTable symbols = loader.symbols;
		int length = symbols.charsLength(descriptor);
		int chars = Thread.currentThread().allocateArray(length, 2);
		symbols.chars__I_3C(descriptor, chars);

		int index = 0;
		if (Memories.getChar(chars + (index * 2)) == '(') {
			do {
				index++;
			} while (Memories.getChar(chars + (index * 2)) != ')');
			index = index +
			1;
		}
		int addr = -1;
		if (length > 2) {
			// Strips the leading type letter and the trailing ';' to get the class name symbol;
			// descriptors of 2 chars or fewer keep -1.
			addr = symbols.getCharArrayIndex___3CII(chars, index + 1, length - 1);
		}
		switch (Memories.getChar(chars + (index * 2))) {
			case 'B' :
				return IceteaRuntimeSupport.i2j_return(66, allocaPtr);
			case 'C' :
				return IceteaRuntimeSupport.i2j_return(67, allocaPtr);
			case 'D' :
				return IceteaRuntimeSupport.i2j_return(68, allocaPtr);
			case 'F' :
				return IceteaRuntimeSupport.i2j_return(70, allocaPtr);
			case 'I' :
				return IceteaRuntimeSupport.i2j_return(73, allocaPtr);
			case 'J' :
				return IceteaRuntimeSupport.i2j_return(74, allocaPtr);
			case 'S' :
				return IceteaRuntimeSupport.i2j_return(83, allocaPtr);
			case 'V' :
				return IceteaRuntimeSupport.i2j_return(86, allocaPtr);
			case 'Z' :
				return IceteaRuntimeSupport.i2j_return(90, allocaPtr);
			case '[' :
				return IceteaRuntimeSupport.i2j_return(91, allocaPtr);
			default :
				if (addr == loader.langStringName()) {
					return IceteaRuntimeSupport.i2j_return(115, allocaPtr);
				}
				if (addr == loader.langThreadName()) {
					return IceteaRuntimeSupport.i2j_return(116, allocaPtr);
				}
				if (addr == loader.langClassName()) {
					return IceteaRuntimeSupport.i2j_return(99, allocaPtr);
				}
		}
		return IceteaRuntimeSupport.i2j_return(76, allocaPtr);
	}

	public int getMethodIndex(MethodInfo m) {
		if (m != null) {
			for (int i = methods.length; --i >= 0;) {
				if (methods[i] == m) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Computed once and cached. INSTANCE_SIZE_NOT_SET is -1, so a size of 0 is also cached.
	 */
	public int getInstanceSize() {
		if (instanceSize == INSTANCE_SIZE_NOT_SET) {
			instanceSize = computeInstanceSize();
			int nbTypes = SoarTypesSize.NbTypes;
		}
		return instanceSize;
	}

	/**
	 * The Class type reports size 0. Other types sum the header size and the element sizes of all
	 * instance fields along the chain, then round up. The type is prepared, without linking, if it
	 * is not prepared yet.
	 */
	private int computeInstanceSize() {
		if (name() == loader.langClassName()) {
			return 0;
		}
		Type current = this;
		MicroJvm mjvm = S3.INSTANCE.microJvm;
		int size = mjvm.objectHeaderSize;
		if (!isVerifiedAndPrepared()) {
			verificationPreparationAndLink(false);
		}
		while (current != null) {
			FieldInfo[] infos = current.fields;
			for (int i = 0; i < infos.length; i++) {
				FieldInfo finfo = infos[i];
				if (!finfo.isStatic()) {
					size = size + mjvm.getElementSize(finfo.descriptorId());
				}
			}
			current = current.superclass;
		}
		size = alignObject(size);
		return size;
	}

	/**
	 * Rounds up to a multiple of the alignment, which must be non-zero: size 13 with alignment 8
	 * gives remainder 5 and becomes 16.
	 */
	protected int alignObject(int size) {
		final int alignment = S3.INSTANCE.microJvm.alignmentSize;
		final int rem = size % alignment;
		if (rem != 0) {
			size = size + (alignment - rem);
		}
		return size;
	}

	/**
	 * For each configured suffix, it looks for a class named after this type plus the suffix that
	 * has a constructor with descriptor "(L<name>;)V". Matching stubs are handed to every method.
	 * Constructors that can be instantiated fill a per-suffix table, and missing entries are
	 * inherited from the superclass's table. Requires the superclass to be linked first so its
	 * table exists.
	 */
	public void linkAOPStubs() {
		int allocaPtr = IceteaRuntimeSupport.currentAllocaPtr();
		final int aopStubsSuffixes = S3ApplicationMode.optionsManager.aopStubsSuffixes;
		if (aopStubsSuffixes == 0) {
			Thread.currentThread().freeAllocaObjects(allocaPtr);
			return;
		}
		final int nbSuffixes = Memories.intMemory[(aopStubsSuffixes - 4) >> 2];
		// The shared empty table is sized by the suffix count seen at its first creation;
		// i2j_clinitCall resets it.
		if (EmptyAopStubsConstuctors == null) {
			EmptyAopStubsConstuctors = new MethodInfo[nbSuffixes];
		}
		if (!isClass()) {
			Thread.currentThread().freeAllocaObjects(allocaPtr);
			return;
		}
		SymbolsTable symbols = loader.symbols;
		int typeName = symbols.chars(name());
		Class[] aopStubs = new Class[nbSuffixes];
		int aopStubsPtr = -1;
		MethodInfo[] aopStubsConstructors = new MethodInfo[nbSuffixes];
		// The buffer is 5 chars longer than the name: for "a/B" it is 8 chars and receives
		// "(La/B;)V".
		int expectedConstructorDescriptor = Thread.currentThread().allocateArrayNoInit((2 +
		Memories.intMemory[(typeName - 4) >> 2] + 3)
		, 2);
		int expectedConstructorDescriptorPtr = -1;
		Memories.setChar(expectedConstructorDescriptor + ((++expectedConstructorDescriptorPtr) * 2), '(');
		Memories.setChar(expectedConstructorDescriptor + ((++expectedConstructorDescriptorPtr) * 2), 'L');
		Array.copy16Bits(typeName, 0, expectedConstructorDescriptor, ++expectedConstructorDescriptorPtr, Memories.intMemory[(typeName - 4) >> 2]);
		// After the copy the pointer is moved to the last copied char (2 + 3 - 1 = 4 for "a/B"),
		// so ';', ')' and 'V' land at 5, 6 and 7.
		expectedConstructorDescriptorPtr = expectedConstructorDescriptorPtr + Memories.intMemory[(typeName - 4) >> 2] - 1;
		Memories.setChar(expectedConstructorDescriptor + ((++expectedConstructorDescriptorPtr) * 2), ';');
		Memories.setChar(expectedConstructorDescriptor + ((++expectedConstructorDescriptorPtr) * 2), ')');
		Memories.setChar(expectedConstructorDescriptor + ((++expectedConstructorDescriptorPtr) * 2), 'V');
		final int expectedConstructorDescriptorIntern = symbols.getCharArrayIndex___3CII(expectedConstructorDescriptor, 0, Memories.intMemory[(expectedConstructorDescriptor - 4) >> 2]);
		for (int i = -1; ++i < nbSuffixes;) {
			final int suffix = S3.fromByteArrayToCharArray(Memories.intMemory[(aopStubsSuffixes + (i * 4)) >> 2]);
			final int stubName = IceteaRuntimeSupport.allocateArrayNoInit(Memories.intMemory[(typeName - 4) >> 2] + Memories.intMemory[(suffix - 4) >> 2], 2);
			Array.copy16Bits(typeName, 0, stubName, 0, Memories.intMemory[(typeName - 4) >> 2]);
			Array.copy16Bits(suffix, 0, stubName, Memories.intMemory[(typeName - 4) >> 2], Memories.intMemory[(suffix - 4) >> 2]);
			final int stubInternName = symbols.getCharArrayIndex___3CII(stubName, 0, Memories.intMemory[(stubName - 4) >> 2]);
			IceteaRuntimeSupport.free(stubName);
			IceteaRuntimeSupport.free(suffix);
			final Type t = loader.lookForAnyTypeNamed(stubInternName, true);
			if (t != null && t.isClass()) {
				final MethodInfo[] methods = t.methods;
				final int nbMethods = methods.length;
				boolean found = false;
				methodsFor: for (int methodsPtr = -1; ++methodsPtr < nbMethods;) {
					MethodInfo m = methods[methodsPtr];
					if (m.isConstructor() && m.descriptor == expectedConstructorDescriptorIntern) {
						// aopStubs is filled compactly, with aopStubsPtr as the last used index.
						// aopStubsConstructors stays indexed by suffix position.
						aopStubsPtr++;
						aopStubs[aopStubsPtr] = (Class) t;
						// A constructor is recorded only when the stub is concrete and this type
						// is not the hierarchy root; the stub is still passed to the methods
						// either way.
						final boolean instanciate = !t.isAbstract() && !isHierarchyRoot();
						if (instanciate) {
							aopStubsConstructors[i] = m;
						}
						found = true;
						break methodsFor;
					}
				}
				// No constructor taking this type was found in the stub
				if (!found && S3OptionsManager.verbose(4)) {
					S3Messages.aopInitExpected(this, expectedConstructorDescriptor);
				}
			}
		}
		IceteaRuntimeSupport.free(typeName);
		if (aopStubsPtr != -1) {
			MethodInfo[] methods = this.methods;
			for (int j = methods.length; --j >= 0;) {
				methods[j].linkAOPStubs(aopStubs, aopStubsPtr);
			}
		}
		final MethodInfo[] superAOPStubsConstructors = superclass == null ? (MethodInfo[])
		EmptyAopStubsConstuctors : superclass.aopStubsConstructors;
		boolean empty = true;
		// Fills each missing suffix slot from the superclass's table. empty stays true only if
		// every slot is null after that.
		for (int k = nbSuffixes; --k >= 0;) {
			if (aopStubsConstructors[k] == null) {
				MethodInfo m = superAOPStubsConstructors[k];
				if (m != null) {
					empty = false;
					aopStubsConstructors[k] = m;
				}
			} else {
				empty = false;
			}
		}
		// An all-null table is replaced by the shared empty instance, so identity comparison tells
		// whether any stub must be instantiated.
		if (empty) {
			aopStubsConstructors = EmptyAopStubsConstuctors;
		}
		this.aopStubsConstructors = aopStubsConstructors;
		if (!empty) {
			MethodInfo[] methods = this.methods;
			for (int mi = methods.length; --mi >= 0;) {
				MethodInfo m = methods[mi];
				if (m.isConstructor()) {
					// Marks every constructor of this type as having stubs to create.
					MethodInfoSP.setAOPStub((int) m.addr);
				}
			}
		}
		if (S3OptionsManager.verbose(4) && (aopStubsConstructors != EmptyAopStubsConstuctors)) {
			S3Messages.aopSubList(this, aopStubsConstructors);
		}
		Thread.currentThread().freeAllocaObjects(allocaPtr);
	}

	public void initializeStatics() {
	}

	public boolean hasAOPStubsToInstanciate() {
		return aopStubsConstructors != EmptyAopStubsConstuctors;
	}

	/**
	 * Replaces '/' with '.' in a fresh copy of the name, so "a/b/C" becomes "a.b.C"; the caller
	 * owns the returned array.
	 */
	public int getPublicClassName() {
		int name = getClassName();
		for (int i = Memories.intMemory[(name - 4) >> 2]; --i >= 0;) {
			if (Memories.getChar(name + (i * 2)) == '/') {
				Memories.setChar(name + (i * 2), '.');
			}
		}
		return name;
	}

	/**
	 * Returns a newly allocated char array holding the internal name; freeing it is up to the
	 * caller.
	 */
	public int getClassName() {
		SymbolsTable symbols = loader.symbols;
		int length = symbols.charsLength(name());
		int publicName = IceteaRuntimeSupport.allocateArray(length, 2);
		symbols.chars__I_3C(name(), publicName);
		return publicName;
	}

	public int getClassNameAsBytes() {
		SymbolsTable symbols = loader.symbols;
		int length = symbols.charsLength(name());
		int publicName = IceteaRuntimeSupport.allocateArray(length, 1);
		symbols.bytes__I_3B(name(), publicName);
		return publicName;
	}

	public boolean inheritsFromInterfaces() {
		if (interfaces != null) {
			return interfaces.length > 0;
		}
		return false;
	}

	/**
	 * Clears the shared empty stub table, so the next linkAOPStubs call creates it again with the
	 * current suffix count.
	 */
	public static void i2j_clinitCall() {
		EmptyAopStubsConstuctors = null;
	}
}
