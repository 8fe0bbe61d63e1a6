/*
 * Resolves Kernel and DynamicLoader native methods to negative indices and runs them against the
 * interpreter's operand stack. addr turns a MethodInfo into an index by matching the interned name
 * symbol of its declaring type, then of the method; invokeNative later switches on that index to
 * call one static handler. Each handler pops its arguments last-first, reads or writes simulated
 * heap words through Memories and NativeInterface, and pushes any result. Many handlers first test
 * S3.INSTANCE.isKfEnabled and then return a fixed value or throw. Handlers that allocate while
 * holding an object pin it and re-read its address through the pin handle after each allocation.
 */
package ist.s3.kf;

import iceTea.lang.Memories;
import iceTea.lang.support.IceteaRuntimeSupport;
import iceTea.lang.support.IceteaStringSupport;

import icetea.os.Monitor;

import ist.s3.S3;
import ist.s3.S3Messages;
import ist.s3.allocator.ObjectSP;
import ist.s3.lang.java.JavaNativesPool;
import ist.s3.lang.java.JavaNativesPoolConstants;
import ist.s3.lang.java.JavaSymbols;
import ist.s3.load.FieldInfo;
import ist.s3.load.Interface;
import ist.s3.load.Loader;
import ist.s3.load.MethodInfo;
import ist.s3.load.Type;
import ist.s3.microjvm.MemorySimulation;
import ist.s3.proc.Interpretor;
import ist.s3.proc.NativeInterface;

/**
 * Keeps no state of its own; every handler is static and reaches shared runtime state through
 * S3.INSTANCE, Kernel.getInstance() and the interpreter passed in.
 */
public class KfNativesPool extends JavaNativesPool implements JavaNativesPoolConstants{
    
    public KfNativesPool() {
    }

    /**
     * Symbols are compared with ==, so they must be the same interned ints as in JavaSymbols. Only
     * the method name is matched, not the descriptor, so overloads of one name share an index.
     * Each returned value must equal a case label in invokeNative; the numbers need not be
     * contiguous.
     */
    @Override
    public int addr(MethodInfo m) {
        
        int name = m.name;
        
        int typeName = m.type.name();

        if (typeName == JavaSymbols.ComIs2tKfKernelNatives)
        {
	    if (name == JavaSymbols.initialize) {
		return -336;
	    }
	    if (name == JavaSymbols.getData) {
		return -337;
	    }
	    if (name == JavaSymbols.getEntryPointClass) {
		return -341;
	    }
	    if (name == JavaSymbols.setOwner) {
		return -342;
	    }
	    if (name == JavaSymbols.getOwner) {
		return -343;
	    }
	    if (name == JavaSymbols.getContextOwner) {
		return -344;
	    }
	    if (name == JavaSymbols.enter) {
		return -345;
	    }
	    if (name == JavaSymbols.exit) {
		return -346;
	    }
	    if (name == JavaSymbols.execClinitWrapper) {
		return -347;
	    }
	    if (name == JavaSymbols.linkToNative) {
		return -348;
	    }
	    if (name == JavaSymbols.loadFeatureByIndex) {
		return -349;
	    }
	    if (name == JavaSymbols.canLoadDynamicFeature) {
		return -350;
	    }
	    if (name == JavaSymbols.checkKernelSignature) {
		return -351;
	    }
	    if (name == JavaSymbols.kill) {
		return -352;
	    }
	    if (name == JavaSymbols.getNextStoppedFeatureToUpdate) {
		return -354;
	    }
	    if (name == JavaSymbols.clone) {
		return -355;
	    }
	    if (name == JavaSymbols.areEquivalentSharedInterfaces) {
		return -356;
	    }
	    if (name == JavaSymbols.isSharedInterface) {
		return -357;
	    }
	    if (name == JavaSymbols.isAPI) {
		return -358;
	    }
	    if (name == JavaSymbols.getImplementedSharedInterface) {
		return -359;
	    }
	    if (name == JavaSymbols.getTargetSharedInterface) {
		return -360;
	    }
	    if (name == JavaSymbols.newAnonymousProxy) {
		return -361;
	    }
	    if (name == JavaSymbols.setStarted) {
		return -395;
	    }
	    if (name == JavaSymbols.getState) {
		return -396;
	    }
	    if (name == JavaSymbols.getCriticality) {
		return -397;
	    }
	    if (name == JavaSymbols.setCriticality) {
		return -398;
	    }
	    if (name == JavaSymbols.getAllocatedMemory) {
		return -441;
	    }
	    if (name == JavaSymbols.getResourceAsStream) {
		return -442;
	    }
	    if (name == JavaSymbols.setMemoryLimit) {
		return -443;
	    }
	    if (name == JavaSymbols.getMemoryLimit) {
		return -444;
	    }
	    if (name == JavaSymbols.setReservedMemory) {
		return -445;
	    }
	    if (name == JavaSymbols.getReservedMemory) {
		return -446;
	    }
        }

        // loadStaticFeatureByName and getInstalledFeatureDescriptor are bound on this type, which
        // matches the prefixes of their handler names in invokeNative.
        if (typeName == JavaSymbols.ComIs2tKfDynamicLoaderNatives)
        {
	    if (name == JavaSymbols.openDynamicFeatureTransfer) {
		return -429;
	    }
	    if (name == JavaSymbols.closeDynamicFeatureTransfer) {
		return -430;
	    }
	    if (name == JavaSymbols.transferDynamicFeature) {
		return -431;
	    }
	    if (name == JavaSymbols.unloadDynamicFeature) {
		return -432;
	    }
	    if (name == JavaSymbols.loadStaticFeatureByName) {
		return -449;
	    }
	    if (name == JavaSymbols.getMaxNbInstalledFeatures) {
		return -450;
	    }
	    if (name == JavaSymbols.getInstalledFeatureDescriptor) {
		return -161;
	    }
        }
        
        // Reached both when the type matches but no name does and when the type is neither of the
        // two.
        return unknown(m);
    }

