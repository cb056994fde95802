/*
 * Stand-in for the VR native runtime: the two natives of com.huawei.hvr.LibUpdateClient. It keeps
 * each call, one line each, in the file that the system property hvr.runtime.log names, so that
 * tests can read back what it received.
 */
#include <jni.h>
#include <stdio.h>

static void record(JNIEnv *env, const char *line) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID getProperty = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring path = (jstring) (*env)->CallStaticObjectMethod(env, system, getProperty, (*env)->NewStringUTF(env, "hvr.runtime.log"));
    if (path == NULL) {
        return;
    }
    const char *file = (*env)->GetStringUTFChars(env, path, NULL);
    FILE *out = fopen(file, "a");
    if (out != NULL) {
        fputs(line, out);
        fclose(out);
    }
    (*env)->ReleaseStringUTFChars(env, path, file);
}

JNIEXPORT void JNICALL Java_com_huawei_hvr_LibUpdateClient_setClass(JNIEnv *env, jclass clazz, jint classType, jobject target) {
    const char *name = "null";
    jstring className = NULL;
    if (target != NULL) {
        jclass targetClass = (*env)->GetObjectClass(env, target);
        jclass classClass = (*env)->FindClass(env, "java/lang/Class");
        jmethodID getName = (*env)->GetMethodID(env, classClass, "getName", "()Ljava/lang/String;");
        className = (jstring) (*env)->CallObjectMethod(env, targetClass, getName);
        name = (*env)->GetStringUTFChars(env, className, NULL);
    }
    char line[512];
    snprintf(line, sizeof line, "setClass %d %s\n", (int) classType, name);
    record(env, line);
    if (className != NULL) {
        (*env)->ReleaseStringUTFChars(env, className, name);
    }
}

JNIEXPORT void JNICALL Java_com_huawei_hvr_LibUpdateClient_setEvent(JNIEnv *env, jclass clazz, jint eventType, jlong eventTrigger, jlong eventData) {
    char line[128];
    snprintf(line, sizeof line, "setEvent %d %lld %lld\n", (int) eventType, (long long) eventTrigger, (long long) eventData);
    record(env, line);
}
