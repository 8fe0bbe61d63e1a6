/* Stand-in for the embedded VM's natives of com.fenreren.schedcontrol: each one calls vmnatives.ScheduleNatives. */
#include <jni.h>

#define STANDIN "vmnatives/ScheduleNatives"
#define CONTEXT "Lcom/fenreren/schedcontrol/ScheduleContext;"

/* Finds a static method of the Java stand-in; NULL with a pending exception if it is missing. */
static jmethodID standin(JNIEnv *env, jclass *cls, const char *name, const char *sig)
{
	*cls = (*env)->FindClass(env, STANDIN);
	return *cls == NULL ? NULL : (*env)->GetStaticMethodID(env, *cls, name, sig);
}

JNIEXPORT void JNICALL Java_com_fenreren_schedcontrol_ScheduleContext_initialize(JNIEnv *env, jobject self)
{
	jclass c;
	jmethodID m = standin(env, &c, "initialize", "(" CONTEXT ")V");
	if (m != NULL) (*env)->CallStaticVoidMethod(env, c, m, self);
}

JNIEXPORT jlong JNICALL Java_com_fenreren_schedcontrol_ScheduleContext_getQuantumCounter(JNIEnv *env, jobject self)
{
	jclass c;
	jmethodID m = standin(env, &c, "getQuantumCounter", "(" CONTEXT ")J");
	return m == NULL ? 0 : (*env)->CallStaticLongMethod(env, c, m, self);
}

JNIEXPORT void JNICALL Java_com_fenreren_schedcontrol_ScheduleContext_setQuantumQuotaNative(JNIEnv *env, jobject self, jint quota)
{
	jclass c;
	jmethodID m = standin(env, &c, "setQuantumQuota", "(" CONTEXT "I)V");
	if (m != NULL) (*env)->CallStaticVoidMethod(env, c, m, self, quota);
}

JNIEXPORT jobject JNICALL Java_com_fenreren_schedcontrol_ScheduleContext_addThread(JNIEnv *env, jobject self, jobject thread)
{
	jclass c;
	jmethodID m = standin(env, &c, "addThread", "(" CONTEXT "Ljava/lang/Thread;)" CONTEXT);
	return m == NULL ? NULL : (*env)->CallStaticObjectMethod(env, c, m, self, thread);
}

JNIEXPORT jobject JNICALL Java_com_fenreren_schedcontrol_ScheduleController_getContext(JNIEnv *env, jobject self, jobject thread)
{
	jclass c;
	jmethodID m = standin(env, &c, "getContext", "(Ljava/lang/Thread;)" CONTEXT);
	return m == NULL ? NULL : (*env)->CallStaticObjectMethod(env, c, m, thread);
}

JNIEXPORT void JNICALL Java_com_fenreren_schedcontrol_ScheduleController_setEnabledContextsCleanup(JNIEnv *env, jobject self, jboolean enabled)
{
	jclass c;
	jmethodID m = standin(env, &c, "setEnabledContextsCleanup", "(Lcom/fenreren/schedcontrol/ScheduleController;Z)V");
	if (m != NULL) (*env)->CallStaticVoidMethod(env, c, m, self, enabled);
}

JNIEXPORT void JNICALL Java_com_fenreren_schedcontrol_ScheduleController_resetQuantumOfAllContexts(JNIEnv *env, jclass cls)
{
	jclass c;
	jmethodID m = standin(env, &c, "resetQuanta", "()V");
	if (m != NULL) (*env)->CallStaticVoidMethod(env, c, m);
}

JNIEXPORT jlong JNICALL Java_com_fenreren_schedcontrol_ScheduleController_getQuantumOfAllContexts(JNIEnv *env, jclass cls)
{
	jclass c;
	jmethodID m = standin(env, &c, "getQuantumOfAllContexts", "()J");
	return m == NULL ? 0 : (*env)->CallStaticLongMethod(env, c, m);
}

JNIEXPORT void JNICALL Java_com_fenreren_schedcontrol_ScheduleController_resetQuantumMonitoringCounters(JNIEnv *env, jclass cls)
{
	jclass c;
	jmethodID m = standin(env, &c, "resetQuanta", "()V");
	if (m != NULL) (*env)->CallStaticVoidMethod(env, c, m);
}