    /**
     * The handler consumes its own arguments from the interpreter stack, so the dispatcher touches
     * the stack only in the default case. An index with no case raises
     * java/lang/UnsatisfiedLinkError inside the interpreter rather than a host exception.
     */
    @Override
    public void invokeNative(int index, Interpretor interpretor) {
        
	switch (index)
	{
            case -336: 
                ComIs2tKfKernelNatives_initialize(interpretor);
                break;
                
	    case -337: 
                ComIs2tKfKernelNatives_getData(interpretor);
                break;
                
	    case -341: 
                ComIs2tKfKernelNatives_getEntryPointClass(interpretor);
                break;
                
	    case -342: 
                ComIs2tKfKernelNatives_setOwner(interpretor);
                break;
                
	    case -343: 
                ComIs2tKfKernelNatives_getOwner(interpretor);
                break;
                    
	    case -344: 
                ComIs2tKfKernelNatives_getContextOwner(interpretor);
                break;
                    
	    case -345: 
                ComIs2tKfKernelNatives_enter(interpretor);
                break;
                    
	    case -346: 
                ComIs2tKfKernelNatives_exit(interpretor);
                break;
                    
	    case -347: 
                ComIs2tKfKernelNatives_execClinitWrapper(interpretor);
                break;
                    
	    case -348: 
                ComIs2tKfKernelNatives_linkToNative(interpretor);
                break;
                    
	    case -349: 
                ComIs2tKfKernelNatives_loadFeatureByIndex(interpretor);
                break;
                    
	    case -449: 
                ComIs2tKfDynamicLoaderNatives_loadStaticFeatureByName(interpretor);
                break;
                    
	    case -350: 
                ComIs2tKfKernelNatives_canLoadDynamicFeature(interpretor);
                break;
                    
	    case -351: 
                ComIs2tKfKernelNatives_checkKernelSignature(interpretor);
                break;
                    
	    case -352: 
                ComIs2tKfKernelNatives_kill(interpretor);
                break;
                    
	    case -354: 
                ComIs2tKfKernelNatives_getNextStoppedFeatureToUpdate(interpretor);
                break;
                    
	    case -355: 
                ComIs2tKfKernelNatives_clone(interpretor);
                break;
                    
	    case -356: 
                ComIs2tKfKernelNatives_areEquivalentSharedInterfaces(interpretor);
                break;
                    
	    case -357: 
                ComIs2tKfKernelNatives_isSharedInterface(interpretor);
                break;
                    
	    case -358: 
                ComIs2tKfKernelNatives_isAPI(interpretor);
                break;
                    
	    case -359: 
                ComIs2tKfKernelNatives_getImplementedSharedInterface(interpretor);
                break;
                    
	    case -360: 
                ComIs2tKfKernelNatives_getTargetSharedInterface(interpretor);
                break;
                    
	    case -429: 
                ComIs2tKfDynamicLoaderNatives_openDynamicFeatureTransfer(interpretor);
                break;
                    
	    case -430: 
                ComIs2tKfDynamicLoaderNatives_closeDynamicFeatureTransfer(interpretor);
                break;
                    
	    case -431: 
                ComIs2tKfDynamicLoaderNatives_transferDynamicFeature(interpretor);
                break;
                    
	    case -432: 
                ComIs2tKfDynamicLoaderNatives_unloadDynamicFeature(interpretor);
                break;
                    
	    case -361: 
                ComIs2tKfKernelNatives_newAnonymousProxy(interpretor);
                break;
                    
	    case -395: 
                ComIs2tKfKernelNatives_setStarted(interpretor);
                break;
                    
	    case -396: 
                ComIs2tKfKernelNatives_getState(interpretor);
                break;
                    
	    case -397: 
                ComIs2tKfKernelNatives_getCriticality(interpretor);
                break;
                    
	    case -398: 
                ComIs2tKfKernelNatives_setCriticality(interpretor);
                break;
                    
	    case -441: 
                ComIs2tKfKernelNatives_getAllocatedMemory(interpretor);
                break;
                    
	    case -442: 
                ComIs2tKfKernelNatives_getResourceAsStream(interpretor);
                break;
                    
	    case -443: 
                ComIs2tKfKernelNatives_setMemoryLimit(interpretor);
                break;
                    
	    case -444: 
                ComIs2tKfKernelNatives_getMemoryLimit(interpretor);
                break;
                    
	    case -445: 
                ComIs2tKfKernelNatives_setReservedMemory(interpretor);
                break;
                    
	    case -446: 
                ComIs2tKfKernelNatives_getReservedMemory(interpretor);
                break;
                    
	    case -450: 
                ComIs2tKfDynamicLoaderNatives_getMaxNbInstalledFeatures(interpretor);
                break;
                    
	    case -161: 
                ComIs2tKfDynamicLoaderNatives_getInstalledFeatureDescriptor(interpretor);
                break;
                
	    default:

		interpretor.throwNew(interpretor.getLoader(), IceteaStringSupport.internString("java/lang/UnsatisfiedLinkError"), 0);
		break;
	}        
    }

    // Native methods

    public static void ComIs2tKfKernelNatives_initialize(Interpretor interpretor) {
	// Pushes 1 without reading the stack.
	interpretor.push(1);
    }

