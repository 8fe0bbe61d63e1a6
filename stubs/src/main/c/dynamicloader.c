/* Stand-in for the embedded VM's natives of com.fenreren.kf.DynamicLoaderNatives: each one calls vmnatives.FeatureLoaderNatives. */
#include <jni.h>

#define STANDIN "vmnatives/FeatureLoaderNatives"

/* Finds a static method of the Java stand-in; NULL with a pending exception if it is missing. */
static jmethodID standin(JNIEnv *env, jclass *cls, const char *name, const char *sig)
{
	*cls = (*env)->FindClass(env, STANDIN);
	return *cls == NULL ? NULL : (*env)->GetStaticMethodID(env, *cls, name, sig);
}

JNIEXPORT jlong JNICALL Java_com_fenreren_kf_DynamicLoaderNatives_allocate(JNIEnv *env, jclass cls, jint size, jint alignment)
{
	jclass c;
	jmethodID m = standin(env, &c, "allocate", "(II)J");
	return m == NULL ? 0 : (*env)->CallStaticLongMethod(env, c, m, size, alignment);
}

JNIEXPORT jlong JNICALL Java_com_fenreren_kf_DynamicLoaderNatives_getSectionStartAddress(JNIEnv *env, jclass cls, jlong memoryBlockDescriptor)
{
	jclass c;
	jmethodID m = standin(env, &c, "getSectionStartAddress", "(J)J");
	return m == NULL ? 0 : (*env)->CallStaticLongMethod(env, c, m, memoryBlockDescriptor);
}

JNIEXPORT jboolean JNICALL Java_com_fenreren_kf_DynamicLoaderNatives_copyFrom(JNIEnv *env, jclass cls, jlong memoryBlockDescriptor, jbyteArray buffer, jint bufferOffset, jint address, jint length)
{
	jclass c;
	jmethodID m = standin(env, &c, "copyFrom", "(J[BIII)Z");
	return m == NULL ? 0 : (*env)->CallStaticBooleanMethod(env, c, m, memoryBlockDescriptor, buffer, bufferOffset, address, length);
}

JNIEXPORT jboolean JNICALL Java_com_fenreren_kf_DynamicLoaderNatives_copyTo(JNIEnv *env, jclass cls, jlong memoryBlockDescriptor, jint address, jbyteArray buffer, jint bufferOffset, jint length)
{
	jclass c;
	jmethodID m = standin(env, &c, "copyTo", "(JI[BII)Z");
	return m == NULL ? 0 : (*env)->CallStaticBooleanMethod(env, c, m, memoryBlockDescriptor, address, buffer, bufferOffset, length);
}

JNIEXPORT jboolean JNICALL Java_com_fenreren_kf_DynamicLoaderNatives_copyKernelWorkingBufferToROM(JNIEnv *env, jclass cls, jlong romAddress, jlong workingBufferAddress, jint length)
{
	jclass c;
	jmethodID m = standin(env, &c, "copyKernelWorkingBufferToROM", "(JJI)Z");
	return m == NULL ? 0 : (*env)->CallStaticBooleanMethod(env, c, m, romAddress, workingBufferAddress, length);
}

JNIEXPORT jboolean JNICALL Java_com_fenreren_kf_DynamicLoaderNatives_copyByteArrayToROM(JNIEnv *env, jclass cls, jlong romAddress, jbyteArray buffer, jint bufferOffset, jint length)
{
	jclass c;
	jmethodID m = standin(env, &c, "copyByteArrayToROM", "(J[BII)Z");
	return m == NULL ? 0 : (*env)->CallStaticBooleanMethod(env, c, m, romAddress, buffer, bufferOffset, length);
}

JNIEXPORT jboolean JNICALL Java_com_fenreren_kf_DynamicLoaderNatives_flushCopyToROM(JNIEnv *env, jclass cls)
{
	jclass c;
	jmethodID m = standin(env, &c, "flushCopyToROM", "()Z");
	return m == NULL ? 0 : (*env)->CallStaticBooleanMethod(env, c, m);
}

JNIEXPORT void JNICALL Java_com_fenreren_kf_DynamicLoaderNatives_free(JNIEnv *env, jclass cls, jlong address)
{
	jclass c;
	jmethodID m = standin(env, &c, "free", "(J)V");
	if (m != NULL) (*env)->CallStaticVoidMethod(env, c, m, address);
}

