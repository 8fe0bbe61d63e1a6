/*
 * Declares the labels that identify VM build options, each made by ValueFactory.newLabel from a
 * string and held as an implicit public static final field of the interface. The label text, not
 * the Java field name, is what each Symbol carries, so the quoted string is the thing to search
 * for when tracing an option. The Symbol fields are not compile-time constants, so the first read
 * of any of them initializes the interface and creates every label in declaration order. The three
 * boolean fields are constants and are inlined into readers instead. Implementing the interface
 * brings all of them into scope unqualified.
 */
package ist.microjvm;

import LANVETO.core.Symbol;
import LANVETO.base.core.factory.ValueFactory;

/**
 * Symbols naming the VM build settings.
 */
public interface BuildOptions {

	/**
	 * Most field names are camel-case forms of their label text, but the two can differ:
	 * codeInRamMode carries CODEINRAM_MODE, and the EVAL_ fields below keep a word their Java
	 * names drop.
	 */
	Symbol vmTypeLarge = ValueFactory.newLabel("VM_TYPE_LARGE");

	Symbol soarNoCompaction = ValueFactory.newLabel("SOAR_NO_COMPACTION");

	Symbol soarBaseAddress = ValueFactory.newLabel("SOAR_BASE_ADDRESS");

	Symbol runtimeSoarRelocation = ValueFactory.newLabel("RUNTIME_SOAR_RELOCATION");

	/**
	 * The TRACE_ labels from here down to TRACE_CLASS_INITIALIZATION form one run;
	 * TRACE_ALLOCATED_MEMORY and TRACE_SUPPORT are declared further down, apart from it.
	 */
	Symbol traceLoading = ValueFactory.newLabel("TRACE_LOADING");

	Symbol traceExec = ValueFactory.newLabel("TRACE_EXEC");

	Symbol traceExecBytecode = ValueFactory.newLabel("TRACE_EXEC_BYTECODE");

	Symbol traceExecInvoke = ValueFactory.newLabel("TRACE_EXEC_INVOKE");

	Symbol traceInvoke = ValueFactory.newLabel("TRACE_INVOKE");

	Symbol traceCast = ValueFactory.newLabel("TRACE_CAST");

	Symbol traceStack = ValueFactory.newLabel("TRACE_STACK");

	Symbol traceException = ValueFactory.newLabel("TRACE_EXCEPTION");

	Symbol traceSchedule = ValueFactory.newLabel("TRACE_SCHEDULE");

	Symbol traceAllocation = ValueFactory.newLabel("TRACE_ALLOCATION");

	Symbol traceAllocationDebug = ValueFactory.newLabel("TRACE_ALLOCATION_DEBUG");

	Symbol traceClassInitialization = ValueFactory.newLabel("TRACE_CLASS_INITIALIZATION");

	Symbol bookKeeper = ValueFactory.newLabel("BOOK_KEEPER");

	Symbol checkSanity = ValueFactory.newLabel("CHECK_SANITY");

	/**
	 * Every EVAL_ label keeps the word VERSION though the Java name leaves it out, for example
	 * evalLimitInv carries EVAL_VERSION_LIMIT_INV and evalHeap0Size carries
	 * EVAL_VERSION_HEAP0_SIZE.
	 */
	Symbol evalLimitInv = ValueFactory.newLabel("EVAL_VERSION_LIMIT_INV");

	Symbol evalLimitGc = ValueFactory.newLabel("EVAL_VERSION_LIMIT_GC");

	Symbol evalLimitTime = ValueFactory.newLabel("EVAL_VERSION_LIMIT_TIME");

	Symbol evalLimitMemory = ValueFactory.newLabel("EVAL_VERSION_LIMIT_MEMORY");

	Symbol evalMaxInv = ValueFactory.newLabel("EVAL_VERSION_MAX_INV");

	Symbol evalMaxGc = ValueFactory.newLabel("EVAL_VERSION_MAX_GC");

	Symbol evalTimeout = ValueFactory.newLabel("EVAL_VERSION_TIMEOUT");

	Symbol evalTimeoutCounter = ValueFactory.newLabel("EVAL_VERSION_TIMEOUT_COUNTER");