    /**
     * Builds a ModuleData object for the module at index featureSectionDescriptor. Name and
     * version become char arrays, uid becomes a byte array, and owner comes from getPrincipalData.
     * ModuleData is pinned first, and before each field write its address is re-read through the
     * pin, so no write uses an address taken before an allocation.
     */
    public static void ComIs2tKfKernelNatives_getData(Interpretor interpretor) {

        // The long argument is narrowed to int before the module lookup, so only its low 32 bits
        // are used.
        final int featureSectionDescriptor = (int) interpretor.popLong();

        int moduleData = NativeInterface.newObject(JavaSymbols.ComIs2tKfModuleData, interpretor.getLoader());
        
        int moduleDataHandle = NativeInterface.pin(moduleData);

        Module module = S3.INSTANCE.getModuleByIndex(featureSectionDescriptor);

        // name 

        int name = NativeInterface.newCharArray__List_s3_load_Loader_2_3C(interpretor.getLoader(), module.getName());
        
        moduleData = NativeInterface.pinnedObject(moduleDataHandle);
        // intMemory is indexed by words, and + binds tighter than >>; for example, object address
        // 1000 plus offset 72 gives byte 1072, which is index 268.
        Memories.intMemory[moduleData + 72 >> 2] = name;
        
        // version

        int version = NativeInterface.newCharArray__List_s3_load_Loader_2_3C(interpretor.getLoader(), module.getVersion());
        
        moduleData = NativeInterface.pinnedObject(moduleDataHandle);
        Memories.intMemory[moduleData + 76 >> 2] = version;

        // uid

        int uid = NativeInterface.newByteArray(interpretor.getLoader(), module.uid);

        moduleData = NativeInterface.pinnedObject(moduleDataHandle);
        Memories.intMemory[moduleData + 84 >> 2] = uid;

        // owner

        int owner = getPrincipalData(interpretor, interpretor.getLoader(), module);
        
        moduleData = NativeInterface.pinnedObject(moduleDataHandle);
        // Memories.setInt takes the byte address directly, so this form needs no >> 2.
        Memories.setInt(moduleData + 80, owner);

        // The pin is released only after the last allocation, so the address pushed next is the
        // one read after the owner object was built.
        NativeInterface.releasePin(moduleDataHandle);

        interpretor.pushObject(moduleData);
    }    
    
    /**
     * Copies the six ints at FakePrincipal.build(module).data into new char arrays, reading the
     * word at fields + 4*i (i = 3 reads fields + 12). Each char array is stored into a six-slot
     * array whose class id is charArrayClass.id, and that array is then placed at offset 72 of a
     * new PrincipalData object. The outer array stays pinned across every allocation and is
     * re-read after each one.
     */
    private static int getPrincipalData(Interpretor interpretor, Loader loader, Module module) {
        
        int fields = FakePrincipal.build(module).data;
        
        Type charArrayClass = loader.lookForArrayClass(-5);
        int arrayPtr = NativeInterface.newArray(loader, charArrayClass.id, 6, 0);

        int arrayPtrHandle = NativeInterface.pin(arrayPtr);

        for (int i = 0; i < 6; i++) {

            int charArrayPtr = NativeInterface.newCharArray__List_s3_load_Loader_2_3C(loader, Memories.getInt(fields + (i << 2)));
            
            arrayPtr = NativeInterface.pinnedObject(arrayPtrHandle);
            NativeInterface.putIntValueIntoArrayAtIndex(arrayPtr, i, charArrayClass.id, charArrayPtr);
        }

        // principalData itself is not pinned because no allocation follows its creation in this
        // method.
        int principalData = NativeInterface.newObject(JavaSymbols.ComIs2tKfPrincipalData, loader);

        arrayPtr = NativeInterface.pinnedObject(arrayPtrHandle);
        Memories.intMemory[principalData + 72 >> 2] = arrayPtr; 
        
        NativeInterface.releasePin(arrayPtrHandle);
        
        return principalData;
    }
    
//============================================
// FEATURES
//============================================

    public static void ComIs2tKfDynamicLoaderNatives_getMaxNbInstalledFeatures(Interpretor interpretor) {

	// Pushes 0 when KF is off; otherwise pushes the length of the VM's features array, which is
	// also 0 when that array is empty.
	if (!S3.INSTANCE.isKfEnabled) {
	    interpretor.push(0);
	    return;
	}
	interpretor.push(interpretor.getLoader().vm.features.length);
    }

    /**
     * Pops an int index. When KF is on, it pushes the same value widened to long, so 3 becomes 3L;
     * when KF is off, it pushes -1L.
     */
    public static void ComIs2tKfDynamicLoaderNatives_getInstalledFeatureDescriptor(Interpretor interpretor) {

	final int featureNumber = interpretor.pop();

	if (!S3.INSTANCE.isKfEnabled) {
	    interpretor.push(-1L);
	    return;
	}

	interpretor.push((long) featureNumber);
    }

    /**
     * Finds the feature's entry point class through the feature's own loader, runs its initializer
     * if needed, and pushes the reified class object. Pushes 0 when javaFeature maps to no
     * Feature, or when the class is missing, after printing a message. Throws RuntimeException
     * when KF is off.
     */
    public static void ComIs2tKfKernelNatives_getEntryPointClass(Interpretor interpretor)
    {
        // The argument is popped before the enabled check, so the stack is consumed on every path.
        final int javaFeature = interpretor.popObject();

        if (!S3.INSTANCE.isKfEnabled) {
	    interpretor.throwNew(S3.INSTANCE.kernelLoader, IceteaStringSupport.internString("java/lang/RuntimeException"), 0);
	    return;
	}

        Feature feature = S3.INSTANCE.getFeatureFromJavaFeature(javaFeature);
        
        if (feature != null) {
            
            Type type = NativeInterface.findClass(feature.loader, feature.entryPointName);
            
            if (type == null) 
	    {
		// The feature entry point class was not found.
		S3Messages.errFree(IceteaStringSupport.internString("Cannot find feature entry point class "));
		// The class name is printed through the symbol table after the fixed prefix, and the
		// method then pushes 0 instead of throwing.
		S3Messages.errlnFree(interpretor.symbols().toString(feature.entryPointName));
		interpretor.push(0);
		return;
	    }
            
            if (type.needsInitialization()) {
                interpretor.classInitialize(type);
            }
            interpretor.push(type.reifiedJavaType());
        }
        else
        {
            interpretor.push(0);
        }
    }

    /**
     * Reassigns obj's owner. A feature argument of 0 means the Kernel; otherwise the Feature
     * mapped from javaFeature is used, and an unmapped one raises IllegalStateException. With KF
     * off, only 0 is accepted, and the call then changes nothing.
     */
    public static void ComIs2tKfKernelNatives_setOwner(Interpretor interpretor) {

        final int javaFeature = interpretor.popObject();
	final int obj = interpretor.popObject();

        if (!S3.INSTANCE.isKfEnabled) {

	    if (javaFeature != 0) {
		// throw because the given feature does not correspond to the kernel one.

		interpretor.throwNew(S3.INSTANCE.kernelLoader, IceteaStringSupport.internString("java/lang/RuntimeException"), 0);
	    }

	    return;
	}

	Module owner;

	if (javaFeature != 0) {
	    owner = S3.INSTANCE.getFeatureFromJavaFeature(javaFeature);

	    if (owner == null) {
		// throw Invalid owner

		interpretor.throwNew(interpretor.getLoader(), IceteaStringSupport.internString("java/lang/IllegalStateException"), 0);

		return;
	    }

	} else {
	    owner = Kernel.getInstance();
	}

	ObjectSP.setOwner(obj, owner);

    }

