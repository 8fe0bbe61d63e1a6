/*
 * Exposes the runtime image's well-known globals by reading fixed slots through Memory, one
 * accessor per slot, with no fields of its own. Most accessors return the word stored at a slot
 * with Memory.readInt. Range slots are split into halves with readLow and readHigh. Section
 * boundaries and stubs come from Memory.addressOf, which yields where a symbol sits rather than
 * what it holds. Pointer-valued slots are wrapped in ref, struct or buffer objects built fresh on
 * each call, and since nothing is cached, every call reflects memory at that moment and the
 * accessors may be called in any order.
 */
package ist.microjvm.layout;

import LANVETO.image.memory.Memory;
import LANVETO.image.memory.Reference;
import LANVETO.image.memory.SymbolTable;
import LANVETO.image.model.AddressReference;

import com.fenreren.core.runtime.structs.RuntimeStruct;

import ist.microjvm.ImageLayout;
import ist.microjvm.refs.ArrayRef;
import ist.microjvm.refs.ObjectRef;
import ist.microjvm.refs.StringRef;

/**
 * Unqualified slot constants such as SOFT_REFERENCES are inherited through AbstractLayout or
 * ImageLayout; the ImageLayout-qualified ones further down read the interface constant directly.
 */
public class MemoryLayout extends AbstractLayout implements ImageLayout {


	/**
	 * Has nothing to clear: the class keeps no state and every accessor re-reads memory, so
	 * calling reset before or after other accessors changes no result.
	 */
	public void reset(){
	}

	
	public int softReferences(){
 		// Returns the raw word in the slot with no range check; any validation of counts, pointers
 		// or flags read this way is up to the caller.
 		return Memory.readInt( SOFT_REFERENCES );	
	}

	public int stringCount(){
 		return Memory.readInt( STRING_COUNT );	
	}

	public int heapEnd(){
 		return Memory.readInt( HEAP_END );	
	}

	public ObjectRef outOfMemoryError(){
		// The word read here is taken as an object address and handed to a new ObjectRef; a second
		// call builds a separate wrapper over whatever the slot holds by then.
		return new ObjectRef(Memory.readInt( OUT_OF_MEMORY_ERROR ));	
	}

	public ist.microjvm.structs.MethodStruct staticInitializer(){
		return new ist.microjvm.structs.MethodStruct(Memory.readInt( STATIC_INITIALIZER ));	
	}

	public ObjectRef systemOut(){
		return new ObjectRef(Memory.readInt( SYSTEM_OUT ));	
	}

	public ObjectRef stackOverflowError(){
		return new ObjectRef(Memory.readInt( STACK_OVERFLOW_ERROR ));	
	}

	public ObjectRef systemErr(){
		return new ObjectRef(Memory.readInt( SYSTEM_ERR ));	
	}

	public ObjectRef systemIn(){
		return new ObjectRef(Memory.readInt( SYSTEM_IN ));	
	}

	public Reference pendingException(){
		// Unlike the system stream accessors, the exception slots come back as a plain
		// AddressReference rather than an ObjectRef, giving callers an untyped reference to the
		// stored address; currentFeature and kernelInstance near the end do the same.
		return new AddressReference(Memory.readInt( PENDING_EXCEPTION ));	
	}

	public Reference currentException(){
		return new AddressReference(Memory.readInt( CURRENT_EXCEPTION ));	
	}

	public ArrayRef kernelTypes(){
		return new ArrayRef(Memory.readInt( KERNEL_TYPES ));	
	}

	public ArrayRef allThreads(){
		return new ArrayRef(Memory.readInt( ALL_THREADS ));	
	}

