package ist.microjvm.binding;

import LANVETO.core.MemoryBuffer;
import LANVETO.core.Pointer;
import LANVETO.core.SymbolTable;
import LANVETO.types.ByteValue;
import LANVETO.types.LongValue;
import LANVETO.types.ShortValue;
import LANVETO.types.WordValue;

import com.fenreren.exec.LinkNode;
import com.fenreren.memory.base.Base;
import com.fenreren.memory.base.Link;
import com.fenreren.exec.frame.Record;
import com.fenreren.slot.TypedSlot;

import ist.microjvm.LinkerSymbols;
import ist.microjvm.memory.WordRegisters;
import ist.microjvm.bitfield.MethodHeader;
import ist.microjvm.heap.FieldArray;
import ist.microjvm.heap.Header;
import ist.microjvm.heap.HeapObject;
import ist.microjvm.heap.ObjectArray;
import ist.microjvm.heap.RefArray;
import ist.microjvm.heap.StringObject;
import ist.microjvm.layout.Frame;
import ist.microjvm.layout.InstanceHeader;
import ist.microjvm.refs.IntObject;
import ist.microjvm.refs.RefObject;

/**
 * Base class of the linker symbol accessors.
 */
public abstract class BindingBase extends LinkNode {

	/*
	 * Fields
	 */
	
	public static final int KIND_ONE = 1;
	
	/**
	 * Kind constants with values 1, 2 and 3.
	 */
	public static final int KIND_TWO = 2;
	
	public static final int KIND_THREE = 3;

	/** Singleton instance. */
	public static BindingBase instance;
	static {
		// Loading this class builds a ClassLinker, whose constructor sets instance. So instance is
		// non-null once static initialization finishes, before any other static use of this class.
		initialize();
	}

	/**
	 * Constructor.
	 */
	public BindingBase() {
		// LinkNode setup must finish before this object is published through instance.
		super();
		
		// Every construction overwrites instance, so the most recently built object wins.
		BindingBase.instance = this;
	}

	/**
	 * Subclasses must supply run; initialize calls it right after construction.
	 */
	@Override
	public abstract void run();

	/*
	 * Accessors
	 */

	public abstract WordRegisters getBinding();

	/**
	 * Header types area bounds. getHeaderConcreteTypesEnd marks a separate end inside the same
	 * area.
	 */
	public abstract Pointer getHeaderTypesStart();

	public abstract Pointer getHeaderTypesEnd();

	public abstract Pointer getHeaderConcreteTypesEnd();

	public abstract Pointer getInternStringsStart();

	public abstract Pointer getInternStringsEnd();

	public abstract Header getSharedArrayStart();

	public abstract RefObject getClassNamesStart();

	public abstract RefObject getClassNamesEnd();

	public abstract IntObject getResourceNamesStart();

	public abstract IntObject getResourceNamesEnd();

	public abstract ByteValue getNamesDataStart();

	public abstract Pointer getStackGroupTable();

	/**
	 * In ClassLinker this is one less than the stored table length, so an empty table gives -1.
	 */
	public abstract int getStackGroupCount();

	/**
	 * Begin/end pairs for the bss areas, by element size: 1, 2, 4 and 8 bytes.
	 */
	public abstract ByteValue getBssBt1Begin();

	public abstract ByteValue getBssBt1End();

	public abstract ShortValue getBssBt2Begin();

	public abstract ShortValue getBssBt2End();

	public abstract WordValue getBssBt4Begin();

	public abstract WordValue getBssBt4End();

	public abstract LongValue getBssBt8Begin();

	public abstract LongValue getBssBt8End();
	
	/**
	 * Both bounds are read by createPair.
	 */
	public abstract FieldArray getStaticsRefStart();

	public abstract FieldArray getStaticsRefEnd();
	
	/**
	 * Computes the distance between the end and the start of the statics references area.
	 * @return the distance between the end and the start of the statics references area.
	 */
	public int createPair() {
		// The third argument is always 1. Both ends are copied through toNullable, so distance
		// gets fresh Pointer objects, or null when a getter returns null.
		return Pointer.distance(toNullable(getStaticsRefEnd()), toNullable(getStaticsRefStart()), Math.max(0, 1));
	}

	public abstract Frame getObjectClass();

	public abstract Frame getClassClass();
	
	public abstract Frame getStringClass();

	public abstract Frame getMainThreadClass();

	public abstract RefArray getMainThreadArgsField();

	public abstract Frame getThreadClass();
	
	public abstract WordValue getThreadPeakCountField();

	public abstract WordValue getThreadTotalStartedCountField();

	public abstract FieldArray getScheduleControllerSingletonField();
	