    /**
     * Pushes the Java-side module object of whichever Module, Kernel or Feature, owns the popped
     * object.
     */
    public static void ComIs2tKfKernelNatives_getOwner(Interpretor interpretor)
    {
        final int object = interpretor.pop();

	Module owner = ObjectSP.getOwner(object);
	interpretor.pushObject(owner.getJavaModule());
    }

    /**
     * Gives the same kind of result as getOwner, but the owner comes from the interpreter's
     * current context rather than from an argument.
     */
    public static void ComIs2tKfKernelNatives_getContextOwner(Interpretor interpretor)
    {
	Module owner = interpretor.getCurrentContextOwner();
	interpretor.pushObject(owner.getJavaModule());
    }

    /**
     * Does nothing when KF is off; kernelExit in the exit handler is the matching call.
     */
    public static void ComIs2tKfKernelNatives_enter(Interpretor interpretor)
    {
        if (!S3.INSTANCE.isKfEnabled) {
	    return;
	}
        
        interpretor.kernelEnter();
    }

    public static void ComIs2tKfKernelNatives_exit(Interpretor interpretor)
    {
        if (!S3.INSTANCE.isKfEnabled) {
	    return;
	}

        interpretor.kernelExit();
    }

    /**
     * Always discards the class argument. With KF off it throws RuntimeException; with KF on it
     * returns with nothing pushed.
     */
    public static void ComIs2tKfKernelNatives_execClinitWrapper(Interpretor interpretor)
    {
        interpretor.popObject(); // class

        if (!S3.INSTANCE.isKfEnabled) {
	    interpretor.throwNew(S3.INSTANCE.kernelLoader, IceteaStringSupport.internString("java/lang/RuntimeException"), 0);
	    return;
	}
    }

    /**
     * The long is popped first, so it is the last argument. It is written at offset 80 of the Java
     * feature object before the Feature lookup, so the write happens even when no Feature matches.
     * A matching Feature records the Java object and gets 4 written at offset 92.
     */
    public static void ComIs2tKfKernelNatives_linkToNative(Interpretor interpretor)
    {
	final long featureSectionDescriptor = interpretor.popLong();
	final int javaFeature = interpretor.popObject();

        if (!S3.INSTANCE.isKfEnabled) {
	    interpretor.throwNew(S3.INSTANCE.kernelLoader, IceteaStringSupport.internString("java/lang/RuntimeException"), 0);
	    return;
	}

	Memories.setLong(javaFeature + 80, featureSectionDescriptor);

	Feature feature = S3.INSTANCE.getFeatureFromJavaFeature(javaFeature);
	
	if (feature != null) {
	    feature.setJavaFeature(javaFeature);
	    Memories.intMemory[javaFeature + 92 >> 2] = 4;
	}
    }
    
    /**
     * Discards an int and then a long argument, and pushes 0L when KF is off or -1L when it is on.
     */
    public static void ComIs2tKfKernelNatives_loadFeatureByIndex(Interpretor interpretor)
    {
	interpretor.pop();
	interpretor.popLong();

        if (!S3.INSTANCE.isKfEnabled) {
	    interpretor.push(0L);
	    return;
	}

	interpretor.push(-1L);
    }

    /**
     * Copies nameLength chars from the Java array into a native buffer and looks the name up. The
     * buffer is freed before anything is pushed, so it never outlives the call. A miss (-1) pushes
     * -2L and a hit pushes -1L; the index found is not pushed.
     */
    public static void ComIs2tKfDynamicLoaderNatives_loadStaticFeatureByName(Interpretor interpretor)
    {    
	final int nameLength = interpretor.pop();
	final int nameRef = interpretor.pop();

        int name = NativeInterface.getCharArray(nameRef, nameLength);
	final int featureIndex = interpretor.getFeatureIndexByName(name);
	IceteaRuntimeSupport.free(name);

	if (featureIndex == -1) {
	    interpretor.push(-2L);
	} else {
	    interpretor.push(-1L);
	}
    }

    /**
     * Pushes 1 only when KF is on.
     */
    public static void ComIs2tKfKernelNatives_canLoadDynamicFeature(Interpretor interpretor)
    {
        if (!S3.INSTANCE.isKfEnabled) {
	    interpretor.push(0);
	    return;
	}

	interpretor.push(1);
    }

    /**
     * Pushes the transfer id returned by fs3Manager.openTransfer, or 0 when KF is off.
     */
    public static void ComIs2tKfDynamicLoaderNatives_openDynamicFeatureTransfer(Interpretor interpretor)
    {
	if (!S3.INSTANCE.isKfEnabled) {
	    interpretor.push(0);
	    return;
	}

	interpretor.push(S3.INSTANCE.fs3Manager.openTransfer());
    }

    /**
     * transferId is popped before the enabled check so the stack is balanced on both paths. Pushes
     * fs3Manager's close result, or 0.
     */
    public static void ComIs2tKfDynamicLoaderNatives_closeDynamicFeatureTransfer(Interpretor interpretor)
    {
	final int transferId = interpretor.pop();

	if (!S3.INSTANCE.isKfEnabled) {
	    interpretor.push(0);
	    return;
	}

	interpretor.push(S3.INSTANCE.fs3Manager.closeTransfer(transferId));
    }
    
    /**
     * The three int arguments are popped last-first: byte count, then buffer reference, then
     * transfer id. nbOfBytes bytes from offset 0 of the Java array are copied into a native
     * buffer, handed to fs3Manager, and then freed. Nothing is pushed, and no KF check is made.
     */
    public static void ComIs2tKfDynamicLoaderNatives_transferDynamicFeature(Interpretor interpretor)
    {
	final int nbOfBytes = interpretor.pop();
	final int bufferRef = interpretor.pop();
	final int transferId = interpretor.pop();

	final int buffer = NativeInterface.javaStringToByteArray(bufferRef, 0, nbOfBytes, -8);

	S3.INSTANCE.fs3Manager.transfer(transferId, buffer, nbOfBytes);

	IceteaRuntimeSupport.free(buffer);
    }

