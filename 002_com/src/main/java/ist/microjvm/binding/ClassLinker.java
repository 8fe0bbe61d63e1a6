/*
 * Resolves the linked image's symbols through SymbolTable, using the symbol names inherited from
 * LinkerSymbols, and returns each result as a typed view built on the same MemoryBuffer and offset
 * as the looked-up Pointer. A null lookup result stays null through every wrapper, so callers
 * check for absent symbols themselves. BindingBase's static initializer constructs one of these,
 * the BindingBase constructor stores it in BindingBase.instance, and run is then called and does
 * nothing. Addresses come from lookupPointer, the two bounds of a region from lookupField and
 * lookupElement on one symbol, and plain numbers from lookupCount, some reduced by a fixed amount.
 */
package ist.microjvm.binding;

import LANVETO.core.MemoryBuffer;
import LANVETO.core.Pointer;
import LANVETO.core.SymbolTable;
import LANVETO.base.core.factory.ValueFactory;
import LANVETO.types.ByteValue;
import LANVETO.types.LongValue;
import LANVETO.types.ShortValue;
import LANVETO.types.Void;
import LANVETO.types.WordValue;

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

import com.fenreren.memory.base.Base;
import com.fenreren.memory.base.Link;
import com.fenreren.exec.frame.Record;
import com.fenreren.slot.TypedSlot;

/**
 * Class that loads the linker symbols.
 */
public class ClassLinker extends BindingBase implements LinkerSymbols {
	
	/*
	 * Accessors
	 */
	// BindingBase
	public void run() {
		
	}
	
	// BindingBase
	public WordRegisters getBinding() {
		// The file header start becomes a WordRegisters view at the symbol's offset, so reads
		// through it address the same bytes as the symbol itself.
		return toBinding(SymbolTable.lookupPointer(soarFileHeaderStart));
	}
	
	// BindingBase
	public Pointer getHeaderTypesStart() {
		// Type header bounds are returned as the raw Pointer from the table, with no wrapper and
		// no copy made here.
		return SymbolTable.lookupPointer(headerTypesStart);
	}

	// BindingBase
	public Pointer getHeaderTypesEnd() {
		return SymbolTable.lookupPointer(headerTypesEnd);
	}

	// BindingBase
	public Pointer getHeaderConcreteTypesEnd() {
		return SymbolTable.lookupPointer(headerConcreteTypesEnd);
	}

	// BindingBase
	public Pointer getInternStringsStart() {
		return SymbolTable.lookupPointer(internStringsStart);
	}

	// BindingBase
	public Pointer getInternStringsEnd() {
		return SymbolTable.lookupPointer(internStringsEnd);
	}

	// BindingBase
	public Header getSharedArrayStart() {
		// The wrapper builds a new Header on every call, so two calls give distinct objects
		// viewing the same offset.
		return toDataBinding(SymbolTable.lookupPointer(sharedArrayStart));
	}

	// BindingBase
	public RefObject getClassNamesStart() {
		// Both class name bounds use RefObject, so start and end share one type for walking the
		// range between them.
		return toCodeBinding(SymbolTable.lookupPointer(classNamesStart));
	}

	// BindingBase
	public RefObject getClassNamesEnd() {
		return toCodeBinding(SymbolTable.lookupPointer(classNamesEnd));
	}

	// BindingBase
	public IntObject getResourceNamesStart() {
		// Resource name bounds are wrapped as IntObject, not RefObject as the class name bounds
		// are.
		return toCodeRef(SymbolTable.lookupPointer(resourceNamesStart));
	}

	// BindingBase
	public IntObject getResourceNamesEnd() {
		return toCodeRef(SymbolTable.lookupPointer(resourceNamesEnd));
	}

	// BindingBase
	public ByteValue getNamesDataStart() {
		// The names data start is viewed byte by byte through ByteValue.
		return toHandle(SymbolTable.lookupPointer(namesDataStart));
	}
	
	// BindingBase
	public Pointer getStackGroupTable() {
		return SymbolTable.lookupPointer(stackGroupTable);
	}

	// BindingBase
	public int getStackGroupCount() {
		// The stored table length is reduced by one before it is returned; for example a stored
		// count of 5 yields 4, so callers never see the raw symbol value.
		return SymbolTable.lookupCount(stackGroupTableLength) - 1;
	}