	public com.fenreren.core.kernel.KernelMethod getKernelMethodBinding(){
		// Rather than using a layout constant, the slot address is resolved on every call by
		// looking the given symbol name up in SymbolTable, and the word found there becomes the
		// KernelMethod.
		return new com.fenreren.core.kernel.KernelMethod(Memory.readInt( SymbolTable.lookup("_java_Lej_kf_Kernel_method_bind_Ljava_lang_Object_Ljava_lang_Class_Lej_kf_Feature_Ljava_lang_Object" ) ));	
	}

	public ist.microjvm.structs.MethodStruct mainMethod(){
		return new ist.microjvm.structs.MethodStruct(Memory.readInt( MAIN_METHOD ));	
	}

	public ist.microjvm.structs.MethodStruct runMethod(){
		return new ist.microjvm.structs.MethodStruct(Memory.readInt( RUN_METHOD ));	
	}

	public ist.microjvm.structs.TypeStruct getTypeRef(){
		// Both this and getMethodDescriptor wrap their slot value in TypeStruct, though they read
		// different slots.
		return new ist.microjvm.structs.TypeStruct(Memory.readInt(ImageLayout.TYPE_REF));	
	}

	public ist.microjvm.structs.TypeStruct getMethodDescriptor(){
		return new ist.microjvm.structs.TypeStruct(Memory.readInt(ImageLayout.METHOD_DESCRIPTOR));	
	}

	public ist.microjvm.buffers.BufferRef getBufferRef(){
		return new ist.microjvm.buffers.BufferRef(Memory.readInt(ImageLayout.BUFFER_REF));	
	}

	public int allocationPointer(){
		// The allocation pointer and allocationLimit are read as separate words by separate calls,
		// so if memory changes between the two calls the pair may not match.
		return Memory.readInt(ALLOCATION_POINTER);
	} 

	public int currentContext(){
		return Memory.readInt(CURRENT_CONTEXT);
	} 

	public int methodCount(){
		return Memory.readInt(METHOD_COUNT);
	} 

	public int staticsSpaceHigh(){
		// A range slot holds two halves: staticsSpaceHigh takes the high part with readHigh and
		// staticsSpaceLow the low part with readLow, both from the same STATICS_SPACE slot; the
		// method, string, class, immortal and heap ranges below follow the same split.
		return Memory.readHigh(STATICS_SPACE);
	} 

	public int staticsSpaceLow(){
		return Memory.readLow(STATICS_SPACE);
	} 

	public int kernelEnd(){
		return Memory.readInt(KERNEL_END);
	} 

	public int featureTable(){
		return Memory.readInt(FEATURE_TABLE);
	} 
	
	public int hashCodeSeed(){
		return Memory.readInt(HASH_CODE_SEED);
	}

	public int kernelMode(){
		return Memory.readInt(ImageLayout.KERNEL_MODE);
	}

	public int gcMarkStack(){
		return Memory.readInt(GC_MARK_STACK);
	}

	public int methodSpaceLow(){
		return Memory.readLow(METHOD_SPACE);
	}

	public int methodSpaceHigh(){
		return Memory.readHigh(METHOD_SPACE);
	}



	public int nativeStackStart(){
		return Memory.readInt(NATIVE_STACK_START);
	}

	public int methodTable(){
		return Memory.readInt(METHOD_TABLE);
	}

	public int totalMemory(){
		return Memory.readInt(TOTAL_MEMORY);
	}


	public int heapStart(){
		return Memory.readInt(HEAP_START);
	}

	public int dataStart(){
		// addressOf gives the location of the DATA_START symbol itself rather than the word stored
		// there, which is why the section bounds for data, code, rodata and bss use it instead of
		// readInt.
		return Memory.addressOf(DATA_START);
	}

	public int systemPropertiesCount(){
		return Memory.readInt(SYSTEM_PROPERTIES_COUNT);
	}

	public int watchdog(){
		return Memory.readInt(WATCHDOG);
	}

	public int exitCode(){
		return Memory.readInt(EXIT_CODE);
	}

	public ArrayRef classObjects(){
		return new ArrayRef(Memory.readInt(CLASS_OBJECTS));
	}