	Symbol evalHeapSize = ValueFactory.newLabel("EVAL_VERSION_HEAP_SIZE");

	Symbol evalHeap0Size = ValueFactory.newLabel("EVAL_VERSION_HEAP0_SIZE");

	Symbol evalHeap1Size = ValueFactory.newLabel("EVAL_VERSION_HEAP1_SIZE");

	Symbol evalImmortalsSize = ValueFactory.newLabel("EVAL_VERSION_IMMORTALS_SIZE");

	Symbol evalJavaStackSize = ValueFactory.newLabel("EVAL_VERSION_JAVA_STACK_SIZE");

	Symbol evalStacksSize = ValueFactory.newLabel("EVAL_VERSION_STACKS_SIZE");

	Symbol vmId = ValueFactory.newLabel("VM_ID");

	Symbol nbMaxSymbols = ValueFactory.newLabel("NB_MAX_SYMBOLS");

	Symbol nbMaxMethods = ValueFactory.newLabel("NB_MAX_METHODS");

	Symbol gcLedTime = ValueFactory.newLabel("GC_LED_TIME");

	Symbol gcNotIncremental = ValueFactory.newLabel("GC_NOT_INCREMENTAL");

	Symbol perpetualGc = ValueFactory.newLabel("PERPETUAL_GC");

	Symbol flashMode = ValueFactory.newLabel("FLASH_MODE");

	Symbol codeInRamMode = ValueFactory.newLabel("CODEINRAM_MODE");

	Symbol ubootMode = ValueFactory.newLabel("UBOOT_MODE");

	Symbol singleThreadMode = ValueFactory.newLabel("SINGLE_THREAD_MODE");

	Symbol disableSleepMode = ValueFactory.newLabel("DISABLE_SLEEP_MODE");

	/**
	 * flagOne, flagTwo and flagThree are boolean compile-time constants, unlike the Symbol fields
	 * around them; javac copies their value true into each class that reads them, so changing one
	 * takes effect only in classes that are recompiled.
	 */
	boolean flagOne = true;

	boolean flagTwo = true;

	boolean flagThree = true;
	/**
	 * MINIMAL_NATIVE_STACK_SIZE starts a run of size and address labels that ends at
	 * SOAR_ADJ_SIZE; like every Symbol here the field holds only the label, never a number.
	 */
	Symbol minimalNativeStackSize = ValueFactory.newLabel("MINIMAL_NATIVE_STACK_SIZE");

	Symbol sramStart = ValueFactory.newLabel("SRAM_START");

	Symbol ramAddress = ValueFactory.newLabel("RAM_ADDRESS");

	Symbol imageSize = ValueFactory.newLabel("IMAGE_SIZE");

	Symbol vmAdjSize = ValueFactory.newLabel("VM_ADJ_SIZE");

	Symbol soarAdjSize = ValueFactory.newLabel("SOAR_ADJ_SIZE");

	/**
	 * BIG_ENDIAN, declared further down, is a label separate from these two LONG_ACCESS_ ones and
	 * from FLOAT_ENDIANNESS_DIFFERENT_FROM_INTEGER_ENDIANNESS; none of them is derived from
	 * another here.
	 */
	Symbol longAccessAligned = ValueFactory.newLabel("LONG_ACCESS_ALIGNED");

	Symbol longAccessLittleEndian = ValueFactory.newLabel("LONG_ACCESS_LITTLE_ENDIAN");

	/**
	 * Unlike every other label here, its text is an English sentence with spaces and parentheses
	 * rather than an upper-case option name, so editing it changes the message itself.
	 */
	Symbol compileGuardMessage = ValueFactory.newLabel("This class should not be compiled (check your src path)");

	Symbol javaThreadStackMonitoring = ValueFactory.newLabel("JAVA_THREAD_STACK_MONITORING");

	Symbol nbJavaHeaps = ValueFactory.newLabel("NB_JAVA_HEAPS");

	Symbol defaultHeapLevel = ValueFactory.newLabel("DEFAULT_HEAP_LEVEL");