	// BindingBase
	public ByteValue getBssBt1Begin() {
		// Each BSS region is described by a single symbol: its begin comes from lookupField and
		// its end from lookupElement on that same symbol. The view width grows with the region:
		// bytes here, shorts for bssBt2, words for bssBt4 and longs for bssBt8.
		return toHandle(SymbolTable.lookupField(bssBt1));
	}

	// BindingBase
	public ByteValue getBssBt1End() {
		// The end uses the same wrapper as the begin, so both bounds of one region have one type
		// and can be compared directly.
		return toHandle(SymbolTable.lookupElement(bssBt1));
	}

	// BindingBase
	public ShortValue getBssBt2Begin() {
		return toGroup(SymbolTable.lookupField(bssBt2));
	}

	// BindingBase
	public ShortValue getBssBt2End() {
		return toGroup(SymbolTable.lookupElement(bssBt2));
	}

	// BindingBase
	public WordValue getBssBt4Begin() {
		return toSlot(SymbolTable.lookupField(bssBt4));
	}

	// BindingBase
	public WordValue getBssBt4End() {
		return toSlot(SymbolTable.lookupElement(bssBt4));
	}

	// BindingBase
	public LongValue getBssBt8Begin() {
		return toIndex(SymbolTable.lookupField(bssBt8));
	}

	// BindingBase
	public LongValue getBssBt8End() {
		return toIndex(SymbolTable.lookupElement(bssBt8));
	}

	// BindingBase
	public FieldArray getStaticsRefStart() {
		// BindingBase.createPair measures the distance from this start to the end returned by the
		// next getter, working on copies made by toNullable.
		return toRef(SymbolTable.lookupPointer(staticsRefStart));
	}

	// BindingBase
	public FieldArray getStaticsRefEnd() {
		return toRef(SymbolTable.lookupPointer(staticsRefEnd));
	}

	// BindingBase
	public Frame getObjectClass() {
		// Class descriptors are wrapped as Frame; every getter below whose name ends in Class
		// follows this lookupPointer then toKey shape and differs only in the symbol.
		return toKey(SymbolTable.lookupPointer(objectClass));
	}
	
	// BindingBase
	public Frame getClassClass() {
		return toKey(SymbolTable.lookupPointer(classClass));
	}

	// BindingBase
	public Frame getStringClass() {
		return toKey(SymbolTable.lookupPointer(stringClass));
	}

	// BindingBase
	public Frame getMainThreadClass() {
		return toKey(SymbolTable.lookupPointer(mainThreadClass));
	}

	// BindingBase
	public RefArray getMainThreadArgsField() {
		// The main thread arguments field is the only symbol here viewed as a RefArray.
		return toLink(SymbolTable.lookupPointer(mainThreadArgsField));
	}

	// BindingBase
	public Frame getThreadClass() {
		return toKey(SymbolTable.lookupPointer(threadClass));
	}

	// BindingBase
	public WordValue getThreadPeakCountField() {
		// Thread counters are word-sized fields, so they are viewed through WordValue rather than
		// a reference type.
		return toSlot(SymbolTable.lookupPointer(threadPeakCountField));
	}

	// BindingBase
	public WordValue getThreadTotalStartedCountField() {
		return toSlot(SymbolTable.lookupPointer(threadTotalStartedCountField));
	}

	// BindingBase
	public FieldArray getScheduleControllerSingletonField() {
		// Singleton fields, like the statics reference bounds, are viewed as FieldArray through
		// toRef.
		return toRef(SymbolTable.lookupPointer(scheduleControllerSingletonField));
	}

	// BindingBase
	public Frame getOutOfMemoryErrorClass() {
		return toKey(SymbolTable.lookupPointer(outOfMemoryErrorClass));
	}

	// BindingBase
	public Pointer getOomeFramesStart() {
		// OutOfMemoryError frame bounds are returned as raw pointers, like the type header bounds.
		return SymbolTable.lookupPointer(oomeFramesStart);
	}

	// BindingBase
	public Pointer getOomeFramesEnd() {
		return SymbolTable.lookupPointer(oomeFramesEnd);
	}