	public int sleepingThreads(){
		return Memory.readInt(SLEEPING_THREADS);
	}

	public int freeMemory(){
		return Memory.readInt(FREE_MEMORY);
	}

	public int sharedInterfaceCount(){
		return Memory.readInt(SHARED_INTERFACE_COUNT);
	}

	public int mainThread(){
		return Memory.readInt(MAIN_THREAD);
	}

	public int nativeTable(){
		return Memory.readInt(NATIVE_TABLE);
	}

	public int sharedInterfaces(){
		return Memory.readInt(SHARED_INTERFACES);
	}

	public int typeTable(){
		return Memory.readInt(TYPE_TABLE);
	}

	public int profilerIndex(){
		return Memory.readInt(PROFILER_INDEX);
	}

	public int nativeCount(){
		return Memory.readInt(NATIVE_COUNT);
	}

	public int returnStub(){
		// The stub address is taken as two below the RETURN_STUB symbol's location; for example,
		// if the symbol sits at 0x1000 the method returns 0xFFE. invokeStub applies the same
		// offset of 2.
		return Memory.addressOf(RETURN_STUB) - 2;
	}

	public int kernelStart(){
		return Memory.readInt(KERNEL_START);
	}

	public int codeStart(){
		return Memory.addressOf(CODE_START);
	}

	public int dataEnd(){
		return Memory.addressOf(DATA_END);
	}

	public int nativeStackSize(){
		return Memory.readInt(NATIVE_STACK_SIZE);
	}

	public int entryPoint(){
		// Unlike the stubs, the entry point is one below its symbol's address: a symbol at 0x2000
		// gives 0x1FFF.
		return Memory.addressOf(ENTRY_POINT) - 1;
	}

	public int invokeStub(){
		return Memory.addressOf(INVOKE_STUB) - 2;
	}
	
	public int rodataStart(){
		return Memory.addressOf(ImageLayout.RODATA_START);
	}

	public int randomSeed(){
		return Memory.readInt(RANDOM_SEED);
	}

	public int profilerBuffer(){
		return Memory.readInt(PROFILER_BUFFER);
	}

	public int rodataEnd(){
		return Memory.addressOf(ImageLayout.RODATA_END);
	}

	public int eventQueueSize(){
		return Memory.readInt(EVENT_QUEUE_SIZE);
	}

	public int currentThread(){
		return Memory.readInt(CURRENT_THREAD);
	}

	public int immortalRangeHigh(){
		return Memory.readHigh(IMMORTAL_RANGE);
	}

	public int stringSpaceHigh(){
		return Memory.readHigh(STRING_SPACE);
	}

	public int gcCount(){
		return Memory.readInt(GC_COUNT);
	}

	public int constantPool(){
		return Memory.readInt(CONSTANT_POOL);
	}

	public int traceIndex(){
		return Memory.readInt(TRACE_INDEX);
	}

	public int contextTable(){
		return Memory.readInt(CONTEXT_TABLE);
	}

	public int bootTime(){
		return Memory.readInt(BOOT_TIME);
	}

	public int classTable(){
		return Memory.readInt(CLASS_TABLE);
	}

	public int stringTable(){
		return Memory.readInt(STRING_TABLE);
	}

	public int codeEnd(){
		return Memory.addressOf(CODE_END);
	}

	public int staticFieldsEnd(){
		return Memory.readInt(STATIC_FIELDS_END);
	}

	public int traceBufferSize(){
		return Memory.readInt(TRACE_BUFFER_SIZE);
	}

	public int monitorCount(){
		return Memory.readInt(MONITOR_COUNT);
	}

	public int internedStrings(){
		return Memory.readInt(INTERNED_STRINGS);
	}

	public int immortalRangeLow(){
		return Memory.readLow(IMMORTAL_RANGE);
	}

	public int featureCount(){
		return Memory.readInt(FEATURE_COUNT);
	}