    /**
     * Whatever getFeatureFromJavaFeature returns, including null for an unmapped object, goes to
     * S3.unloadDynamicFeature, and its boolean is pushed as 1 or 0.
     */
    public static void ComIs2tKfDynamicLoaderNatives_unloadDynamicFeature(Interpretor interpretor)
    {
        final int javaFeature = interpretor.popObject();

	final Feature feature = S3.INSTANCE.getFeatureFromJavaFeature(javaFeature);
	boolean removed = S3.INSTANCE.unloadDynamicFeature(feature);

	interpretor.push(removed ? 1 : 0);
    }

    public static void ComIs2tKfKernelNatives_checkKernelSignature(Interpretor interpretor) {
        // The int argument is discarded unread.
        interpretor.pop();
          
	boolean isDynamicSignature = true; // the signature is always accepted
	interpretor.push(isDynamicSignature ? 1 : 0);
    }

    /**
     * While holding featuresMonitor, sets the Feature's state to 3, writes 1 at offsets 88 and 92
     * and 0 at offsets 100, 104 and 108 of the Java object, resets the statics, and notifies all
     * waiters. Holding the monitor keeps these writes ordered with getNextStoppedFeatureToUpdate,
     * which reads offset 92 under the same monitor. Nothing is done when KF is off or no Feature
     * matches.
     */
    public static void ComIs2tKfKernelNatives_kill(Interpretor interpretor) {

        final int javaFeature = interpretor.popObject();

        if (!S3.INSTANCE.isKfEnabled) {
	    return;
	}

	Feature feature = S3.INSTANCE.getFeatureFromJavaFeature(javaFeature);

	if (feature != null) {

	    Monitor monitor = S3.INSTANCE.featuresMonitor;
	    monitor.enter();
	    try {
		feature.setState(3);

		// Reset the fields of the Java feature object
		Memories.intMemory[javaFeature + 88 >> 2] = 1;

		Memories.intMemory[javaFeature + 92 >> 2] = 1;

		Memories.setInt(javaFeature + 100, 0);
		Memories.setInt(javaFeature + 104, 0);
		Memories.setInt(javaFeature + 108, 0);

		// Free the allocated static variables
		feature.resetStatics();

		// Wakes threads in getNextStoppedFeatureToUpdate's timed wait on this monitor so they can
		// rescan before the 750 ms run out.
		monitor.i2j_notifyAll();

	    } finally {
		// The monitor is released in finally, so it is freed even if resetStatics or setState
		// throws.
		monitor.exit();
	    }
        }
    }

//============================================
// MAIN
//============================================

    public static void ComIs2tKfKernelNatives_getNextStoppedFeatureToUpdate(Interpretor interpretor)
    {
	// Runs under featuresMonitor. If S3 yields a feature whose Java object holds 2 at offset 92,
	// the Feature moves to state 1 and offset 92 becomes 3; any other value is left unchanged, and
	// the Java object is pushed either way. With no feature, the thread waits up to 750 ms on the
	// monitor, marked as blocking, and then pushes null, so callers must call again.
	Monitor monitor = S3.INSTANCE.featuresMonitor;
	monitor.enter();
	try {
	    Feature feature = S3.INSTANCE.getNextStoppedFeatureToUpdate();
	    if (feature != null) {
		int javaFeature = feature.getJavaModule();

		if (Memories.intMemory[javaFeature + 92 >> 2] == 2) {
		    feature.setState(1);
		    Memories.intMemory[javaFeature + 92 >> 2] = 3;
		}

		interpretor.pushObject(javaFeature);
	    }
	    else
	    {
		interpretor.blockingOperationOn();
		monitor.i2j_wait(750L);
		interpretor.blockingOperationOff();
		
		interpretor.pushObject(0);
	    }
	} finally {
	    monitor.exit();
	}
    }

//============================================
// GLOBAL
//============================================

    public static void ComIs2tKfKernelNatives_clone(Interpretor interpretor)
    {
	// javaFeature is the last argument. 0 selects the Kernel as the owner; otherwise the mapped
	// Feature is used. The receiver is copied only if checkOwner allows it, and otherwise
	// IllegalAccessError is thrown. A non-zero copy is reassigned to the requesting owner; a 0
	// result from NativeInterface.clone is pushed as is.
	final int javaFeature = interpretor.popObject();
	final int receiver = interpretor.popObject();

	Module owner;
	if (javaFeature != 0) {
	    owner = S3.INSTANCE.getFeatureFromJavaFeature(javaFeature);
	}
	else
	{
	    owner = Kernel.getInstance();
	}

	if (!checkOwner(interpretor, receiver, owner)) {
	    interpretor.throwNew(interpretor.getLoader(), IceteaStringSupport.internString("java/lang/IllegalAccessError"), 0);
	    return;
	}

	int clone = NativeInterface.clone(receiver);

	if (clone != 0) {
	    ObjectSP.setOwner(clone, owner);
	}

	interpretor.pushObject(clone);
    }