	// BindingBase
	public Frame getNullPointerExceptionClass() {
		return toKey(SymbolTable.lookupPointer(nullPointerExceptionClass));
	}

	// BindingBase
	public Frame getIoExceptionClass() {
		return toKey(SymbolTable.lookupPointer(ioExceptionClass));
	}

	// BindingBase
	public Frame getEofExceptionClass() {
		return toKey(SymbolTable.lookupPointer(eofExceptionClass));
	}

	// BindingBase
	public Frame getIndexOutOfBoundsExceptionClass() {
		return toKey(SymbolTable.lookupPointer(indexOutOfBoundsExceptionClass));
	}

	// BindingBase
	public Frame getArrayIndexOutOfBoundsExceptionClass() {
		return toKey(SymbolTable.lookupPointer(arrayIndexOutOfBoundsExceptionClass));
	}

	// BindingBase
	public Frame getNegativeArraySizeExceptionClass() {
		return toKey(SymbolTable.lookupPointer(negativeArraySizeExceptionClass));
	}

	// BindingBase
	public Frame getArrayStoreExceptionClass() {
		return toKey(SymbolTable.lookupPointer(arrayStoreExceptionClass));
	}

	// BindingBase
	public Frame getIllegalAccessExceptionClass() {
		return toKey(SymbolTable.lookupPointer(illegalAccessExceptionClass));
	}

	// BindingBase
	public Frame getIllegalAccessErrorClass() {
		return toKey(SymbolTable.lookupPointer(illegalAccessErrorClass));
	}

	// BindingBase
	public Frame getIllegalArgumentExceptionClass() {
		return toKey(SymbolTable.lookupPointer(illegalArgumentExceptionClass));
	}

	// BindingBase
	public Frame getInstantiationExceptionClass() {
		return toKey(SymbolTable.lookupPointer(instantiationExceptionClass));
	}

	// BindingBase
	public Frame getIllegalMonitorStateExceptionClass() {
		return toKey(SymbolTable.lookupPointer(illegalMonitorStateExceptionClass));
	}

	// BindingBase
	public Frame getIllegalThreadStateExceptionClass() {
		return toKey(SymbolTable.lookupPointer(illegalThreadStateExceptionClass));
	}

	// BindingBase
	public Frame getIllegalStateExceptionClass() {
		return toKey(SymbolTable.lookupPointer(illegalStateExceptionClass));
	}
	
	// BindingBase
	public Frame getInterruptedExceptionClass() {
		return toKey(SymbolTable.lookupPointer(interruptedExceptionClass));
	}

	// BindingBase
	public Frame getArithmeticExceptionClass() {
		return toKey(SymbolTable.lookupPointer(arithmeticExceptionClass));
	}

	// BindingBase
	public Frame getNumberFormatExceptionClass() {
		return toKey(SymbolTable.lookupPointer(numberFormatExceptionClass));
	}

	// BindingBase
	public Frame getClassCastExceptionClass() {
		return toKey(SymbolTable.lookupPointer(classCastExceptionClass));
	}

	// BindingBase
	public Frame getHashtableClass() {
		return toKey(SymbolTable.lookupPointer(hashtableClass));
	}

	// BindingBase
	public ObjectArray getImmutableKeys() {
		// Immutable and property tables each come as a separate keys symbol and values symbol, all
		// four viewed as ObjectArray.
		return toFieldRef(SymbolTable.lookupPointer(immutableKeys));
	}

	// BindingBase
	public ObjectArray getImmutableValues() {
		return toFieldRef(SymbolTable.lookupPointer(immutableValues));
	}

	// BindingBase
	public ObjectArray getPropertiesKeys() {
		return toFieldRef(SymbolTable.lookupPointer(propertiesKeys));
	}

	// BindingBase
	public ObjectArray getPropertiesValues() {
		return toFieldRef(SymbolTable.lookupPointer(propertiesValues));
	}

	// BindingBase
	public HeapObject getObjectOutOfMemory() {
		// The out-of-memory object is viewed as a HeapObject, the only symbol here wrapped by
		// toTable.
		return toTable(SymbolTable.lookupPointer(objectOutOfMemory));
	}