JNIEXPORT jlong JNICALL Java_com_fenreren_kf_DynamicLoaderNatives_addLinkedFeature(JNIEnv *env, jclass cls, jint featuresHeaderStart, jint customFeatureHandle, jboolean noCallback)
{
	jclass c;
	jmethodID m = standin(env, &c, "addLinkedFeature", "(IIZ)J");
	return m == NULL ? 0 : (*env)->CallStaticLongMethod(env, c, m, featuresHeaderStart, customFeatureHandle, noCallback);
}

JNIEXPORT jlong JNICALL Java_com_fenreren_kf_DynamicLoaderNatives_getAlreadyInstalledFeatureDescriptor(JNIEnv *env, jclass cls)
{
	jclass c;
	jmethodID m = standin(env, &c, "getAlreadyInstalledFeatureDescriptor", "()J");
	return m == NULL ? 0 : (*env)->CallStaticLongMethod(env, c, m);
}

JNIEXPORT jboolean JNICALL Java_com_fenreren_kf_DynamicLoaderNatives_unlink(JNIEnv *env, jclass cls, jobject feature)
{
	jclass c;
	jmethodID m = standin(env, &c, "unlink", "(Lej/kf/Feature;)Z");
	return m == NULL ? 0 : (*env)->CallStaticBooleanMethod(env, c, m, feature);
}

JNIEXPORT jint JNICALL Java_com_fenreren_kf_DynamicLoaderNatives_applyRelocations(JNIEnv *env, jclass cls, jlong memoryBlockDescriptor, jbyteArray relocationData, jint startIndex, jint endIndex, jboolean withAddend, jint entrySize, jint typeHeaderAddress, jbyteArray symbolTable, jlongArray sectionStartAddresses)
{
	jclass c;
	jmethodID m = standin(env, &c, "applyRelocations", "(J[BIIZII[B[J)I");
	return m == NULL ? 0 : (*env)->CallStaticIntMethod(env, c, m, memoryBlockDescriptor, relocationData, startIndex, endIndex, withAddend, entrySize, typeHeaderAddress, symbolTable, sectionStartAddresses);
}

JNIEXPORT jint JNICALL Java_com_fenreren_kf_DynamicLoaderNatives_applyRelocations2(JNIEnv *env, jclass cls, jlong memoryBlockDescriptor, jbyteArray relocationData, jint startIndex, jint relocationsCount, jlong typeHeaderAddress, jlong sectionCodeStartAddress, jlong sectionResourceStartAddress, jlong sectionStaticsStartAddress)
{
	jclass c;
	jmethodID m = standin(env, &c, "applyRelocations2", "(J[BIIJJJJ)I");
	return m == NULL ? 0 : (*env)->CallStaticIntMethod(env, c, m, memoryBlockDescriptor, relocationData, startIndex, relocationsCount, typeHeaderAddress, sectionCodeStartAddress, sectionResourceStartAddress, sectionStaticsStartAddress);
}

JNIEXPORT jint JNICALL Java_com_fenreren_kf_DynamicLoaderNatives_allocateFeature(JNIEnv *env, jclass cls, jint sizeROM, jint sizeRAM)
{
	jclass c;
	jmethodID m = standin(env, &c, "allocateFeature", "(II)I");
	return m == NULL ? 0 : (*env)->CallStaticIntMethod(env, c, m, sizeROM, sizeRAM);
}

JNIEXPORT void JNICALL Java_com_fenreren_kf_DynamicLoaderNatives_freeFeature(JNIEnv *env, jclass cls, jint customFeatureHandle)
{
	jclass c;
	jmethodID m = standin(env, &c, "freeFeature", "(I)V");
	if (m != NULL) (*env)->CallStaticVoidMethod(env, c, m, customFeatureHandle);
}

JNIEXPORT jlong JNICALL Java_com_fenreren_kf_DynamicLoaderNatives_getFeatureAddressROM(JNIEnv *env, jclass cls, jint customFeatureHandle)
{
	jclass c;
	jmethodID m = standin(env, &c, "getFeatureAddressROM", "(I)J");
	return m == NULL ? 0 : (*env)->CallStaticLongMethod(env, c, m, customFeatureHandle);
}

