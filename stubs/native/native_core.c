/*
 * Stand-in for libnative_core, the game's native engine, which is not part of these sources.
 * It exports every native method that the Java side declares and runs no game: InitApp,
 * StartApp and RefreshApp answer true (RefreshApp waits one 16 ms frame), RenderApp draws
 * nothing, JNITrace prints "[level] message", and every other call prints one line with its
 * name and arguments through java.lang.System.out, so that what the engine received can be read.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>
#include <unistd.h>

static void println(JNIEnv *env, const char *line)
{
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jfieldID outField = (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;");
    jobject out = (*env)->GetStaticObjectField(env, system, outField);
    jclass printStream = (*env)->GetObjectClass(env, out);
    jmethodID method = (*env)->GetMethodID(env, printStream, "println", "(Ljava/lang/String;)V");
    jstring text = (*env)->NewStringUTF(env, line);
    (*env)->CallVoidMethod(env, out, method, text);
    (*env)->DeleteLocalRef(env, text);
    (*env)->DeleteLocalRef(env, printStream);
    (*env)->DeleteLocalRef(env, out);
    (*env)->DeleteLocalRef(env, system);
}

static void append(char *line, size_t size, const char *text)
{
    size_t used = strlen(line);
    snprintf(line + used, size - used, "%s", text);
}

static void appendObject(JNIEnv *env, char *line, size_t size, jobject value)
{
    if (value == NULL) {
        append(line, size, "null");
        return;
    }
    jstring text = value;
    jclass stringClass = (*env)->FindClass(env, "java/lang/String");
    if (!(*env)->IsInstanceOf(env, value, stringClass)) {
        jclass cls = (*env)->GetObjectClass(env, value);
        jmethodID getName = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, cls), "getName", "()Ljava/lang/String;");
        text = (*env)->CallObjectMethod(env, cls, getName);
    }
    const char *chars = (*env)->GetStringUTFChars(env, text, NULL);
    append(line, size, chars);
    (*env)->ReleaseStringUTFChars(env, text, chars);
}

/* Prints name(arg, ...); each letter of types is one argument: i int or char, z boolean, s string, o object (its class name). */
static void report(JNIEnv *env, const char *name, const char *types, ...)
{
    char line[8192];
    char number[32];
    va_list args;
    snprintf(line, sizeof line, "%s(", name);
    va_start(args, types);
    for (const char *type = types; *type; type++) {
        if (type != types) append(line, sizeof line, ", ");
        switch (*type) {
        case 'i': snprintf(number, sizeof number, "%d", va_arg(args, jint)); append(line, sizeof line, number); break;
        case 'z': append(line, sizeof line, va_arg(args, int) ? "true" : "false"); break;
        default: appendObject(env, line, sizeof line, va_arg(args, jobject)); break;
        }
    }
    va_end(args);
    append(line, sizeof line, ")");
    println(env, line);
}

#define RM(name) JNIEXPORT void JNICALL Java_com_jaltara_rann_RMJNIMethod_##name
#define PV(cls, name) JNIEXPORT void JNICALL Java_com_jaltara_rann_##cls##_##name

/* RMJNIMethod */
RM(InitJNI)(JNIEnv *env, jobject self, jobject activity) { report(env, "InitJNI", "o", activity); }
JNIEXPORT jboolean JNICALL Java_com_jaltara_rann_RMJNIMethod_InitApp(JNIEnv *env, jclass cls, jobject activity)
{
    report(env, "InitApp", "o", activity);
    return JNI_TRUE;
}
JNIEXPORT jboolean JNICALL Java_com_jaltara_rann_RMJNIMethod_StartApp(JNIEnv *env, jclass cls)
{
    report(env, "StartApp", "");
    return JNI_TRUE;
}
JNIEXPORT jboolean JNICALL Java_com_jaltara_rann_RMJNIMethod_RefreshApp(JNIEnv *env, jclass cls)
{
    usleep(16000);
    return JNI_TRUE;
}
RM(RenderApp)(JNIEnv *env, jclass cls) { }
RM(DestroyApp)(JNIEnv *env, jclass cls) { report(env, "DestroyApp", ""); }
RM(PauseApp)(JNIEnv *env, jclass cls) { report(env, "PauseApp", ""); }
RM(ResumeApp)(JNIEnv *env, jclass cls) { report(env, "ResumeApp", ""); }
RM(RenewScreen)(JNIEnv *env, jclass cls) { report(env, "RenewScreen", ""); }

