/*
 * Collects, as constants of one interface, the Symbol labels through which other code names memory
 * sections, region bounds, runtime classes, fields, methods and build settings. Each constant
 * holds whatever ValueFactory.newLabel returns for a fixed string, evaluated once when the
 * interface is initialized. Interface fields are implicitly public static final, so every user
 * reads the same Symbol objects and none can reassign them. No state changes after initialization,
 * and no call order is needed beyond touching a field, which triggers that initialization.
 */
package ist.microjvm;

import LANVETO.core.Symbol;
import LANVETO.base.core.factory.ValueFactory;

/**
 * Holds only constants, so a class may implement the interface to use these names unqualified or
 * read them as LinkerSymbols.name. Most strings start with _java_, strings starting with a dot
 * follow the form of section names such as .bss and .rodata, and a few, such as HEAP_SIZE, carry
 * neither prefix, so a search by prefix does not find them all.
 */
public interface LinkerSymbols {
  /**
   * The label string, not the field name, is what newLabel receives, so renaming a field stays
   * within Java code while editing a string changes the Symbol every user gets.
   */
  Symbol baseAddress =  ValueFactory.newLabel("_java_SOAR_BASE_ADDRESS");
  Symbol soarFileHeaderStart =  ValueFactory.newLabel("_java_soarfile_header_start");
  Symbol soarFileEnd = ValueFactory.newLabel("_java_soarfile_end");
  /**
   * The two .java.fragments labels share one prefix and differ only in their last part, memory and
   * table.
   */
  Symbol memoryFragment = ValueFactory.newLabel(".java.fragments.memory");
  Symbol fragmentTable =  ValueFactory.newLabel(".java.fragments.table");
  /**
   * Many region labels come in pairs whose strings end in _start and _end; editing one half
   * without the other leaves the pair with different stems.
   */
  Symbol soarSectionHeaderStart = ValueFactory.newLabel("_java_soarsection_header_start");
  /**
   * Three labels cover the header types: one start and two ends, headerConcreteTypesEnd and
   * headerTypesEnd, whose strings differ only by concretetypes versus types.
   */
  Symbol headerTypesStart = ValueFactory.newLabel("_java_header_types_start");
  Symbol headerConcreteTypesEnd = ValueFactory.newLabel("_java_header_concretetypes_end");
  Symbol headerTypesEnd = ValueFactory.newLabel("_java_header_types_end");
  Symbol internStringsStart = ValueFactory.newLabel("_java_internStrings_start");
  Symbol internStringsEnd = ValueFactory.newLabel("_java_internStrings_end");
  Symbol sharedArrayStart = ValueFactory.newLabel("_java_sharedarray_start");
  Symbol sharedArrayEnd = ValueFactory.newLabel("_java_sharedarray_end");
  Symbol classNamesStart = ValueFactory.newLabel("_java_class_names_start");
  Symbol classNamesEnd = ValueFactory.newLabel("_java_class_names_end");
  Symbol resourceNamesStart = ValueFactory.newLabel("_java_resource_names_start");
  Symbol resourceNamesEnd = ValueFactory.newLabel("_java_resource_names_end");
  Symbol packageNamesStart = ValueFactory.newLabel("_java_package_names_start");
  Symbol packageNamesEnd = ValueFactory.newLabel("_java_package_names_end");
  Symbol namesDataStart = ValueFactory.newLabel("_java_names_data_start");
  /**
   * Six .bss.soar labels differ only in their final suffix, BT1, BT2, BT4, BT8, REF and REFLS.
   */
  Symbol bssBt1 = ValueFactory.newLabel(".bss.soar.BT1");
  Symbol bssBt2 = ValueFactory.newLabel(".bss.soar.BT2");
  Symbol bssBt4 = ValueFactory.newLabel(".bss.soar.BT4");
  Symbol bssBt8 = ValueFactory.newLabel(".bss.soar.BT8");
  Symbol bssRef = ValueFactory.newLabel(".bss.soar.REF");
  Symbol bssRefls = ValueFactory.newLabel(".bss.soar.REFLS");
  /**
   * Static reference labels appear in three families: statics_ref here and, further down,
   * statics_ref_kernel and statics_refls_kernel, each with its own start and end.
   */
  Symbol staticsRefStart = ValueFactory.newLabel("_java_statics_ref_start");
  Symbol staticsRefEnd = ValueFactory.newLabel("_java_statics_ref_end");
  Symbol rodataBravetor = ValueFactory.newLabel(".rodata.bravetor.soar");