	public int timerQueue(){
		return Memory.readInt(TIMER_QUEUE);
	}

	public int immortalHeapEnd(){
		return Memory.readInt(IMMORTAL_HEAP_END);
	}

	public int exceptionTable(){
		return Memory.readInt(EXCEPTION_TABLE);
	}

	public int vmState(){
		return Memory.readInt(VM_STATE);
	}

	public int stackBlocksEnd(){
		return Memory.readInt(STACK_BLOCKS_END);
	}

	public int traceBuffer(){
		return Memory.readInt(TRACE_BUFFER);
	}

	public int breakpointTable(){
		return Memory.readInt(BREAKPOINT_TABLE);
	}

	public ArrayRef installedFeatures(){
		// installedFeatures, like classObjects, resources and mainArguments, hands the stored
		// address to a new ArrayRef rather than returning the int.
		return new ArrayRef(Memory.readInt(INSTALLED_FEATURES));
	}

	public int stringSpaceLow(){
		return Memory.readLow(STRING_SPACE);
	}

	public int classSpaceHigh(){
		return Memory.readHigh(CLASS_SPACE);
	}

	public int exceptionHandler(){
		return Memory.readInt(EXCEPTION_HANDLER);
	}

	public int idleThread(){
		return Memory.readInt(IDLE_THREAD);
	}

	public int monitorTable(){
		return Memory.readInt(MONITOR_TABLE);
	}

	public int classSpaceLow(){
		return Memory.readLow(CLASS_SPACE);
	}

	public int vmFlags(){
		return Memory.readInt(VM_FLAGS);
	}

	public ArrayRef resources(){
		return new ArrayRef(Memory.readInt(RESOURCES));
	}

	public int threadCount(){
		return Memory.readInt(THREAD_COUNT);
	}

	public int getFieldCount(){
		return Memory.readInt(FIELD_COUNT);
	}

	public int gcMarkStackEnd(){
		return Memory.readInt(GC_MARK_STACK_END);
	}

	public ist.microjvm.structs.FieldStruct stringValueField(){
		// The FieldStruct is built over the address stored in STRING_VALUE_FIELD; threadField
		// below does the same for its own slot.
		return new ist.microjvm.structs.FieldStruct(Memory.readInt(STRING_VALUE_FIELD));
	}

	public int heapRangeLow(){
		return Memory.readLow(HEAP_RANGE);
	}

	public int nativeStackEnd(){
		return Memory.readInt(NATIVE_STACK_END);
	}

	public int classCount(){
		return Memory.readInt(CLASS_COUNT);
	}

	public int debugFlags(){
		return Memory.readInt(DEBUG_FLAGS);
	}

	public int allocationLimit(){
		return Memory.readInt(ALLOCATION_LIMIT);
	}

	public int immortalHeapStart(){
		return Memory.readInt(IMMORTAL_HEAP_START);
	}

	public ArrayRef typeNames(){
		return new ArrayRef(Memory.readInt(ImageLayout.TYPE_NAMES));
	}

	public int schedulerState(){
		return Memory.readInt(SCHEDULER_STATE);
	}

	public int watchdogTimeout(){
		return Memory.readInt(WATCHDOG_TIMEOUT);
	}

	public int stackBlocksStart(){
		return Memory.readInt(STACK_BLOCKS_START);
	}

	public int threadTable(){
		return Memory.readInt(THREAD_TABLE);
	}

	public int fieldTable(){
		return Memory.readInt(FIELD_TABLE);
	}

	public int staticFieldsStart(){
		return Memory.readInt(STATIC_FIELDS_START);
	}

	public ist.microjvm.structs.TypeStruct objectType(){
		return new ist.microjvm.structs.TypeStruct(Memory.readInt(OBJECT_TYPE));
	}

	public ArrayRef mainArguments(){
		return new ArrayRef(Memory.readInt(MAIN_ARGUMENTS));
	}