	public abstract Frame getOutOfMemoryErrorClass();

	public abstract Pointer getOomeFramesStart();

	public abstract Pointer getOomeFramesEnd();

	public abstract Frame getNullPointerExceptionClass();
	
	public abstract Frame getIoExceptionClass();
	
	public abstract Frame getEofExceptionClass();

	public abstract Frame getIndexOutOfBoundsExceptionClass();

	public abstract Frame getArrayIndexOutOfBoundsExceptionClass();

	public abstract Frame getNegativeArraySizeExceptionClass();

	public abstract Frame getArrayStoreExceptionClass();

	public abstract Frame getIllegalAccessExceptionClass();

	public abstract Frame getIllegalAccessErrorClass();

	public abstract Frame getIllegalArgumentExceptionClass();

	public abstract Frame getInstantiationExceptionClass();

	public abstract Frame getIllegalMonitorStateExceptionClass();

	public abstract Frame getIllegalThreadStateExceptionClass();

	public abstract Frame getIllegalStateExceptionClass();

	public abstract Frame getInterruptedExceptionClass();
	
	public abstract Frame getArithmeticExceptionClass();

	public abstract Frame getNumberFormatExceptionClass();

	public abstract Frame getClassCastExceptionClass();

	public abstract Frame getHashtableClass();

	public abstract ObjectArray getImmutableKeys();

	public abstract ObjectArray getImmutableValues();

	public abstract ObjectArray getPropertiesKeys();

	public abstract ObjectArray getPropertiesValues();

	public abstract HeapObject getObjectOutOfMemory();

	public abstract StringObject getMainThreadName();

	public abstract StringObject getSniNonImmortalExceptionMessage();

	public abstract StringObject getSniNativeResourceOwner();

	public abstract StringObject getStreamClosedExceptionMessage();
	
	public abstract InstanceHeader getByteArrayType();
	
	public abstract InstanceHeader getBooleanArrayType();
	
	public abstract InstanceHeader getShortArrayType();
	
	public abstract InstanceHeader getCharArrayType();

	public abstract InstanceHeader getIntArrayType();

	public abstract InstanceHeader getLongArrayType();

	public abstract InstanceHeader getFloatArrayType();

	public abstract InstanceHeader getDoubleArrayType();
	
	public abstract InstanceHeader getCharArrayArrayType();

	public abstract InstanceHeader getStringArrayType();
	
	public abstract InstanceHeader getThreadArrayType();
	
	public abstract InstanceHeader getObjectArrayType();

	public abstract Link getClinitsStart();
	
	public abstract Link getClinitsEnd();
	
	public abstract MethodHeader getThreadRunWrapperMethod();

	public abstract MethodHeader getThreadCallWrapperMethod();
	
	public abstract MethodHeader getThreadClinitWrapperMethod();
	
	public abstract MethodHeader getThrowablePrintStackTraceMethod();
	
	/**
	 * In ClassLinker both offsets are the stored value minus two.
	 */
	public abstract int getThreadRunWrapperOffset();
	
	public abstract int getThrowablePrintStackTraceOffset();
	
	public abstract Frame getDebugOutputStreamClass();
	
	public abstract Frame getMemoryInputStreamClass();
	
	public abstract Frame getClassNotFoundExceptionClass();
	
	public abstract Frame getInternalLimitsErrorClass();
	
	public abstract Frame getUnsatisfiedLinkErrorClass();
	
	public abstract Frame getStackOverflowErrorClass();
	
	public abstract Frame getWeakReferenceClass();
	
	public abstract Frame getSoftReferenceClass();
	
	public abstract Frame getNativeIoExceptionClass();
	
	/**
	 * In ClassLinker the error-code offsets are the stored values, not adjusted.
	 */
	public abstract int getNativeIoExceptionErrorCodeOffset();
	
	public abstract Frame getNativeExceptionClass();
	
	public abstract int getNativeExceptionErrorCodeOffset();
	
	public abstract Frame getNativeResourceClass();
	
	public abstract FieldArray getNativeResourceListField();
	
	public abstract Frame getAutoCloseWeakRefClass();

	public abstract Pointer getHeapStart();
	
	public abstract Pointer getHeapEnd();
	
	public abstract int getHeapInitialSize();
	
	public abstract Pointer getHeap0Start();
	
	public abstract Pointer getHeap0End();
	
	public abstract Pointer getHeap1Start();
	
	public abstract Pointer getHeap1End();
	
	public abstract Pointer getImmortalsStart();
	
	public abstract Pointer getImmortalsEnd();
	
	/**
	 * Stack area bounds are given as first and last, not start and end.
	 */
	public abstract Pointer getBravetorStacksFirst();
	
