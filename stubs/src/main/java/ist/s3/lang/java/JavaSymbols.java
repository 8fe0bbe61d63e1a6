// Stand-in for the simulator's predefined symbols of the KF classes and native method names (class names as the repo's own code names them).
package ist.s3.lang.java;

import ist.s3.symbols.SymbolsTable;

/**
 * Each constant is the symbol that SymbolsTable.INSTANCE.intern returns for its string, fixed when
 * this class initializes; class names are in slash-separated internal form.
 */
public class JavaSymbols {

	public static final int ComIs2tKfKernelNatives = SymbolsTable.INSTANCE.intern("com/fenreren/kf/KernelNatives");
	public static final int ComIs2tKfDynamicLoaderNatives = SymbolsTable.INSTANCE.intern("com/fenreren/kf/DynamicLoaderNatives");
	public static final int ComIs2tKfModuleData = SymbolsTable.INSTANCE.intern("com/fenreren/kf/ModuleData");
	public static final int ComIs2tKfPrincipalData = SymbolsTable.INSTANCE.intern("com/fenreren/kf/PrincipalData");
	public static final int EjKfProxy = SymbolsTable.INSTANCE.intern("ej/kf/Proxy");
	public static final int ComIs2tS3IoResourceInputStream = SymbolsTable.INSTANCE.intern("com/fenreren/s3/io/ResourceInputStream");

	public static final int initialize = SymbolsTable.INSTANCE.intern("initialize");
	public static final int getData = SymbolsTable.INSTANCE.intern("getData");
	public static final int getEntryPointClass = SymbolsTable.INSTANCE.intern("getEntryPointClass");
	public static final int setOwner = SymbolsTable.INSTANCE.intern("setOwner");
	public static final int getOwner = SymbolsTable.INSTANCE.intern("getOwner");
	public static final int getContextOwner = SymbolsTable.INSTANCE.intern("getContextOwner");
	public static final int enter = SymbolsTable.INSTANCE.intern("enter");
	public static final int exit = SymbolsTable.INSTANCE.intern("exit");
	public static final int execClinitWrapper = SymbolsTable.INSTANCE.intern("execClinitWrapper");
	public static final int linkToNative = SymbolsTable.INSTANCE.intern("linkToNative");
	public static final int loadFeatureByIndex = SymbolsTable.INSTANCE.intern("loadFeatureByIndex");
	public static final int canLoadDynamicFeature = SymbolsTable.INSTANCE.intern("canLoadDynamicFeature");
	public static final int checkKernelSignature = SymbolsTable.INSTANCE.intern("checkKernelSignature");
	public static final int kill = SymbolsTable.INSTANCE.intern("kill");
	public static final int getNextStoppedFeatureToUpdate = SymbolsTable.INSTANCE.intern("getNextStoppedFeatureToUpdate");
	public static final int clone = SymbolsTable.INSTANCE.intern("clone");
	public static final int areEquivalentSharedInterfaces = SymbolsTable.INSTANCE.intern("areEquivalentSharedInterfaces");
	public static final int isSharedInterface = SymbolsTable.INSTANCE.intern("isSharedInterface");
	public static final int isAPI = SymbolsTable.INSTANCE.intern("isAPI");
	public static final int getImplementedSharedInterface = SymbolsTable.INSTANCE.intern("getImplementedSharedInterface");
	public static final int getTargetSharedInterface = SymbolsTable.INSTANCE.intern("getTargetSharedInterface");
	public static final int newAnonymousProxy = SymbolsTable.INSTANCE.intern("newAnonymousProxy");
	public static final int setStarted = SymbolsTable.INSTANCE.intern("setStarted");
	public static final int getState = SymbolsTable.INSTANCE.intern("getState");
	public static final int getCriticality = SymbolsTable.INSTANCE.intern("getCriticality");
	public static final int setCriticality = SymbolsTable.INSTANCE.intern("setCriticality");
	public static final int getAllocatedMemory = SymbolsTable.INSTANCE.intern("getAllocatedMemory");
	public static final int getResourceAsStream = SymbolsTable.INSTANCE.intern("getResourceAsStream");
	public static final int setMemoryLimit = SymbolsTable.INSTANCE.intern("setMemoryLimit");
	public static final int getMemoryLimit = SymbolsTable.INSTANCE.intern("getMemoryLimit");
	public static final int setReservedMemory = SymbolsTable.INSTANCE.intern("setReservedMemory");
	public static final int getReservedMemory = SymbolsTable.INSTANCE.intern("getReservedMemory");
	public static final int openDynamicFeatureTransfer = SymbolsTable.INSTANCE.intern("openDynamicFeatureTransfer");
	public static final int closeDynamicFeatureTransfer = SymbolsTable.INSTANCE.intern("closeDynamicFeatureTransfer");
	public static final int transferDynamicFeature = SymbolsTable.INSTANCE.intern("transferDynamicFeature");
	public static final int unloadDynamicFeature = SymbolsTable.INSTANCE.intern("unloadDynamicFeature");
	public static final int loadStaticFeatureByName = SymbolsTable.INSTANCE.intern("loadStaticFeatureByName");
	public static final int getMaxNbInstalledFeatures = SymbolsTable.INSTANCE.intern("getMaxNbInstalledFeatures");
	public static final int getInstalledFeatureDescriptor = SymbolsTable.INSTANCE.intern("getInstalledFeatureDescriptor");
}