	public int finalizerQueue(){
		return Memory.readInt(FINALIZER_QUEUE);
	}

	public int referenceQueue(){
		return Memory.readInt(REFERENCE_QUEUE);
	}

	public int weakReferences(){
		return Memory.readInt(WEAK_REFERENCES);
	}

	public ist.microjvm.structs.FieldStruct threadField(){
		return new ist.microjvm.structs.FieldStruct(Memory.readInt(THREAD_FIELD));
	}

	public int systemProperties(){
		return Memory.readInt(SYSTEM_PROPERTIES);
	}

	public int interruptTable(){
		return Memory.readInt(INTERRUPT_TABLE);
	}

	public StringRef versionString(){
		// The version slot is read as a string address and wrapped in StringRef.
		return new StringRef(Memory.readInt(VERSION_STRING));
	}

	public int systemTime(){
		return Memory.readInt(SYSTEM_TIME);
	}

	public int bytecodeTable(){
		return Memory.readInt(BYTECODE_TABLE);
	}

	public int opcodeHandlers(){
		return Memory.readInt(OPCODE_HANDLERS);
	}

	public ArrayRef immutables(){
		return new ArrayRef(Memory.readInt(IMMUTABLES));
	}

	public int eventQueue(){
		return Memory.readInt(EVENT_QUEUE);
	}

	public int eventCount(){
		return Memory.readInt(EVENT_COUNT);
	}

	public int pumpThread(){
		return Memory.readInt(PUMP_THREAD);
	}

	public int heapRangeHigh(){
		return Memory.readHigh(HEAP_RANGE);
	}

	// scales a word count to a byte offset
	public int toByteOffset(int i){
		// Nonzero input is shifted left by two, which multiplies it by four: 3 becomes 12 and 256
		// becomes 1024. Zero takes the first branch and stays 0, which the shift would also give.
		// The shift keeps only 32 bits, so inputs from 0x20000000 upward wrap: 0x20000000 gives
		// 0x80000000, a negative int, and 0x40000000 gives 0.
		return i == 0 ? i : (i << 2) + 0;
	}

	public int toNativeAddress(int i){
		// Returns its argument unchanged, as do toNativeIndex and toNativeSize, so for this layout
		// native addresses, indices and sizes are the same numbers as the layout's own.
		return i;
	}

	public int toNativeIndex(int i){
		return i;
	}

	public int toNativeSize(int i){
		return i;
	}

	public int bssStart(){
		return Memory.addressOf(BSS_START);
	}

	public ArrayRef stackTraceBuffer(){
		return new ArrayRef(Memory.readInt(ImageLayout.STACK_TRACE_BUFFER));
	}

	public ArrayRef nativeNames(){
		return new ArrayRef(Memory.readInt(ImageLayout.NATIVE_NAMES));
	}

	public ist.microjvm.buffers.BufferRef inputBuffer(){
		return new ist.microjvm.buffers.BufferRef(Memory.readInt(ImageLayout.INPUT_BUFFER));
	}

	public Reference kernelInstance(){
		return new AddressReference(Memory.readInt(ImageLayout.KERNEL_INSTANCE));
	}

	public Reference currentFeature(){
		return new AddressReference(Memory.readInt(ImageLayout.CURRENT_FEATURE));
	}

	public int quotaTable(){
		return Memory.readInt(ImageLayout.QUOTA_TABLE);
	}

	public int quotaCount(){
		return Memory.readInt(ImageLayout.QUOTA_COUNT);
	}

	public int linkTable(){
		return Memory.readInt(ImageLayout.LINK_TABLE);
	}

	public RuntimeStruct runtimeInfo(){
		// The runtime info slot's word is wrapped in RuntimeStruct from the core runtime package,
		// the only struct type here taken from outside ist.microjvm.structs.
		return new RuntimeStruct(Memory.readInt(ImageLayout.RUNTIME_INFO));
	}

}
