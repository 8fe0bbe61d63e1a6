/*
 * Lists native method names as slash-separated class and method strings without descriptors, in
 * two tables built by static methods. Class initialization runs the static field initializers in
 * order, so nativePoolNames is set first and nativeNameTables then calls both builders once and
 * keeps the resulting arrays. Each builder sizes its array with a hard-coded length that must
 * equal its number of assignments.
 */
package ist.microjvm;

public class NativeNames {
	/**
	 * 34 names fill the 34-slot array exactly; one more assignment without raising length throws
	 * ArrayIndexOutOfBoundsException, and a larger length without a matching name leaves null at
	 * the end.
	 */
	static public String[] jvmNativeNames() {
		int length = 34;
		String[] result = new String[length];

		int index = 0;
		result[index++] = "java/lang/Object/getClass";
		result[index++] = "java/lang/Thread/currentThread";
		result[index++] = "java/lang/Thread/activeCount";
		result[index++] = "java/lang/Thread/execClinit";
		result[index++] = "java/lang/Class/isAssignableFrom";
		result[index++] = "java/lang/Class/isInstance";
		result[index++] = "java/lang/String/equals";
		result[index++] = "java/lang/Runtime/freeMemory";
		result[index++] = "java/lang/Runtime/gc";
		result[index++] = "java/lang/Runtime/totalMemory";
		result[index++] = "java/lang/Double/longBitsToDouble";
		result[index++] = "java/lang/Float/intBitsToFloat";
		result[index++] = "java/lang/Double/doubleToLongBits";
		result[index++] = "java/lang/Float/floatToIntBits";
		result[index++] = "java/lang/System/getNumberOfInternedStrings";
		result[index++] = "java/lang/System/nextInternedString";
		result[index++] = "java/lang/System/getStackTrace";
		result[index++] = "com/is2t/vm/support/lang/Systools/byteArrayToCharArray";
		result[index++] = "com/is2t/vm/support/lang/Systools/charArrayToByteArray";
		result[index++] = "java/lang/Math/ceil";
		result[index++] = "java/lang/Math/cos";
		result[index++] = "java/lang/Math/floor";
		result[index++] = "java/lang/Math/sin";
		result[index++] = "java/lang/Math/sqrt";
		result[index++] = "java/lang/Math/tan";
		result[index++] = "java/util/Hashtable/getIndexOfKey0";
		result[index++] = "ej/reflect/ThreadInfo/getAllAliveThreads";
		result[index++] = "ej/reflect/ThreadInfo/getLockOwner";
		result[index++] = "ej/reflect/ThreadInfo/getOwnedLocksNumber";
		result[index++] = "ej/reflect/ThreadInfo/fillOwnedLocks";
		result[index++] = "ej/reflect/ThreadInfo/getFNIStackGroupsNumber";
		result[index++] = "ej/reflect/ThreadInfo/getFNIStackGroupMaxUsage";
		result[index++] = "ej/reflect/ThreadInfo/getFNIStackGroupInstanceSize";
		result[index++] = "ej/reflect/ThreadInfo/getFNIStackGroupName";
		
		return result;
	}
	
	/**
	 * 23 names in four blocks, 10 for SoarFragment, 4 for FragmentsManager, 4 for
	 * RamFragmentsFileSystem and 5 for FragmentDependency, fill the 23-slot array; SoarFragment
	 * and FragmentDependency both list getTimeStampLow and getTimeStampHigh, told apart only by
	 * their class part.
	 */
	static public String[] soarNativeNames() {
		int length = 23;
		String[] result = new String[length];

		int index = 0;
		result[index++] = "com/is2t/soar/fragment/SoarFragment/getNbDependencies";
		result[index++] = "com/is2t/soar/fragment/SoarFragment/getClinitAddr";
		result[index++] = "com/is2t/soar/fragment/SoarFragment/getAddedClass";
		result[index++] = "com/is2t/soar/fragment/SoarFragment/allocateRuntimeMemoryNative";
		result[index++] = "com/is2t/soar/fragment/SoarFragment/deleteRuntimeMemoryNative";
		result[index++] = "com/is2t/soar/fragment/SoarFragment/getDependencyFragmentAddr";
		result[index++] = "com/is2t/soar/fragment/SoarFragment/getNameNative";
		result[index++] = "com/is2t/soar/fragment/SoarFragment/getTimeStampLow";
		result[index++] = "com/is2t/soar/fragment/SoarFragment/getTimeStampHigh";
		result[index++] = "com/is2t/soar/fragment/SoarFragment/writeDataNative";

		result[index++] = "com/is2t/soar/fragment/FragmentsManager/isCorrectFragment";
		result[index++] = "com/is2t/soar/fragment/FragmentsManager/getSoarFragmentRuntimeID";
		result[index++] = "com/is2t/soar/fragment/FragmentsManager/initRuntimeMemories";
		result[index++] = "com/is2t/soar/fragment/FragmentsManager/getInitialFragmentAddress";

		result[index++] = "com/is2t/soar/fragment/RamFragmentsFileSystem/getDescriptorTableStart";
		result[index++] = "com/is2t/soar/fragment/RamFragmentsFileSystem/getDescriptorTableEnd";
		result[index++] = "com/is2t/soar/fragment/RamFragmentsFileSystem/getFragmentMemoryStart";
		result[index++] = "com/is2t/soar/fragment/RamFragmentsFileSystem/getFragmentMemoryEnd";

		result[index++] = "com/is2t/soar/fragment/FragmentDependency/getNextAddr";
		result[index++] = "com/is2t/soar/fragment/FragmentDependency/getFragmentAddr";
		result[index++] = "com/is2t/soar/fragment/FragmentDependency/getTimeStampLow";
		result[index++] = "com/is2t/soar/fragment/FragmentDependency/getTimeStampHigh";
		result[index++] = "com/is2t/soar/fragment/FragmentDependency/getName";
		
		return result;
	}
	


	/**
	 * Its two entries appear in the same order as the jvm and soar rows of nativeNameTables, the
	 * first naming ist_microjvm_NativesPool___ and the second the soar multipass bootloader pool.
	 */
	static public String[] nativePoolNames = { 
		"ist_microjvm_NativesPool___",
		"ist_microjvm_soar_multipass_BootloaderNativesPool___" 
	};

	/**
	 * Initialized after nativePoolNames, so both arrays exist once NativeNames is initialized;
	 * each builder runs once here, and the trailing comma adds no third row.
	 */
	static public String[][] nativeNameTables = {
			jvmNativeNames(),
			soarNativeNames(),
	};
}