  /**
   * These four labels name single items rather than ranges, so none has a matching end label.
   */
  Symbol mainThreadName = ValueFactory.newLabel("_java_main_thread_name");
  Symbol sniNonImmortalExceptionMessage = ValueFactory.newLabel("_java_sni_non_immortal_exception_message");
  Symbol sniNativeResourceOwner = ValueFactory.newLabel("_java_sni_native_resource_owner");
  Symbol streamClosedExceptionMessage = ValueFactory.newLabel("_java_stream_closed_exception_message");

  // Symbol containing Java class name
  Symbol objectClass = ValueFactory.newLabel("_java_Ljava_lang_Object");
  /**
   * Class labels are _java_L followed by the fully qualified class name with each dot replaced by
   * an underscore, so java.lang.Object becomes _java_Ljava_lang_Object.
   */
  Symbol classClass = ValueFactory.newLabel("_java_Ljava_lang_Class");
  Symbol stringClass = ValueFactory.newLabel("_java_Ljava_lang_String");
  Symbol threadClass = ValueFactory.newLabel("_java_Ljava_lang_Thread");
  Symbol mainThreadClass = ValueFactory.newLabel("_java_Ljava_lang_MainThread");
  Symbol outOfMemoryErrorClass = ValueFactory.newLabel("_java_Ljava_lang_OutOfMemoryError");
  Symbol nullPointerExceptionClass = ValueFactory.newLabel("_java_Ljava_lang_NullPointerException");
  Symbol ioExceptionClass = ValueFactory.newLabel("_java_Ljava_io_IOException");
  Symbol eofExceptionClass = ValueFactory.newLabel("_java_Ljava_io_EOFException");
  Symbol indexOutOfBoundsExceptionClass = ValueFactory.newLabel("_java_Ljava_lang_IndexOutOfBoundsException");
  Symbol arrayIndexOutOfBoundsExceptionClass = ValueFactory.newLabel("_java_Ljava_lang_ArrayIndexOutOfBoundsException");
  Symbol negativeArraySizeExceptionClass = ValueFactory.newLabel("_java_Ljava_lang_NegativeArraySizeException");
  Symbol arrayStoreExceptionClass = ValueFactory.newLabel("_java_Ljava_lang_ArrayStoreException");
  Symbol illegalAccessExceptionClass = ValueFactory.newLabel("_java_Ljava_lang_IllegalAccessException");
  Symbol illegalAccessErrorClass = ValueFactory.newLabel("_java_Ljava_lang_IllegalAccessError");
  Symbol illegalArgumentExceptionClass = ValueFactory.newLabel("_java_Ljava_lang_IllegalArgumentException");
  Symbol instantiationExceptionClass = ValueFactory.newLabel("_java_Ljava_lang_InstantiationException");
  Symbol illegalMonitorStateExceptionClass = ValueFactory.newLabel("_java_Ljava_lang_IllegalMonitorStateException");
  Symbol illegalThreadStateExceptionClass = ValueFactory.newLabel("_java_Ljava_lang_IllegalThreadStateException");
  Symbol illegalStateExceptionClass = ValueFactory.newLabel("_java_Ljava_lang_IllegalStateException");
  Symbol interruptedExceptionClass = ValueFactory.newLabel("_java_Ljava_lang_InterruptedException");
  Symbol arithmeticExceptionClass = ValueFactory.newLabel("_java_Ljava_lang_ArithmeticException");
  Symbol numberFormatExceptionClass = ValueFactory.newLabel("_java_Ljava_lang_NumberFormatException");
  Symbol classCastExceptionClass = ValueFactory.newLabel("_java_Ljava_lang_ClassCastException");
  Symbol hashtableClass = ValueFactory.newLabel("_java_Ljava_util_Hashtable");