	Symbol noJavaImmortalsHeap = ValueFactory.newLabel("NO_JAVA_IMMORTALS_HEAP");

	Symbol traceAllocatedMemory = ValueFactory.newLabel("TRACE_ALLOCATED_MEMORY");

	Symbol sizeAllocatedMemory = ValueFactory.newLabel("SIZE_ALLOCATED_MEMORY");

	Symbol soarCompilation = ValueFactory.newLabel("SOAR_COMPILATION");

	Symbol dynamicAllocation = ValueFactory.newLabel("DYNAMIC_ALLOCATION");

	Symbol stackGroupAllocationPolicy = ValueFactory.newLabel("STACK_GROUP_ALLOCATION_POLICY");

	Symbol soarDataInterfaceType = ValueFactory.newLabel("SOAR_DATA_INTERFACE_TYPE");

	Symbol threadPolicy = ValueFactory.newLabel("THREAD_POLICY");

	/**
	 * The Java name shortens the label: the symbol carries the full string
	 * OPBRANCH_OFFSET_COMPUTED_FROM_OPCODE_START.
	 */
	Symbol opbranchOffsetFromOpcodeStart = ValueFactory.newLabel("OPBRANCH_OFFSET_COMPUTED_FROM_OPCODE_START");

	/**
	 * The FLOAT_ARITHMETIC_ labels down to FLOAT_ARITHMETIC_CHECK_DOUBLE_NEG_ZERO_SUB_NEG_ZERO
	 * give one label per case, split by operation and, for the NaN checks, by double or float with
	 * six of each; this first one carries only FLOAT_ARITHMETIC_CHECK_NAN with no operation
	 * suffix.
	 */
	Symbol floatCheckNan = ValueFactory.newLabel("FLOAT_ARITHMETIC_CHECK_NAN");

	Symbol floatCheckNanDoubleAdd = ValueFactory.newLabel("FLOAT_ARITHMETIC_CHECK_NAN_DOUBLE_ADD");

	Symbol floatCheckNanDoubleSub = ValueFactory.newLabel("FLOAT_ARITHMETIC_CHECK_NAN_DOUBLE_SUB");

	Symbol floatCheckNanDoubleDivide = ValueFactory.newLabel("FLOAT_ARITHMETIC_CHECK_NAN_DOUBLE_DIVIDE");

	Symbol floatCheckNanDoubleMultiply = ValueFactory.newLabel("FLOAT_ARITHMETIC_CHECK_NAN_DOUBLE_MULTIPLY");

	Symbol floatCheckNanDoubleRemainder = ValueFactory.newLabel("FLOAT_ARITHMETIC_CHECK_NAN_DOUBLE_REMAINDER");

	Symbol floatCheckNanDoubleCast = ValueFactory.newLabel("FLOAT_ARITHMETIC_CHECK_NAN_DOUBLE_CAST");

	Symbol floatCheckNanFloatAdd = ValueFactory.newLabel("FLOAT_ARITHMETIC_CHECK_NAN_FLOAT_ADD");

	Symbol floatCheckNanFloatSub = ValueFactory.newLabel("FLOAT_ARITHMETIC_CHECK_NAN_FLOAT_SUB");

	Symbol floatCheckNanFloatDivide = ValueFactory.newLabel("FLOAT_ARITHMETIC_CHECK_NAN_FLOAT_DIVIDE");

	Symbol floatCheckNanFloatMultiply = ValueFactory.newLabel("FLOAT_ARITHMETIC_CHECK_NAN_FLOAT_MULTIPLY");

	Symbol floatCheckNanFloatRemainder = ValueFactory.newLabel("FLOAT_ARITHMETIC_CHECK_NAN_FLOAT_REMAINDER");

	Symbol floatCheckNanFloatCast = ValueFactory.newLabel("FLOAT_ARITHMETIC_CHECK_NAN_FLOAT_CAST");

	Symbol floatCheckZeroCast = ValueFactory.newLabel("FLOAT_ARITHMETIC_CHECK_ZERO_CAST");

	Symbol floatConvertNanResults = ValueFactory.newLabel("FLOAT_ARITHMETIC_CONVERT_NAN_RESULTS");