	// BindingBase
	public StringObject getMainThreadName() {
		// String constants are viewed as StringObject through toRecord; the same wrapper is used
		// for the three message and owner strings below.
		return toRecord(SymbolTable.lookupPointer(mainThreadName));
	}

	// BindingBase
	public StringObject getSniNonImmortalExceptionMessage() {
		return toRecord(SymbolTable.lookupPointer(sniNonImmortalExceptionMessage));
	}

	// BindingBase
	public StringObject getSniNativeResourceOwner() {
		return toRecord(SymbolTable.lookupPointer(sniNativeResourceOwner));
	}

	// BindingBase
	public StringObject getStreamClosedExceptionMessage() {
		return toRecord(SymbolTable.lookupPointer(streamClosedExceptionMessage));
	}
	
	// BindingBase
	public InstanceHeader getByteArrayType() {
		// Array type descriptors are wrapped as InstanceHeader through toValue, including the
		// nested char array type further down.
		return toValue(SymbolTable.lookupPointer(byteArrayType));
	}

	// BindingBase
	public InstanceHeader getBooleanArrayType() {
		return toValue(SymbolTable.lookupPointer(booleanArrayType));
	}

	// BindingBase
	public InstanceHeader getShortArrayType() {
		return toValue(SymbolTable.lookupPointer(shortArrayType));
	}

	// BindingBase
	public InstanceHeader getCharArrayType() {
		return toValue(SymbolTable.lookupPointer(charArrayType));
	}

	// BindingBase
	public InstanceHeader getIntArrayType() {
		return toValue(SymbolTable.lookupPointer(intArrayType));
	}

	// BindingBase
	public InstanceHeader getLongArrayType() {
		return toValue(SymbolTable.lookupPointer(longArrayType));
	}

	// BindingBase
	public InstanceHeader getFloatArrayType() {
		return toValue(SymbolTable.lookupPointer(floatArrayType));
	}

	// BindingBase
	public InstanceHeader getDoubleArrayType() {
		return toValue(SymbolTable.lookupPointer(doubleArrayType));
	}
	
	// BindingBase
	public InstanceHeader getCharArrayArrayType() {
		return toValue(SymbolTable.lookupPointer(charArrayArrayType));
	}

	// BindingBase
	public InstanceHeader getStringArrayType() {
		return toValue(SymbolTable.lookupPointer(stringArrayType));
	}
	
	// BindingBase
	public InstanceHeader getThreadArrayType() {
		return toValue(SymbolTable.lookupPointer(threadArrayType));
	}
	
	// BindingBase
	public InstanceHeader getObjectArrayType() {
		return toValue(SymbolTable.lookupPointer(objectArrayType));
	}

	// BindingBase
	public Link getClinitsStart() {
		// Static initializer bounds are wrapped as Link, so a start and end pair give the range to
		// walk.
		return toDescriptor(SymbolTable.lookupPointer(clinitsStart));
	}
	
	// BindingBase
	public Link getClinitsEnd() {
		return toDescriptor(SymbolTable.lookupPointer(clinitsEnd));
	}
	
	// BindingBase
	public MethodHeader getThreadRunWrapperMethod() {
		// Method symbols are wrapped as MethodHeader through toSignature; the kernel methods
		// further down use the same wrapper.
		return toSignature(SymbolTable.lookupPointer(threadRunWrapperMethod));
	}
	
	// BindingBase
	public MethodHeader getThreadCallWrapperMethod() {
		return toSignature(SymbolTable.lookupPointer(threadCallWrapperMethod));
	}
	
	// BindingBase
	public MethodHeader getThreadClinitWrapperMethod() {
		return toSignature(SymbolTable.lookupPointer(threadClinitWrapperMethod));
	}
	
	// BindingBase
	public MethodHeader getThrowablePrintStackTraceMethod() {
		return toSignature(SymbolTable.lookupPointer(throwablePrintStackTraceMethod));
	}
	
	// BindingBase
	public int getThreadRunWrapperOffset() {
		// The stored offset is reduced by two before it is returned; a stored 10 yields 8.
		return SymbolTable.lookupCount(threadRunWrapperOffset) - 2;
	}
	