  /**
   * Field labels append _field_, the field name, an underscore and the field's type descriptor
   * under the same dot-to-underscore rule, for example PeakThreadCount with I, the descriptor for
   * int.
   */
  Symbol threadPeakCountField = ValueFactory.newLabel("_java_Ljava_lang_Thread_field_PeakThreadCount_I");
  Symbol threadTotalStartedCountField = ValueFactory.newLabel("_java_Ljava_lang_Thread_field_TotalStartedThreadCount_I");

  /**
   * An array type gains a leading A in the descriptor part, so the String[] field Args ends in
   * ALjava_lang_String.
   */
  Symbol mainThreadArgsField = ValueFactory.newLabel("_java_Ljava_lang_MainThread_field_Args_ALjava_lang_String");
  Symbol scheduleControllerSingletonField = ValueFactory.newLabel("_java_Lcom_fenreren_schedcontrol_ScheduleController_field_Singleton_Lcom_fenreren_schedcontrol_ScheduleController");

  /**
   * A single label for a per-thread monitor limit; the code here holds only its name, not its
   * value.
   */
  Symbol maxMonitorsPerThread = ValueFactory.newLabel("_java_max_nb_monitors_per_thread");

  /**
   * The features labels give a start for the whole range and a separate start and end for a
   * dynamic sub-range.
   */
  Symbol featuresStart =  ValueFactory.newLabel("_java_features_start");
  Symbol featuresDynamicStart =  ValueFactory.newLabel("_java_features_dynamic_start");
  Symbol featuresDynamicEnd =  ValueFactory.newLabel("_java_features_dynamic_end");
  Symbol runtimeKfRulesConfiguration = ValueFactory.newLabel(".rodata.bravetor.runtime.kf.rules.configuration");
  /**
   * Method labels append _method_, the method name, the argument descriptors and the return
   * descriptor, as in uncaughtException taking Ljava_lang_Throwable and returning V, the
   * descriptor for void.
   */
  Symbol kernelUncaughtExceptionMethod = ValueFactory.newLabel("_java_Lcom_fenreren_kf_KernelSupport_method_uncaughtException_Ljava_lang_Throwable_V");
  Symbol deadFeatureExceptionClass = ValueFactory.newLabel("_java_Lej_kf_DeadFeatureException");
  Symbol proxyInvocationExceptionClass = ValueFactory.newLabel("_java_Lej_kf_ProxyInvocationException");
  Symbol proxyClass = ValueFactory.newLabel("_java_Lej_kf_Proxy");
  Symbol kernelNativesThrowDeadFeatureMethod = ValueFactory.newLabel("_java_Lcom_fenreren_kf_KernelNatives_method_throwDeadFeatureException_V");
  Symbol kernelInstanceField = ValueFactory.newLabel("_java_Lej_kf_Kernel_field_INSTANCE_Lej_kf_Kernel");
  /**
   * signatureStart and signatureEnd form another start/end pair.
   */
  Symbol signatureStart = ValueFactory.newLabel("_java_signature_start");
  Symbol signatureEnd = ValueFactory.newLabel("_java_signature_end");

  /**
   * The kernel header start has no end label here, unlike the addresses table and the compatible
   * UIDs table that follow.
   */
  Symbol kernelHeaderStart =  ValueFactory.newLabel("_java_kernel_header_start");
  Symbol kernelAddressesTableStart = ValueFactory.newLabel("_java_kernel_addresses_table_start");
  Symbol kernelAddressesTableEnd = ValueFactory.newLabel("_java_kernel_addresses_table_end");

  Symbol kernelCompatibleUidsStart = ValueFactory.newLabel("_java_kernel_compatible_uids_table_start");
  Symbol kernelCompatibleUidsEnd = ValueFactory.newLabel("_java_kernel_compatible_uids_table_end");