RM(JNITrace)(JNIEnv *env, jclass cls, jint level, jstring message)
{
    char line[8192];
    snprintf(line, sizeof line, "[%d] ", level);
    appendObject(env, line, sizeof line, message);
    println(env, line);
}
RM(JNIAssert)(JNIEnv *env, jclass cls, jstring message) { report(env, "JNIAssert", "s", message); }

RM(TouchesBegan)(JNIEnv *env, jclass cls, jint id, jint x, jint y) { report(env, "TouchesBegan", "iii", id, x, y); }
RM(TouchesMoved)(JNIEnv *env, jclass cls, jint id, jint x, jint y) { report(env, "TouchesMoved", "iii", id, x, y); }
RM(TouchesEnded)(JNIEnv *env, jclass cls, jint id, jint x, jint y) { report(env, "TouchesEnded", "iii", id, x, y); }
RM(EnqueKeyInput)(JNIEnv *env, jclass cls, jchar key, jboolean shift) { report(env, "EnqueKeyInput", "iz", (int) key, (int) shift); }

RM(FileCB)(JNIEnv *env, jclass cls, jboolean success) { report(env, "FileCB", "z", (int) success); }
RM(SetStatusBarHeight)(JNIEnv *env, jclass cls, jint height) { report(env, "SetStatusBarHeight", "i", height); }
RM(SetNaviBarHeight)(JNIEnv *env, jclass cls, jint height) { report(env, "SetNaviBarHeight", "i", height); }
RM(SetSystemPath)(JNIEnv *env, jclass cls, jstring app, jstring data, jstring temp) { report(env, "SetSystemPath", "sss", app, data, temp); }

/* Views */
PV(RMEditBox, NativeCBSend)(JNIEnv *env, jobject self, jstring message) { report(env, "NativeCBSend", "s", message); }
PV(RMEditBox, NativeCBForcedClose)(JNIEnv *env, jobject self) { report(env, "NativeCBForcedClose", ""); }
PV(RMWebView, NativeCB)(JNIEnv *env, jobject self, jstring data) { report(env, "NativeCB", "s", data); }
PV(RMWebView, SetStateJNI)(JNIEnv *env, jobject self, jint state) { report(env, "SetStateJNI", "i", state); }
PV(RMUtil, onGetConfig)(JNIEnv *env, jclass cls, jstring plist) { report(env, "onGetConfig", "s", plist); }

/* Platform modules */
PV(PVPush, onPushActiveAppNotification)(JNIEnv *env, jclass cls, jstring title, jstring body)
{
    report(env, "onPushActiveAppNotification", "ss", title, body);
}
PV(PVSNS, onShareResult)(JNIEnv *env, jclass cls, jint type, jint result, jstring postId, jstring msg)
{
    report(env, "onShareResult", "iiss", type, result, postId, msg);
}
PV(PVSNS, onInviteResult)(JNIEnv *env, jclass cls, jint type, jint result, jstring error, jstring token, jstring info)
{
    report(env, "onInviteResult", "iisss", type, result, error, token, info);
}
PV(PVSNS, onLoginResult)(JNIEnv *env, jclass cls, jint result, jint callbackId, jstring id, jstring name,
                         jstring email, jstring token, jstring imagePath, jstring info)
{
    report(env, "onLoginResult", "iissssss", result, callbackId, id, name, email, token, imagePath, info);
}
PV(PVSNS, onLogoutResult)(JNIEnv *env, jclass cls, jint result, jint callbackId) { report(env, "onLogoutResult", "ii", result, callbackId); }
PV(PVPurchase, onInitResult)(JNIEnv *env, jclass cls, jint result) { report(env, "onInitResult", "i", result); }
PV(PVPurchase, onGetProductInfoResult)(JNIEnv *env, jclass cls, jint result, jstring data)
{
    report(env, "onGetProductInfoResult", "is", result, data);
}
PV(PVPurchase, onPurchaseResult)(JNIEnv *env, jclass cls, jint result, jstring ref, jstring data)
{
    report(env, "onPurchaseResult", "iss", result, ref, data);
}
PV(PVPurchase, onValidateProductResult)(JNIEnv *env, jclass cls, jint result, jstring ref, jboolean valid)
{
    report(env, "onValidateProductResult", "isz", result, ref, (int) valid);
}