    /**
     * Returns true at once if owner already owns the object. Returns false if the object's class
     * is not Kernel-owned, and true if the requester is the Kernel. Otherwise, every non-null
     * element of a reference array, or every field from getFields of any other class, must be
     * owned by the requester or the Kernel. For example, a feature cloning a Kernel-class array
     * {kernelObj, 0, otherFeatureObj} is refused at index 2.
     */
    private static boolean checkOwner(Interpretor interpretor, int object, Module owner) {
	
	// The class id is taken from the word at offset 4 of the object.
	Type clazz = NativeInterface.getTypeFromId(Memories.intMemory[object + 4 >> 2]);
	Module objectOwner = ObjectSP.getOwner(object);
	if (objectOwner == owner) {
	    return true;
	}

	if (clazz.owner != Kernel.getInstance()) {
	    return false;
	}
	if (owner == Kernel.getInstance()) {
	    return true;
	}

	if (clazz.isArray() && !clazz.isArrayOfBaseType())
	{
	    int array = object;
            // The bound is re-read from offset 72 of the array on each pass, and each element is
            // read as an int reference.
            for (int i = 0; i < Memories.intMemory[array + 72 >> 2]; i++)
	    {
                int element = NativeInterface.getIntValueFromArrayAtIndex__List_s3_allocator_ArraySP_2II(array, i, -16);
		int refObject = element;
                if (refObject != 0)
		{
		    Module refObjectOwner = ObjectSP.getOwner(refObject);
		    if (refObjectOwner != owner && refObjectOwner != Kernel.getInstance())
		    {
			return false;
		    }
		}
	    }
	}
	else
	{
	    // Check all instance and static fields

	    FieldInfo[] fields = clazz.getFields();
	    for (int i = 0; i < fields.length; i++) {
		if (!checkFieldOwner(interpretor, object, fields[i], owner)) {
		    // The array returned by getFields is freed on the early-return path as well as after
		    // the loop.
		    IceteaRuntimeSupport.free(fields);
		    return false;
		}
	    }
            
            IceteaRuntimeSupport.free(fields);
	}

	return true;
    }

    /**
     * Only fields whose JDWP tag is a reference kind are inspected; primitive tags skip the switch
     * and pass. The stored reference fails the check only when it is non-null and owned by neither
     * owner nor the Kernel. Static fields are checked through their own address, so they are
     * checked for every instance of the class.
     */
    private static boolean checkFieldOwner(Interpretor interpretor, int object, FieldInfo finfo, Module owner) {

        final boolean isStatic = finfo.isStatic();

        int tag = Type.getJdwpTag(finfo.type.loader, finfo.descriptor);        

        switch(tag)
	{

            case 'L': // object
            case '[': // array
            case 'c': // class object
            case 'g': // thread group
            case 'l': // class loader
            case 's': // string
            case 't': // thread

		int ref;
		if (isStatic)
                {
                    // finfo.addr is narrowed to int. For a static field it is used as an absolute
                    // byte address; for an instance field it is added to object.
                    ref = Memories.intMemory[(int) finfo.addr >> 2];
                }
                else
                {
                    ref = Memories.intMemory[object + (int) finfo.addr >> 2];
                }

		int refObject = ref;
		if (refObject == 0) {
		    return true;
		}

		Module refObjectOwner = ObjectSP.getOwner(refObject);
		if (refObjectOwner != owner && refObjectOwner != Kernel.getInstance()) {
		    return false;
		}

		break;
	}
        
	return true;
    }

    /**
     * Compares the two references by identity and pushes 1 only when they are equal; swapping the
     * arguments gives the same result.
     */
    public static void ComIs2tKfKernelNatives_areEquivalentSharedInterfaces(Interpretor interpretor)
    {
	final int otherTargetRef = interpretor.pop();
	final int targetRef = interpretor.pop();

	interpretor.push((targetRef == otherTargetRef) ? 1 : 0);
    }

    /**
     * Pushes 1 only when the receiver is non-null, the id at its offset 72 is non-negative, a Type
     * exists for that id, and the Type is a shared interface; every other case pushes 0.
     */
    public static void ComIs2tKfKernelNatives_isSharedInterface(Interpretor interpretor)
    {
	final int receiver = interpretor.pop();

	if ( receiver == 0) {
	    interpretor.push(0);
	    return;
	}

	final int id = Memories.intMemory[receiver + 72 >> 2];

	if (id < 0) {
	    interpretor.push(0);
	    return;
	}

	final Type jt = NativeInterface.getTypeFromId(id);
	if (jt == null) {
	    interpretor.push(0);
	    return;
	}

	if (jt.isSharedInterface()) {
	    interpretor.push(1);
	}
	else
	{
	    interpretor.push(0);
	}
    }

    /**
     * Reads the type id at offset 72 of the receiver. A negative id pushes 0; otherwise the Type's
     * isExposedByKernelApi flag gives 1 or 0.
     */
    public static void ComIs2tKfKernelNatives_isAPI(Interpretor interpretor)
    {
        final int receiver = interpretor.pop();

	final int id = Memories.intMemory[receiver + 72 >> 2];

        if (id < 0)
        {
            interpretor.push(0);
            return;
        }
        
        final Type jt = NativeInterface.getTypeFromId(id);
	interpretor.push(jt.isExposedByKernelApi ? 1 : 0);
    }

    /**
     * Pops topInterface, the last argument, and then si, each resolved from the type id at offset
     * 72 of its object. A shared si is pushed directly. Otherwise the super-interfaces are scanned
     * from last to first, keeping shared ones that pass checkcast(topInterface) and preferring
     * greater depth. Because the test is >=, ties go to the lower index: depths {2,3,3} at indices
     * 0 to 2 select index 1. With no match, 0 is pushed.
     */
    public static void ComIs2tKfKernelNatives_getImplementedSharedInterface(Interpretor interpretor)
    {
        final Type topInterface = NativeInterface.getTypeFromId(Memories.intMemory[interpretor.pop() + 72 >> 2]);

        final Type si = NativeInterface.getTypeFromId(Memories.intMemory[interpretor.pop() + 72 >> 2]);

	// Starting at -1 lets the first qualifying interface win at any non-negative depth.
	int depth = -1;
	Interface deepestSharedInterface = null;

	if (si.isSharedInterface()) {
	    interpretor.pushObject(si.getReifiedJavaType());
	    return;
	}
        
        final Interface[] interfaceTable = si.getSuperInterfaces();

        if (interfaceTable != null)
	{
            int nbInterfaces = interfaceTable.length;
            while(--nbInterfaces >= 0)
	    {
                final Interface i = interfaceTable[nbInterfaces];
		if (i.isSharedInterface())
		{
		    if (i.checkcast(topInterface))
		    {
                        final int iDepth = i.getDepth();
			if (iDepth >= depth)
			{
			    deepestSharedInterface = i;
			    depth = iDepth;
			}
		    }
		}
	    }
	}

	if (deepestSharedInterface != null)
	{
	    interpretor.pushObject(deepestSharedInterface.getReifiedJavaType());
	}
	else
	{
	    interpretor.push(0);
	}
    }