  /**
   * featureMaxThreads is a single-value label, like maxMonitorsPerThread above.
   */
  Symbol featureMaxThreads = ValueFactory.newLabel("_java_feature_max_nb_threads");
  
  Symbol staticsRefKernelStart = ValueFactory.newLabel("_java_statics_ref_kernel_start");
  Symbol staticsRefKernelEnd = ValueFactory.newLabel("_java_statics_ref_kernel_end");
  Symbol staticsReflsKernelStart = ValueFactory.newLabel("_java_statics_refls_kernel_start");
  Symbol staticsReflsKernelEnd = ValueFactory.newLabel("_java_statics_refls_kernel_end");
  /**
   * oomeFramesStart and oomeFramesEnd bracket a range whose strings keep the lower-case oome stem.
   */
  Symbol oomeFramesStart = ValueFactory.newLabel("_java_oome_frames_start");
  Symbol oomeFramesEnd = ValueFactory.newLabel("_java_oome_frames_end");
  Symbol dumpKernelUncaughtException = ValueFactory.newLabel("_java_dump_kernel_uncaught_exception");

  /**
   * Immutable and properties data each use two labels, one ending in _Keys and one in _Values.
   */
  Symbol immutableKeys = ValueFactory.newLabel("_java_immutable_Keys");
  Symbol immutableValues = ValueFactory.newLabel("_java_immutable_Values");
  Symbol objectOutOfMemory = ValueFactory.newLabel("_java_Object_OutOfMemory");
  Symbol propertiesKeys = ValueFactory.newLabel("_java_properties_Keys");
  Symbol propertiesValues = ValueFactory.newLabel("_java_properties_Values");
  /**
   * stackGroupTable and stackGroupTableLength name a table and its length as separate labels
   * rather than as a start/end pair.
   */
  Symbol stackGroupTable = ValueFactory.newLabel("_java_stackgroup_table");
  Symbol stackGroupTableLength = ValueFactory.newLabel("_java_stackgroup_table_length");


  // Java array type symbols
  Symbol byteArrayType   = ValueFactory.newLabel("_java_AB");
  Symbol booleanArrayType = ValueFactory.newLabel("_java_AZ");
  Symbol shortArrayType   = ValueFactory.newLabel("_java_AS");
  Symbol charArrayType    = ValueFactory.newLabel("_java_AC");
  Symbol intArrayType     = ValueFactory.newLabel("_java_AI");
  Symbol longArrayType    = ValueFactory.newLabel("_java_AJ");
  Symbol floatArrayType   = ValueFactory.newLabel("_java_AF");
  Symbol doubleArrayType  = ValueFactory.newLabel("_java_AD");
  /**
   * Each extra A adds one array dimension, so _java_AAC names char[][].
   */
  Symbol charArrayArrayType = ValueFactory.newLabel("_java_AAC");
  Symbol stringArrayType    = ValueFactory.newLabel("_java_ALjava_lang_String");
  Symbol threadArrayType    = ValueFactory.newLabel("_java_ALjava_lang_Thread");
  Symbol objectArrayType    = ValueFactory.newLabel("_java_ALjava_lang_Object");

  // Symbol for list of clinit
  Symbol clinitsStart = ValueFactory.newLabel("_java_clinits_start");
  /**
   * clinitsStart and clinitsEnd bracket the list named in the comment above.
   */
  Symbol clinitsEnd = ValueFactory.newLabel("_java_clinits_end");

  // Symbol containing method address
  Symbol stringInternMethod = ValueFactory.newLabel("_java_Ljava_lang_String_intern_V");
  /**
   * The wrapper method labels follow the _method_ pattern; clinitWrapper takes I, an int, and
   * returns V.
   */
  Symbol threadRunWrapperMethod = ValueFactory.newLabel("_java_Ljava_lang_Thread_method_runWrapper_V");
  Symbol threadCallWrapperMethod = ValueFactory.newLabel("_java_Ljava_lang_Thread_method_callWrapper_V");
  Symbol threadClinitWrapperMethod = ValueFactory.newLabel("_java_Ljava_lang_Thread_method_clinitWrapper_I_V");