	// BindingBase
	public int getThrowablePrintStackTraceOffset() {
		// The same reduction by two is applied as for the run wrapper offset, so a stored 6 yields
		// 4.
		return SymbolTable.lookupCount(throwablePrintStackTraceOffset) - 2;
	}
	
	// BindingBase
	public Frame getDebugOutputStreamClass() {
		return toKey(SymbolTable.lookupPointer(debugOutputStreamClass));
	}
	
	// BindingBase
	public Frame getMemoryInputStreamClass() {
		return toKey(SymbolTable.lookupPointer(memoryInputStreamClass));
	}
	
	// BindingBase
	public Frame getClassNotFoundExceptionClass() {
		return toKey(SymbolTable.lookupPointer(classNotFoundExceptionClass));
	}
	
	// BindingBase
	public Frame getInternalLimitsErrorClass() {
		return toKey(SymbolTable.lookupPointer(internalLimitsErrorClass));
	}
	
	// BindingBase
	public Frame getUnsatisfiedLinkErrorClass() {
		return toKey(SymbolTable.lookupPointer(unsatisfiedLinkErrorClass));
	}
	
	// BindingBase
	public Frame getStackOverflowErrorClass() {
		return toKey(SymbolTable.lookupPointer(stackOverflowErrorClass));
	}
	
	// BindingBase
	public Frame getWeakReferenceClass() {
		return toKey(SymbolTable.lookupPointer(weakReferenceClass));
	}

	// BindingBase
	public Frame getSoftReferenceClass() {
		return toKey(SymbolTable.lookupPointer(softReferenceClass));
	}
	
	// BindingBase
	public Frame getNativeIoExceptionClass() {
		return toKey(SymbolTable.lookupPointer(nativeIoExceptionClass));
	}
	
	// BindingBase
	public int getNativeIoExceptionErrorCodeOffset() {
		// The error code offset is returned as stored, with no reduction, unlike the two wrapper
		// offsets above.
		return SymbolTable.lookupCount(nativeIoExceptionErrorCodeOffset);
	}
	
	// BindingBase
	public Frame getNativeExceptionClass() {
		return toKey(SymbolTable.lookupPointer(nativeExceptionClass));
	}
	
	// BindingBase
	public int getNativeExceptionErrorCodeOffset() {
		return SymbolTable.lookupCount(nativeExceptionErrorCodeOffset);
	}

	/**
	 * This getter and the two after it implement BindingBase's abstract methods even though they
	 * carry no marker comment.
	 */
	public Frame getNativeResourceClass() {
		return toKey(SymbolTable.lookupPointer(nativeResourceClass));
	}
	
	public FieldArray getNativeResourceListField() {
		// Qualifying with LinkerSymbols names the same constant as the unqualified form, because
		// this class implements LinkerSymbols.
		return toRef(SymbolTable.lookupPointer(LinkerSymbols.nativeResourceListField));
	}
	
	public Frame getAutoCloseWeakRefClass() {
		return toKey(SymbolTable.lookupPointer(autoCloseWeakRefClass));
	}
	
	// BindingBase
	public Pointer getHeapStart() {
		// Heap bounds, both semispaces and the immortal area are returned as raw pointers from
		// lookupPointer.
		return SymbolTable.lookupPointer(heapStart);
	}
	
	// BindingBase
	public Pointer getHeapEnd() {
		return SymbolTable.lookupPointer(heapEnd);
	}
	
	// BindingBase
	public int getHeapInitialSize() {
		// The initial heap size is a plain number from lookupCount, not an address.
		return SymbolTable.lookupCount(heapInitialSize);
	}
	
	// BindingBase
	public Pointer getHeap0Start() {
		return SymbolTable.lookupPointer(heap0Start);
	}
	
	// BindingBase
	public Pointer getHeap0End() {
		return SymbolTable.lookupPointer(heap0End);
	}
	
	// BindingBase
	public Pointer getHeap1Start() {
		return SymbolTable.lookupPointer(heap1Start);
	}
	
	// BindingBase
	public Pointer getHeap1End() {
		return SymbolTable.lookupPointer(heap1End);
	}
	
	// BindingBase
	public Pointer getImmortalsStart() {
		return SymbolTable.lookupPointer(immortalsStart);
	}
	