    /**
     * When the feature, popped first, is unknown, the two remaining arguments are still popped so
     * the stack stays balanced, and 0 is pushed. Otherwise the method follows
     * getImplementedSharedInterface, with every shared test narrowed to this feature and the same
     * >= tie rule.
     */
    public static void ComIs2tKfKernelNatives_getTargetSharedInterface(Interpretor interpretor)
    {
	Feature feature = S3.INSTANCE.getFeatureFromJavaFeature(interpretor.popObject());

	if (feature == null)
	{
	    interpretor.pop();
	    interpretor.pop();
	    interpretor.push(0);
	    return;
	}

        final Type topInterface = NativeInterface.getTypeFromId(Memories.intMemory[interpretor.pop() + 72 >> 2]);
        final Type si = NativeInterface.getTypeFromId(Memories.intMemory[interpretor.pop() + 72 >> 2]);

        Type targetDeepestInterface = null;

        // A topInterface owned by a feature must be shared for this feature; otherwise the result
        // is 0.
        if (topInterface.owner != Kernel.getInstance() && !topInterface.isSharedInterfaceOf(feature))
        {
	    interpretor.push(0);
	    return;
	}

	if (si.isSharedInterfaceOf(feature))
	{
	    interpretor.pushObject(si.getReifiedJavaType());
	    return;
	}

	int deepestInterfaceDepth = -1;

        final Interface[] superinterfaces = si.getSuperInterfaces();

        if (superinterfaces != null)
        {
	    int i = superinterfaces.length;
            while(--i >= 0)
            {
                final Interface superInterface = superinterfaces[i];
		if (superInterface.isSharedInterface())
		{
		    if (superInterface.checkcast(topInterface) && superInterface.isSharedInterfaceOf(feature))
		    {
			final int superInterfaceDepth = superInterface.getDepth();
			if (superInterfaceDepth >= deepestInterfaceDepth)
			{
			    targetDeepestInterface = superInterface;
			    deepestInterfaceDepth = superInterfaceDepth;
			}
		    }
		}
	    }
	}

	if (targetDeepestInterface != null)
	{
	    interpretor.pushObject(targetDeepestInterface.getReifiedJavaType());
	}
	else
	{
	    interpretor.push(0);
	}
    }

//============================================
// KERNEL PRIVATE API
//============================================

    public static void ComIs2tKfKernelNatives_newAnonymousProxy(Interpretor interpretor)
    {
	// Allocates an EjKfProxy and stores object at its offset 72. object is pinned across that
	// allocation and re-read through the pin before the store. IllegalArgumentException is thrown
	// only when KF is off and a non-zero feature is passed; otherwise javaFeature plays no part.
	final int javaFeature = interpretor.popObject();
        final int object = interpretor.popObject();
        
        if (!S3.INSTANCE.isKfEnabled && (javaFeature != 0)) {
	    interpretor.throwNew(S3.INSTANCE.kernelLoader, IceteaStringSupport.internString("java/lang/IllegalArgumentException"), 0);
	    return;
	}

	int objectHandle = NativeInterface.pin(object);

	int proxy =  NativeInterface.newObject(JavaSymbols.EjKfProxy, interpretor.getLoader());

	Memories.setInt(proxy + 72, NativeInterface.pinnedObject(objectHandle));
	NativeInterface.releasePin(objectHandle);
	interpretor.push(proxy);
    }

    /*
     * Feature states
     */

    public static void ComIs2tKfKernelNatives_setStarted(Interpretor interpretor)
    {
	// For a mapped Feature, sets state 2 and writes 0 at offsets 88 and 92 of the Java object;
	// unmapped objects are ignored.
	final int javaFeature = interpretor.popObject();

	Feature feature = S3.INSTANCE.getFeatureFromJavaFeature(javaFeature);

	if (feature != null) {
	    feature.setState(2);
	    Memories.intMemory[javaFeature + 88 >> 2] = 0;
	    Memories.intMemory[javaFeature + 92 >> 2] = 0;
	}
    }

    /**
     * Pushes 4 when javaFeature maps to no Feature. setMemoryLimit and getMemoryLimit reject state
     * 4 the same way they reject a missing Feature.
     */
    public static void ComIs2tKfKernelNatives_getState(Interpretor interpretor)
    {
	final int javaFeature = interpretor.popObject();
	int state;

	Feature feature = S3.INSTANCE.getFeatureFromJavaFeature(javaFeature);
	if (feature != null) {
	    state = feature.getState();
	}
	else
	{
	    state = 4;
	}

	interpretor.push(state);
    }

    /**
     * Pushes 5 when javaFeature maps to no Feature.
     */
    public static void ComIs2tKfKernelNatives_getCriticality(Interpretor interpretor)
    {
	final int javaFeature = interpretor.popObject();
	int criticality;

	Feature feature = S3.INSTANCE.getFeatureFromJavaFeature(javaFeature);
	if (feature != null) {
	    criticality = feature.getCriticality();
	}
	else
	{
	    criticality = 5;
	}

	interpretor.push(criticality);
    }

    public static void ComIs2tKfKernelNatives_setCriticality(Interpretor interpretor)
    {
	// The int is popped first because it is the last argument, and it is passed on as given.
	// Unmapped features are ignored.
	final int criticality = interpretor.pop();
	final int javaFeature = interpretor.popObject();

	Feature feature = S3.INSTANCE.getFeatureFromJavaFeature(javaFeature);
	if (feature != null) {
	    feature.setCriticality(criticality);
	}

    }

    /*
     * Memory management
     */

    public static void ComIs2tKfKernelNatives_getAllocatedMemory(Interpretor interpretor)
    {
	// The Kernel is recognised by identity with its Java module object. Any other object is looked
	// up as a feature, and 0L is pushed when none matches.
	final int javaModule = interpretor.popObject();

	Kernel kernel = Kernel.getInstance();
	if (javaModule == kernel.getJavaModule()) {
	    interpretor.push(kernel.getAllocatedMemory());
	} else {

	    Feature feature = S3.INSTANCE.getFeatureFromJavaFeature(javaModule);

	    if (feature == null) {
		interpretor.push(0L);
	    } else {
		interpretor.push(feature.getAllocatedMemory());
	    }
        }
    }