  Symbol debugOutputStreamClass = ValueFactory.newLabel("_java_Lcom_fenreren_vm_support_io_DebugOutputStream");
  Symbol memoryInputStreamClass = ValueFactory.newLabel("_java_Lcom_fenreren_vm_support_io_MemoryInputStream");

  // Symbol containing Java internal datas
  Symbol throwablePrintStackTraceMethod = ValueFactory.newLabel("_java_Ljava_lang_Throwable_method_printStackTrace_V");
  /**
   * A _methodoffset_ label differs from the matching _method_ label only in that infix, so
   * runWrapper and printStackTrace each have two distinct Symbols, one for the method and one for
   * its offset.
   */
  Symbol threadRunWrapperOffset = ValueFactory.newLabel("_java_Ljava_lang_Thread_methodoffset_runWrapper_V");
  Symbol throwablePrintStackTraceOffset = ValueFactory.newLabel("_java_Ljava_lang_Throwable_methodoffset_printStackTrace_V");
  Symbol classNotFoundExceptionClass = ValueFactory.newLabel("_java_Ljava_lang_ClassNotFoundException");
  Symbol internalLimitsErrorClass = ValueFactory.newLabel("_java_Lcom_fenreren_vm_support_InternalLimitsError");
  Symbol unsatisfiedLinkErrorClass = ValueFactory.newLabel("_java_Ljava_lang_UnsatisfiedLinkError");
  Symbol stackOverflowErrorClass = ValueFactory.newLabel("_java_Ljava_lang_StackOverflowError");
  Symbol weakReferenceClass = ValueFactory.newLabel("_java_Ljava_lang_ref_WeakReference");
  Symbol softReferenceClass = ValueFactory.newLabel("_java_Ljava_lang_ref_SoftReference");

  Symbol nativeExceptionClass = ValueFactory.newLabel("_java_Lej_sni_NativeException");
  /**
   * A _fieldoffset_ label names a field's offset and is separate from the label of the class that
   * owns the field.
   */
  Symbol nativeExceptionErrorCodeOffset = ValueFactory.newLabel("_java_Lej_sni_NativeException_fieldoffset_errorCode_I");
  Symbol nativeIoExceptionClass = ValueFactory.newLabel("_java_Lej_sni_NativeIOException");
  Symbol nativeIoExceptionErrorCodeOffset = ValueFactory.newLabel("_java_Lej_sni_NativeIOException_fieldoffset_errorCode_I");
  Symbol nativeResourceClass = ValueFactory.newLabel("_java_Lej_sni_NativeResource");
  Symbol nativeResourceListField = ValueFactory.newLabel("_java_Lej_sni_NativeResource_field_NativeResourceList_Lej_sni_NativeResource");
  Symbol autoCloseWeakRefClass = ValueFactory.newLabel("_java_Lej_sni_AutoCloseWeakRef");

  // Symbols of RAM area
  Symbol dynamicSoarRamStart = ValueFactory.newLabel("dynamicSoar_ram_start");
  Symbol dynamicSoarRamEnd = ValueFactory.newLabel("dynamicSoar_ram_end");
  /**
   * The heap has an overall start/end pair, an initial size label, a size label, and two numbered
   * areas, heap0 and heap1, each with its own start and end.
   */
  Symbol heapStart = ValueFactory.newLabel("_java_heap_start");
  Symbol heapEnd = ValueFactory.newLabel("_java_heap_end");
  Symbol heapInitialSize = ValueFactory.newLabel("_java_heap_initial_size");
  Symbol heapSize = ValueFactory.newLabel("_java_heap_size");
  Symbol heap0Start = ValueFactory.newLabel("_java_heap0_start");
  Symbol heap0End = ValueFactory.newLabel("_java_heap0_end");
  Symbol heap1Start = ValueFactory.newLabel("_java_heap1_start");
  Symbol heap1End = ValueFactory.newLabel("_java_heap1_end");
  /**
   * Immortals add a size label next to their start and end, while immutables have only a start and
   * an end.
   */
  Symbol immortalsStart = ValueFactory.newLabel("_java_immortals_start");
  Symbol immortalsEnd = ValueFactory.newLabel("_java_immortals_end");
  Symbol immortalsSize = ValueFactory.newLabel("_java_immortals_size");
  Symbol immutablesStart = ValueFactory.newLabel("_java_immutables_start");
  Symbol immutablesEnd = ValueFactory.newLabel("_java_immutables_end");