	// BindingBase
	public Pointer getImmortalsEnd() {
		return SymbolTable.lookupPointer(immortalsEnd);
	}
	
	// BindingBase
	public Pointer getBravetorStacksFirst() {
		// As for the BSS regions, the first bound comes from lookupField and the last from
		// lookupElement on the one symbol.
		return SymbolTable.lookupField(bravetorStacks);
	}
	
	// BindingBase
	public Pointer getBravetorStacksLast() {
		return SymbolTable.lookupElement(bravetorStacks);
	}
	
	// BindingBase
	public Pointer getGcStacksLast() {
		// The GC stack bounds use the same field/element pairing as the BraveTor stacks; declaring
		// last before first has no effect.
		return SymbolTable.lookupElement(gcStacks);
	}
	
	// BindingBase
	public Pointer getGcStacksFirst() {
		// Pairs with getGcStacksLast: lookupField gives this bound and lookupElement the other,
		// both on gcStacks.
		return SymbolTable.lookupField(gcStacks);
	}
	
	// BindingBase
	public Pointer getImmutablesStart() {
		return SymbolTable.lookupPointer(immutablesStart);
	}
	
	// BindingBase
	public Pointer getImmutablesEnd() {
		return SymbolTable.lookupPointer(immutablesEnd);
	}
	
	// BindingBase
	public int getHeapSizeConstant() {
		// Returned as stored, with no adjustment.
		return SymbolTable.lookupCount(heapSizeConstant);
	}

	// BindingBase
	public Pointer charToPointer(char value) {
		// A non-zero char becomes a Void built from its value shifted left by two bits, which
		// multiplies it by four: char value 3 gives 12 and char value 1 gives 4; the added 0
		// changes nothing. The zero char returns null.
		return (value != 0) ? new Void((value << 2) + 0) : null;
	}
	
	// BindingBase
	public Pointer identityPointer(Pointer ptr) {
		// Returns the argument unchanged, null included; no copy is made, unlike toNullable.
		return ptr;
	}

	// BindingBase
	public TypedSlot identitySlot(TypedSlot slot) {
		return slot;
	}

	// BindingBase
	public int identityInt(int value) {
		return value;
	}

	// BindingBase
	public int getSharedMemorySize() {
		// The shared memory size is a plain count from lookupCount.
		return SymbolTable.lookupCount(sharedMemorySize);
	}

	@Override
	public MethodHeader getKernelUncaughtExceptionMethod() {
		return toSignature(SymbolTable.lookupPointer(LinkerSymbols.kernelUncaughtExceptionMethod));
	}

	@Override
	public Frame getDeadFeatureExceptionClass() {
		return toKey(SymbolTable.lookupPointer(LinkerSymbols.deadFeatureExceptionClass));
	}

	@Override
	public Frame getProxyInvocationExceptionClass() {
		return toKey(SymbolTable.lookupPointer(LinkerSymbols.proxyInvocationExceptionClass));
	}
	
	@Override
	public Frame getProxyClass() {
		return toKey(SymbolTable.lookupPointer(LinkerSymbols.proxyClass));
	}

	@Override
	public MethodHeader getKernelNativesThrowDeadFeatureMethod() {
		return toSignature(SymbolTable.lookupPointer(LinkerSymbols.kernelNativesThrowDeadFeatureMethod));
	}
	
	@Override
	public FieldArray getKernelInstanceField() {
		return toRef(SymbolTable.lookupPointer(LinkerSymbols.kernelInstanceField));
	}

	@Override
	public Pointer getSignatureStart() {
		// Signature bounds are wrapped as Void through toMethodRef, while the declared return type
		// stays Pointer.
		return toMethodRef(SymbolTable.lookupPointer(LinkerSymbols.signatureStart));
	}

	@Override
	public Pointer getSignatureEnd() {
		return toMethodRef(SymbolTable.lookupPointer(LinkerSymbols.signatureEnd));
	}

	@Override
	public FieldArray getStaticsRefKernelStart() {
		// Kernel statics bounds, both pairs, are wrapped through toRef in the same way as
		// getStaticsRefStart.
		return toRef(SymbolTable.lookupPointer(LinkerSymbols.staticsRefKernelStart));
	}