    /**
     * Opens name through the feature's own loader and stores the resulting handle at offset 72 of
     * a new ResourceInputStream. Pushes null when the feature is unknown, when the word just
     * before the converted byte array is 0, or when openResource returns 0. A missing
     * ResourceInputStream class raises InternalLimitsError.
     */
    public static void ComIs2tKfKernelNatives_getResourceAsStream(Interpretor interpretor)
    {
	final int name = interpretor.popObject();
	final int javaFeature = interpretor.popObject();
	Feature feature = S3.INSTANCE.getFeatureFromJavaFeature(javaFeature);
	
	if (feature == null) {
	    interpretor.pushObject(0);
	    return;
	}

	int nameAsByteArray = NativeInterface.javaStringToByteArray__List_s3_allocator_StringSP_2(name);

	if (Memories.intMemory[nameAsByteArray - 4 >> 2] == 0) {
	    IceteaRuntimeSupport.free(nameAsByteArray);
	    interpretor.pushObject(0);
	    return;
	}

	final Loader loader = feature.getLoader();

	final int resourceHandle = loader.openResource(nameAsByteArray);
	// The byte copy is freed on this path and before the earlier return, so it is released on
	// every path after conversion.
	IceteaRuntimeSupport.free(nameAsByteArray);

	if (resourceHandle == 0) {
	    interpretor.pushObject(0);
	    return;
	}

	// The class is looked up through the interpreter's loader, not the feature's.
	ist.s3.load.Class resourceInputStreamClass = (ist.s3.load.Class) interpretor.getLoader().lookForAnyTypeNamed(JavaSymbols.ComIs2tS3IoResourceInputStream, true);
	if (resourceInputStreamClass == null) {
	    interpretor.throwNew(interpretor.getLoader(), IceteaStringSupport.internString("ist/support/lang/InternalLimitsError"), 0);
	    return;
	}

	if (resourceInputStreamClass.needsInitialization()) {
	    interpretor.classInitialize(resourceInputStreamClass);
	    // If the initializer threw, the method returns with that exception pending and nothing
	    // pushed.
	    if (interpretor.exceptionCheck()) return;
	}

	final int resourceInputStream = interpretor.allocateObject(resourceInputStreamClass);

	Memories.intMemory[resourceInputStream + 72 >> 2] = resourceHandle;

	interpretor.pushObject(resourceInputStream);
    }

    /**
     * size must lie in [0, max heap], or IllegalArgumentException is thrown; the feature must
     * exist and not be in state 4, or IllegalStateException is thrown. The limit is set only if it
     * is at least the feature's current allocation; otherwise one allocator.flip() runs and the
     * test is repeated once. For example, with 1200 allocated and size 1000, a flip that drops
     * usage to 900 sets the limit and pushes 1, while 1200 after the flip pushes 0.
     */
    public static void ComIs2tKfKernelNatives_setMemoryLimit(Interpretor interpretor)
    {
	final long size = interpretor.popLong();
	final int javaFeature = interpretor.popObject();

	if (size < 0 || size > MemorySimulation.getMaxHeap()) {
	    interpretor.throwNew(interpretor.getLoader(), IceteaStringSupport.internString("java/lang/IllegalArgumentException"), 0);
	    return;
	}

	Feature feature = S3.INSTANCE.getFeatureFromJavaFeature(javaFeature);

	if (feature == null || feature.getState() == 4) {
	    interpretor.throwNew(interpretor.getLoader(), IceteaStringSupport.internString("java/lang/IllegalStateException"), 0);
	    return;
	}

        int updated = 0;
        boolean gcDone = false;
	// There are at most two passes, because gcDone ends the loop after the single flip.
	for (;;) {

	    if (size >= feature.getAllocatedMemory()) {
		feature.setMemoryLimit(size);
                updated = 1;
		break;
	    }

	    if(gcDone) {
		break;
	    }

            S3.INSTANCE.allocator.flip();
            gcDone = true;
	}

	interpretor.push(updated);
    }

    /**
     * Applies the same feature checks as setMemoryLimit and then pushes the stored limit.
     */
    public static void ComIs2tKfKernelNatives_getMemoryLimit(Interpretor interpretor)
    {
	final int javaFeature = interpretor.popObject();

	Feature feature = S3.INSTANCE.getFeatureFromJavaFeature(javaFeature);

	if (feature == null || feature.getState() == 4) {
	    interpretor.throwNew(interpretor.getLoader(), IceteaStringSupport.internString("java/lang/IllegalStateException"), 0);
	    return;
	}

	interpretor.push(feature.getMemoryLimit());
    }

    /**
     * Applies only to the Kernel. size is accepted when it is at most the Kernel's allocation plus
     * the free memory; for example, 300 allocated and 500 free allows up to 800. Otherwise one
     * flip runs and the test is repeated. Pushes 1 or 0, and throws IllegalArgumentException when
     * size is outside [0, max heap].
     */
    public static void ComIs2tKfKernelNatives_setReservedMemory(Interpretor interpretor)
    {
	final long size = interpretor.popLong();
        int updated = 0;
	if (size < 0 || size > MemorySimulation.getMaxHeap()) {
	    interpretor.throwNew(interpretor.getLoader(), IceteaStringSupport.internString("java/lang/IllegalArgumentException"), 0);
	    return;
	}

	boolean gcDone = false;
	for(;;) {

	    if (size <= Kernel.getInstance().getAllocatedMemory() + MemorySimulation.getFreeMemory()) {
		Kernel.getInstance().setReservedMemory(size);
		updated = 1;
		break;
	    }

	    if (gcDone) {
		break;
	    }
	    
	    S3.INSTANCE.allocator.flip();
	    gcDone = true;
	}

	interpretor.push(updated);
    }

    public static void ComIs2tKfKernelNatives_getReservedMemory(Interpretor interpretor)
    {
	// Takes no argument and pushes the Kernel's reserved memory value.
	interpretor.push(Kernel.getInstance().getReservedMemory());
    }
}
