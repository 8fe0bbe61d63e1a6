/*
 * Declares the native entry points the dynamic feature loaders use for memory, relocation, linking
 * and custom installed feature handling, plus the result codes of checkKernel and
 * addLinkedFeature. The Java callers switch on these codes, and any code they do not list ends in
 * AssertionError there.
 */
package com.fenreren.kf;

import ej.kf.Feature;

/**
 * Native implementation of methods called by the dynamic {@link IFeatureLoader Feature loader} implementations.
 */
public class DynamicLoaderNatives {

	// Used by checkKernel()
	public static final int CHECK_KERNEL_OK = 0;
	/**
	 * IGNORE makes the loader skip the feature without error; the higher codes are mapped to
	 * InvalidFormatException or IncompatibleFeatureException by the loader.
	 */
	public static final int CHECK_KERNEL_IGNORE = 1;
	public static final int CHECK_KERNEL_CORRUPTED_CONTENT = 2;
	public static final int CHECK_KERNEL_INCOMPATIBLE_KERNEL_WRONG_UID = 3;
	public static final int CHECK_KERNEL_INCOMPATIBLE_KERNEL_WRONG_ADDRESSES = 4;
	public static final int CHECK_KERNEL_RAM_ADDRESS_CHANGED = 5;

	// Used by addLinkedFeature()
	public static final int LINK_FEATURE_IGNORE = -1;
	public static final int LINK_FEATURE_TOO_MANY_INSTALLED = -2;
	public static final int LINK_FEATURE_ALREADY_INSTALLED = -3;
	public static final int LINK_FEATURE_ROM_OVERLAP = -4;
	public static final int LINK_FEATURE_RAM_OVERLAP = -5;

	/**
	 * The link error codes form the contiguous range -5..-1; addLinkedFeature results outside it
	 * are feature section descriptors.
	 */
	public static final int LINK_FEATURE_ERROR_CODE_MIN = LINK_FEATURE_RAM_OVERLAP;
	public static final int LINK_FEATURE_ERROR_CODE_MAX = LINK_FEATURE_IGNORE;

	public static native long allocate(int size, int alignment);

	public static native long getSectionStartAddress(long memoryBlockDescriptor);

	public static native boolean copyFrom(long memoryBlockDescriptor, byte[] buffer, int bufferOffset, int address,
			int length);

	public static native boolean copyTo(long memoryBlockDescriptor, int address, byte[] buffer, int bufferOffset,
			int length);

	public static native boolean copyKernelWorkingBufferToROM(long romAddress, long workingBufferAddress, int length);

	public static native boolean copyByteArrayToROM(long romAddress, byte[] buffer, int bufferOffset, int length);

	public static native boolean flushCopyToROM();

	public static native void free(long address);

	/**
	 * Returns either a code in the LINK_FEATURE range or the descriptor of the linked feature; the
	 * loader passes a custom handle of 0 for features loaded without one.
	 */
	public static native long addLinkedFeature(int featuresHeaderStart, int customFeatureHandle, boolean noCallback);

	/**
	 * Queried right after addLinkedFeature reports LINK_FEATURE_ALREADY_INSTALLED, to find the
	 * feature already present.
	 */
	public static native long getAlreadyInstalledFeatureDescriptor();

	/**
	 * The loader treats a false result as an internal failure.
	 */
	public static native boolean unlink(Feature feature);

	/**
	 * Processes entries from startIndex up to but excluding endIndex; 0 means success, -1 an
	 * internal failure, other values an error code for InvalidFormatException.
	 */
	public static native int applyRelocations(long memoryBlockDescriptor, byte[] relocationData, int startIndex, int endIndex,
			boolean withAddend, int entrySize, int typeHeaderAddress, byte[] symbolTable, long[] sectionStartAddresses);

	/**
	 * Returns 0 when all relocations are done, -1 on internal failure, a positive error code, or
	 * minus the index at which the next call must resume.
	 */
	public static native int applyRelocations2(long memoryBlockDescriptor, byte[] relocationData,
			int startIndex, int relocationsCount, long typeHeaderAddress, long sectionCodeStartAddress,
			long sectionResourceStartAddress, long sectionStaticsStartAddress);

	public static native int allocateFeature(int size, int alignment);

	/**
	 * Called by load to release a custom handle when loading fails.
	 */
	public static native void freeFeature(int customFeatureHandle);

	public static native long getFeatureAddressROM(int customFeatureHandle);

	public static native long getFeatureAddressRAM(int customFeatureHandle);

	public static native int getCustomInstalledFeatureStructSize(int sectionsCount);

	public static native void initializeCustomInstalledFeatureStruct(long structAddress, int codeAddress,
			int resourceAddress, int staticsAddress, int crcAddress, int size);

	public static native void initializeCustomInstalledFeatureStructCRCSection(long structAddress,
			int crcSectionIndex, int crcSectionStart, int crcSectionEnd, int crcChecksum);

	public static native void finalizeCustomInstalledFeatureStruct(long structAddress);

	/**
	 * With getCustomInstalledFeatureHandle, lets loadInstalledFeatures enumerate handles by index
	 * from 0 to count-1, each expected to be non-zero.
	 */
	public static native int getCustomInstalledFeaturesCount();

	public static native int getCustomInstalledFeatureHandle(int featureIndex);

	/**
	 * Checks the custom installed Feature against the current Kernel.
	 *
	 * @param mockFeatureHandle
	 *            the custom Feature handle
	 * @return one of the <code>CHECK_KERNEL_*</code> codes
	 */
	public static native int checkKernel(int mockFeatureHandle);

	public static native void copyToROMCRCStart();

	public static native int copyToROMCRCEnd();
}