	@Override
	public FieldArray getStaticsRefKernelEnd() {
		return toRef(SymbolTable.lookupPointer(LinkerSymbols.staticsRefKernelEnd));
	}

	@Override
	public FieldArray getStaticsReflsKernelStart() {
		return toRef(SymbolTable.lookupPointer(LinkerSymbols.staticsReflsKernelStart));
	}

	@Override
	public FieldArray getStaticsReflsKernelEnd() {
		return toRef(SymbolTable.lookupPointer(LinkerSymbols.staticsReflsKernelEnd));
	}

	@Override
	public int getFeatureMaxThreads() {
		// Returned as stored, like the per-thread monitor limit below.
		return SymbolTable.lookupCount(LinkerSymbols.featureMaxThreads);
	}

	@Override
	public int getMaxMonitorsPerThread() {
		return SymbolTable.lookupCount(LinkerSymbols.maxMonitorsPerThread);
	}

	@Override
	public Record getKernelHeaderStart() {
		// The kernel header start is the only symbol here viewed as a Record.
		return toCount(SymbolTable.lookupPointer(LinkerSymbols.kernelHeaderStart));
	}

	@Override
	public Base getKernelMethodBind() {
		// This is the only getter whose symbol name is a literal turned into a label by
		// ValueFactory.newLabel on every call, not a LinkerSymbols constant; a typing error in the
		// literal is not caught when compiling, as a constant reference would be.
		return toNode(SymbolTable.lookupPointer(ValueFactory.newLabel("_java_Lej_kf_Kernel_method_bind_Ljava_lang_Object_Ljava_lang_Class_Lej_kf_Feature_Ljava_lang_Object")));
	}

	/**
	 * Casts a Pointer to a WordRegisters.
	 * @param ptr Pointer
	 * @return WordRegisters
	 */
	public static WordRegisters toBinding(Pointer ptr) {
		// Although the comment says cast, a new WordRegisters is built over the pointer's memory
		// and offset; the memory field is cast to MemoryBuffer, which throws ClassCastException
		// for any other kind of memory.
		return( (ptr == null) ? null : new WordRegisters((MemoryBuffer)ptr.memory, ptr.offset) );
	}
	
	/**
	 * Casts a Pointer to a Header.
	 * @param ptr Pointer
	 * @return Header
	 */
	public static Header toDataBinding(Pointer ptr) {
		// Every to... wrapper below has the same shape: null in gives null out, otherwise a new
		// object of the target type at the same offset.
		return( (ptr == null) ? null : new Header((MemoryBuffer)ptr.memory, ptr.offset) );
	}
	
	/**
	 * Casts a Pointer to a RefObject.
	 * @param ptr Pointer
	 * @return RefObject
	 */
	public static RefObject toCodeBinding(Pointer ptr) {
		return( (ptr == null) ? null : new RefObject((MemoryBuffer)ptr.memory, ptr.offset) );
	}
	
	/**
	 * Casts a Pointer to a IntObject.
	 * @param ptr Pointer
	 * @return IntObject
	 */
	public static IntObject toCodeRef(Pointer ptr) {
		return( (ptr == null) ? null : new IntObject((MemoryBuffer)ptr.memory, ptr.offset) );
	}
	
	/**
	 * Casts a Pointer to a ByteValue.
	 * @param ptr Pointer
	 * @return ByteValue
	 */
	public static ByteValue toHandle(Pointer ptr) {
		return( (ptr == null) ? null : new ByteValue((MemoryBuffer)ptr.memory, ptr.offset) );
	}
	
	/**
	 * Casts a Pointer to a ShortValue.
	 * @param ptr Pointer
	 * @return ShortValue
	 */
	public static ShortValue toGroup(Pointer ptr) {
		return( (ptr == null) ? null : new ShortValue((MemoryBuffer)ptr.memory, ptr.offset) );
	}
	
	/**
	 * Casts a Pointer to a WordValue.
	 * @param ptr Pointer
	 * @return WordValue
	 */
	public static WordValue toSlot(Pointer ptr) {
		return( (ptr == null) ? null : new WordValue((MemoryBuffer)ptr.memory, ptr.offset) );
	}
	