  /**
   * These three .bss labels follow section naming rather than the _java_ form.
   */
  Symbol gcStacks = ValueFactory.newLabel(".bss.vm.stacks.gc");
  Symbol bravetorStacks = ValueFactory.newLabel(".bss.bravetor.stacks");
  Symbol vmDumpBuffer = ValueFactory.newLabel(".bss.vm.dump.buffer");

  // Symbols of FLASH area
  Symbol immutablesBlocksFlashId = ValueFactory.newLabel("IMMUTABLES_BLOCKS_FLASH_ID");
  /**
   * The flash block labels are upper case with no prefix and give a block size and a block count
   * beside the start.
   */
  Symbol immutablesBlocksStart = ValueFactory.newLabel("IMMUTABLES_BLOCKS_START");
  Symbol immutablesBlockSize = ValueFactory.newLabel("IMMUTABLES_BLOCK_SIZE");
  Symbol immutablesBlockCount = ValueFactory.newLabel("NB_IMMUTABLES_BLOCKS");

  /**
   * HEAP_SIZE is a different string from _java_heap_size above, so heapSizeConstant and heapSize
   * are distinct Symbols.
   */
  Symbol heapSizeConstant = ValueFactory.newLabel("HEAP_SIZE");
  /**
   * The time stamp is named by two labels told apart by their _high and _low suffixes.
   */
  Symbol timeStampHigh = ValueFactory.newLabel("_timeStamp_high");
  Symbol timeStampLow = ValueFactory.newLabel("_timeStamp_low");
  Symbol aotTableIndirection = ValueFactory.newLabel("AOT_tableindirection");

  /**
   * stacksGroupsStart and stacksGroupsEnd are a pair distinct from stackGroupTable above; their
   * strings use stacksgroups where the table uses stackgroup.
   */
  Symbol stacksGroupsStart = ValueFactory.newLabel("_java_stacksgroups_start");
  Symbol stacksGroupsEnd = ValueFactory.newLabel("_java_stacksgroups_end");

  /**
   * This label uses a _jvm_ prefix rather than _java_.
   */
  Symbol sharedMemorySize = ValueFactory.newLabel("_jvm_sharedMemory_size");

  // VM Watchdog parameters
  Symbol vmWatchdogEnabled = ValueFactory.newLabel("_java_vmwatchdog_enabled");
  Symbol vmWatchdogCount = ValueFactory.newLabel("_java_vmwatchdog_nb_watchdogs");
  Symbol vmWatchdogContextStackSize = ValueFactory.newLabel("_java_vmwatchdog_context_stack_size");

  // VM Trace parameters
  Symbol vmTraceAutoStart = ValueFactory.newLabel("_java_vmtrace_autoStart");
  Symbol vmTraceEnabled = ValueFactory.newLabel("_java_vmtrace_enabled");

  /** Whether Kernel RAM control is enabled. */ 
  Symbol kfRamControlEnabled = ValueFactory.newLabel("_java_kf_ram_control_enabled");

  /** Class and method names whose execution is traced for debugging. */
  Symbol debugTraceExecClass = ValueFactory.newLabel("_java_debug_traceexec_class");
  /**
   * debugTraceExecMethod pairs with debugTraceExecClass; the doc comment above covers both.
   */
  Symbol debugTraceExecMethod = ValueFactory.newLabel("_java_debug_traceexec_method");
}