JNIEXPORT jlong JNICALL Java_com_fenreren_kf_DynamicLoaderNatives_getFeatureAddressRAM(JNIEnv *env, jclass cls, jint customFeatureHandle)
{
	jclass c;
	jmethodID m = standin(env, &c, "getFeatureAddressRAM", "(I)J");
	return m == NULL ? 0 : (*env)->CallStaticLongMethod(env, c, m, customFeatureHandle);
}

JNIEXPORT jint JNICALL Java_com_fenreren_kf_DynamicLoaderNatives_getCustomInstalledFeatureStructSize(JNIEnv *env, jclass cls, jint sectionsCount)
{
	jclass c;
	jmethodID m = standin(env, &c, "getCustomInstalledFeatureStructSize", "(I)I");
	return m == NULL ? 0 : (*env)->CallStaticIntMethod(env, c, m, sectionsCount);
}

JNIEXPORT void JNICALL Java_com_fenreren_kf_DynamicLoaderNatives_initializeCustomInstalledFeatureStruct(JNIEnv *env, jclass cls, jlong structAddress, jint customFeatureHandle, jint featuresHeaderStart, jint sizeROM, jint sizeRAM, jint sectionsCount)
{
	jclass c;
	jmethodID m = standin(env, &c, "initializeCustomInstalledFeatureStruct", "(JIIIII)V");
	if (m != NULL) (*env)->CallStaticVoidMethod(env, c, m, structAddress, customFeatureHandle, featuresHeaderStart, sizeROM, sizeRAM, sectionsCount);
}

JNIEXPORT void JNICALL Java_com_fenreren_kf_DynamicLoaderNatives_initializeCustomInstalledFeatureStructCRCSection(JNIEnv *env, jclass cls, jlong structAddress, jint crcSectionIndex, jint sectionStart, jint sectionSize, jint crcChecksum)
{
	jclass c;
	jmethodID m = standin(env, &c, "initializeCustomInstalledFeatureStructCRCSection", "(JIIII)V");
	if (m != NULL) (*env)->CallStaticVoidMethod(env, c, m, structAddress, crcSectionIndex, sectionStart, sectionSize, crcChecksum);
}

JNIEXPORT void JNICALL Java_com_fenreren_kf_DynamicLoaderNatives_finalizeCustomInstalledFeatureStruct(JNIEnv *env, jclass cls, jlong structAddress)
{
	jclass c;
	jmethodID m = standin(env, &c, "finalizeCustomInstalledFeatureStruct", "(J)V");
	if (m != NULL) (*env)->CallStaticVoidMethod(env, c, m, structAddress);
}

JNIEXPORT jint JNICALL Java_com_fenreren_kf_DynamicLoaderNatives_getCustomInstalledFeaturesCount(JNIEnv *env, jclass cls)
{
	jclass c;
	jmethodID m = standin(env, &c, "getCustomInstalledFeaturesCount", "()I");
	return m == NULL ? 0 : (*env)->CallStaticIntMethod(env, c, m);
}

JNIEXPORT jint JNICALL Java_com_fenreren_kf_DynamicLoaderNatives_getCustomInstalledFeatureHandle(JNIEnv *env, jclass cls, jint featureIndex)
{
	jclass c;
	jmethodID m = standin(env, &c, "getCustomInstalledFeatureHandle", "(I)I");
	return m == NULL ? 0 : (*env)->CallStaticIntMethod(env, c, m, featureIndex);
}

JNIEXPORT jint JNICALL Java_com_fenreren_kf_DynamicLoaderNatives_checkKernel(JNIEnv *env, jclass cls, jint customFeatureHandle)
{
	jclass c;
	jmethodID m = standin(env, &c, "checkKernel", "(I)I");
	return m == NULL ? 0 : (*env)->CallStaticIntMethod(env, c, m, customFeatureHandle);
}

JNIEXPORT void JNICALL Java_com_fenreren_kf_DynamicLoaderNatives_copyToROMCRCStart(JNIEnv *env, jclass cls)
{
	jclass c;
	jmethodID m = standin(env, &c, "copyToROMCRCStart", "()V");
	if (m != NULL) (*env)->CallStaticVoidMethod(env, c, m);
}

JNIEXPORT jint JNICALL Java_com_fenreren_kf_DynamicLoaderNatives_copyToROMCRCEnd(JNIEnv *env, jclass cls)
{
	jclass c;
	jmethodID m = standin(env, &c, "copyToROMCRCEnd", "()I");
	return m == NULL ? 0 : (*env)->CallStaticIntMethod(env, c, m);
}