	/**
	 * Casts a Pointer to a LongValue.
	 * @param ptr Pointer
	 * @return LongValue
	 */
	public static LongValue toIndex(Pointer ptr) {
		return( (ptr == null) ? null : new LongValue((MemoryBuffer)ptr.memory, ptr.offset) );
	}
	
	/**
	 * Casts a Pointer to a FieldArray.
	 * @param ptr Pointer
	 * @return FieldArray
	 */
	public static FieldArray toRef(Pointer ptr) {
		// Used for the statics reference bounds, the singleton and list fields and the kernel
		// instance field.
		return( (ptr == null) ? null : new FieldArray((MemoryBuffer)ptr.memory, ptr.offset) );
	}
	
	/**
	 * Casts a Pointer to a Frame.
	 * @param ptr Pointer
	 * @return Frame
	 */
	public static Frame toKey(Pointer ptr) {
		// toKey is the wrapper used most here, backing every Class getter.
		return( (ptr == null) ? null : new Frame((MemoryBuffer)ptr.memory, ptr.offset) );
	}
	
	/**
	 * Casts a Pointer to a RefArray.
	 * @param ptr Pointer
	 * @return RefArray
	 */
	public static RefArray toLink(Pointer ptr) {
		return( (ptr == null) ? null : new RefArray((MemoryBuffer)ptr.memory, ptr.offset) );
	}
	
	/**
	 * Casts a Pointer to a ObjectArray.
	 * @param ptr Pointer
	 * @return ObjectArray
	 */
	public static ObjectArray toFieldRef(Pointer ptr) {
		return( (ptr == null) ? null : new ObjectArray((MemoryBuffer)ptr.memory, ptr.offset) );
	}

	/**
	 * Casts a Pointer to a HeapObject.
	 * @param ptr Pointer
	 * @return HeapObject
	 */
	public static HeapObject toTable(Pointer ptr) {
		return( (ptr == null) ? null : new HeapObject((MemoryBuffer)ptr.memory, ptr.offset) );
	}
	
	/**
	 * Casts a Pointer to a StringObject.
	 * @param ptr Pointer
	 * @return StringObject
	 */
	public static StringObject toRecord(Pointer ptr) {
		return( (ptr == null) ? null : new StringObject((MemoryBuffer)ptr.memory, ptr.offset) );
	}

	/**
	 * Casts a Pointer to a InstanceHeader.
	 * @param ptr Pointer
	 * @return InstanceHeader
	 */
	public static InstanceHeader toValue(Pointer ptr) {
		return( (ptr == null) ? null : new InstanceHeader((MemoryBuffer)ptr.memory, ptr.offset) );
	}
	
	/**
	 * Casts a Pointer to a Link.
	 * @param ptr Pointer
	 * @return Link
	 */
	public static Link toDescriptor(Pointer ptr) {
		return( (ptr == null) ? null : new Link((MemoryBuffer)ptr.memory, ptr.offset) );
	}
	
	/**
	 * Casts a Pointer to a MethodHeader.
	 * @param ptr Pointer
	 * @return MethodHeader
	 */
	public static MethodHeader toSignature(Pointer ptr) {
		return( (ptr == null) ? null : new MethodHeader((MemoryBuffer)ptr.memory, ptr.offset) );
	}
	
	/**
	 * Casts a Pointer to a Void.
	 * @param ptr Pointer
	 * @return Void
	 */
	public static Void toMethodRef(Pointer ptr) {
		// Void views at a symbol's offset are made here, while charToPointer builds a Void from a
		// computed number instead.
		return( (ptr == null) ? null : new Void((MemoryBuffer)ptr.memory, ptr.offset) );
	}
	
	/**
	 * Casts a Pointer to a Record.
	 * @param ptr Pointer
	 * @return Record
	 */
	public static Record toCount(Pointer ptr) {
		return( (ptr == null) ? null : new Record((MemoryBuffer)ptr.memory, ptr.offset) );
	}
	
	/**
	 * Casts a Pointer to a Base.
	 * @param ptr Pointer
	 * @return Base
	 */
	public static Base toNode(Pointer ptr) {
		// Used only by getKernelMethodBind, whose address is returned as a Base.
		return( (ptr == null) ? null : new Base((MemoryBuffer)ptr.memory, ptr.offset) );
	}

}