	public abstract Pointer getBravetorStacksLast();

	public abstract Pointer getGcStacksLast();
	
	public abstract Pointer getGcStacksFirst();
	
	public abstract Pointer getImmutablesStart();
	
	public abstract Pointer getImmutablesEnd();
	
	/**
	 * A count, unlike the heap pointers above.
	 */
	public abstract int getHeapSizeConstant();
	
	/**
	 * Converts a char to a pointer.
	 * @param value a character.
	 * @return the corresponding pointer, or null for the zero character.
	 */
	public abstract Pointer charToPointer(char value);
	
	/**
	 * Identity function.
	 * @param ptr the pointer value.
	 * @return the pointer value.
	 */
	public abstract Pointer identityPointer(Pointer ptr);
	
	/**
	 * Identity function.
	 * @param slot the slot value.
	 * @return the slot value.
	 */
	public abstract TypedSlot identitySlot(TypedSlot slot);
	
	/**
	 * Identity function.
	 * @param value the int value.
	 * @return the int value.
	 */
	public abstract int identityInt(int value);

	/**
	 * Retrieves the size of the shared memory.
	 * @return the size of the shared memory.
	 */
	public abstract int getSharedMemorySize();

	public abstract MethodHeader getKernelUncaughtExceptionMethod();

	public abstract Frame getDeadFeatureExceptionClass();

	public abstract Frame getProxyInvocationExceptionClass();

	public abstract Frame getProxyClass();

	public abstract MethodHeader getKernelNativesThrowDeadFeatureMethod();

	public abstract FieldArray getKernelInstanceField();

	public abstract Pointer getSignatureStart();

	public abstract Pointer getSignatureEnd();

	public abstract FieldArray getStaticsRefKernelStart();

	public abstract FieldArray getStaticsRefKernelEnd();

	public abstract FieldArray getStaticsReflsKernelStart();

	public abstract FieldArray getStaticsReflsKernelEnd();

	public abstract Record getKernelHeaderStart();

	/**
	 * Returns the maximum number of simultaneous threads allowed.
	 * @return the maximum number of simultaneous threads allowed.
	 */
	public abstract int getFeatureMaxThreads();

	/**
	 * Returns the maximum number of simultaneous monitors a thread can enter.
	 * @return the maximum number of simultaneous monitors a thread can enter.
	 */
	public abstract int getMaxMonitorsPerThread();

	/**
	 * Returns the address of the ej.kf.Kernel.bind(Object, Class, Feature) method.
	 * @return the address of the ej.kf.Kernel.bind(Object, Class, Feature) method.
	 */
	public abstract Base getKernelMethodBind();

	/*
	 * Utils
	 */

	static void initialize() {
		// The concrete linker is fixed here; building it also sets instance through the
		// constructor.
		ClassLinker linker = new ClassLinker();

		// ClassLinker.run is empty, so construction is the step that has effect.
		linker.run();
	}

	/**
	 * Copies the given pointer, or returns null if the given pointer is null.
	 * @param ptr the pointer to copy
	 * @return a copy of the given pointer or null if pointer is null
	 */
	public static Pointer toNullable(Pointer ptr) {
		// Returns a new Pointer over the same memory and offset, so callers get a distinct object
		// from the one passed in. The memory is cast to MemoryBuffer, so a pointer backed by any
		// other memory type throws ClassCastException.
		return ((ptr == null) ? null : new Pointer((MemoryBuffer)ptr.memory, ptr.offset));
	}

	/**
	 * A stored reference is the address of the target in the linked image, that is its offset in
	 * the image buffer plus the base address (the value of _java_SOAR_BASE_ADDRESS, 0 when the
	 * image defines no base). Stored 0 is the null reference.
	 */
	static int baseAddress() {
		return SymbolTable.lookupPointer(LinkerSymbols.baseAddress) == null ? 0
				: SymbolTable.lookupCount(LinkerSymbols.baseAddress);
	}

	/**
	 * Turns the view p, whose offset holds a stored reference, into a view at the target in the
	 * same buffer; null for the null reference. p itself is moved and returned.
	 */
	public static <T extends Pointer> T decode(T p) {
		if (p == null || p.offset == Pointer.NULL_OFFSET)
			return null;
		p.offset -= baseAddress();
		return p;
	}

	/**
	 * Inverse of decode: the view p is moved to the stored form of its address.
	 */
	public static <T extends Pointer> T encode(T p) {
		if (p == null)
			return null;
		p.offset += baseAddress();
		return p;
	}

	public static Pointer resolve(Pointer p) {
		return decode(p);
	}

	public <T extends Pointer> T deref(T p) {
		return decode(p);
	}
}