	Symbol floatCheckZeroRemainder = ValueFactory.newLabel("FLOAT_ARITHMETIC_CHECK_ZERO_REMAINDER");

	Symbol floatCheckInfiniteRemainder = ValueFactory.newLabel("FLOAT_ARITHMETIC_CHECK_INFINITE_REMAINDER");

	Symbol floatCheckInfiniteCast = ValueFactory.newLabel("FLOAT_ARITHMETIC_CHECK_INFINITE_CAST");

	Symbol floatCheckMinRemainder = ValueFactory.newLabel("FLOAT_ARITHMETIC_CHECK_MIN_REMAINDER");

	Symbol floatCheckZeroDivide = ValueFactory.newLabel("FLOAT_ARITHMETIC_CHECK_ZERO_DIVIDE");

	Symbol floatCheckInfiniteDoubleMultiply = ValueFactory.newLabel("FLOAT_ARITHMETIC_CHECK_INFINITE_DOUBLE_MULTIPLY");

	Symbol floatCheckZeroDoubleMultiply = ValueFactory.newLabel("FLOAT_ARITHMETIC_CHECK_ZERO_DOUBLE_MULTIPLY");

	Symbol floatCheckZeroDoubleAddition = ValueFactory.newLabel("FLOAT_ARITHMETIC_CHECK_ZERO_DOUBLE_ADDITION");

	Symbol floatCheckInfinityDoubleAddition = ValueFactory.newLabel("FLOAT_ARITHMETIC_CHECK_INFINITY_DOUBLE_ADDITION");

	Symbol floatCheckDoubleNegZeroSubNegZero = ValueFactory.newLabel("FLOAT_ARITHMETIC_CHECK_DOUBLE_NEG_ZERO_SUB_NEG_ZERO");

	Symbol floatEndiannessDifferentFromIntegerEndianness = ValueFactory.newLabel("FLOAT_ENDIANNESS_DIFFERENT_FROM_INTEGER_ENDIANNESS");

	Symbol floatUseFpuConventionCall = ValueFactory.newLabel("FLOAT_USE_FPU_CONVENTION_CALL");

	/**
	 * The field name drops INSTRUCTION from its label, which reads
	 * FORCE_8_BYTES_FPU_ARG_COPY_INSTRUCTION_BLOCK_SIZE.
	 */
	Symbol force8BytesFpuArgCopyBlockSize = ValueFactory.newLabel("FORCE_8_BYTES_FPU_ARG_COPY_INSTRUCTION_BLOCK_SIZE");

	Symbol intCheckDiv = ValueFactory.newLabel("INT_ARITHMETIC_CHECK_DIV");

	Symbol soarAotCompilation = ValueFactory.newLabel("SOAR_AOT_COMPILATION");

	/**
	 * SNI_SUPPORT, SNI_WITH_EXTERN_THREADS_SUPPORT and the later SNI_ARGTYPE_JAVA_8_TO_32_BITS are
	 * three separate labels; none is built from another.
	 */
	Symbol sniSupport = ValueFactory.newLabel("SNI_SUPPORT");

	Symbol sniWithExternThreadsSupport = ValueFactory.newLabel("SNI_WITH_EXTERN_THREADS_SUPPORT");

	Symbol mowanaSecurityChecking = ValueFactory.newLabel("MOWANA_SECURITY_CHECKING");

	Symbol bigEndian = ValueFactory.newLabel("BIG_ENDIAN");

	Symbol asmVmOptimSpeed = ValueFactory.newLabel("ASM_VM_OPTIM_SPEED");

	Symbol sniArgtypeJava8To32Bits = ValueFactory.newLabel("SNI_ARGTYPE_JAVA_8_TO_32_BITS");

	Symbol traceSupport = ValueFactory.newLabel("TRACE_SUPPORT");

	Symbol monitorAllocation = ValueFactory.newLabel("MONITOR_ALLOCATION");

	Symbol schedControlEnabled = ValueFactory.newLabel("SCHED_CONTROL_ENABLED");

	Symbol noJavaSystemProperties = ValueFactory.newLabel("NO_JAVA_SYSTEM_PROPERTIES");
}
