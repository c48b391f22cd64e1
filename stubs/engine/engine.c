/*
 * Stand-in for the game's native engine (libblast), which this project does not have.
 * It implements every native method of the Java host layer and does no game work: each call is
 * reported with its arguments on Java's System.out, as "engine: Name(args)", so a run shows what
 * the engine was told. The raw pointer event ids are distinct, and the exit code is 0.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

enum { kIdUndefined = 0, kIdRawPointerCancel, kIdRawPointerDown, kIdRawPointerMove, kIdRawPointerUp };

static void report(JNIEnv *env, const char *format, ...)
{
    char line[256] = "engine: ";
    va_list args;
    va_start(args, format);
    vsnprintf(line + 8, sizeof(line) - 8, format, args);
    va_end(args);

    jclass systemClass = (*env)->FindClass(env, "java/lang/System");
    jfieldID outField = (*env)->GetStaticFieldID(env, systemClass, "out", "Ljava/io/PrintStream;");
    jobject out = (*env)->GetStaticObjectField(env, systemClass, outField);
    jclass printStreamClass = (*env)->GetObjectClass(env, out);
    jmethodID println = (*env)->GetMethodID(env, printStreamClass, "println", "(Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
}

#define CALL(cls, name) JNIEXPORT void JNICALL Java_com_ea_##cls##_##name(JNIEnv *env, jobject self) { report(env, #name "()"); }
#define FLAG(cls, name) JNIEXPORT void JNICALL Java_com_ea_##cls##_##name(JNIEnv *env, jobject self, jboolean flag) { report(env, #name "(%s)", flag ? "true" : "false"); }
#define ID(name, value) JNIEXPORT jint JNICALL Java_com_ea_blast_TouchSurfaceAndroid_##name(JNIEnv *env, jclass cls) { return value; }

/* com.ea.blast.MainActivity */
CALL(blast_MainActivity, NativeOnCreate)
CALL(blast_MainActivity, NativeOnPause)
CALL(blast_MainActivity, NativeOnResume)
CALL(blast_MainActivity, NativeOnStop)
CALL(blast_MainActivity, NativeOnLowMemory)
CALL(blast_MainActivity, NativeOsExit)
CALL(blast_MainActivity, NativeOnScreenOff)
CALL(blast_MainActivity, NativeOnOrientationChanged)
FLAG(blast_MainActivity, NativeOnWindowFocusChanged)

JNIEXPORT jint JNICALL Java_com_ea_blast_MainActivity_NativeGetExitCode(JNIEnv *env, jobject self)
{
    report(env, "NativeGetExitCode() = 0");
    return 0;
}

/* com.ea.blast.TouchSurfaceAndroid */
ID(NativeGetIdUndefined, kIdUndefined)
ID(NativeGetIdRawPointerCancel, kIdRawPointerCancel)
ID(NativeGetIdRawPointerDown, kIdRawPointerDown)
ID(NativeGetIdRawPointerMove, kIdRawPointerMove)
ID(NativeGetIdRawPointerUp, kIdRawPointerUp)

JNIEXPORT void JNICALL Java_com_ea_blast_TouchSurfaceAndroid_NativeOnPointerEvent(JNIEnv *env, jclass cls,
        jint event, jint source, jint id, jfloat x, jfloat y)
{
    report(env, "NativeOnPointerEvent(event=%d, module=%d, pointer=%d, x=%.1f, y=%.1f)", event, source, id, x, y);
}

/* com.ea.blast.KeyboardAndroid */
JNIEXPORT void JNICALL Java_com_ea_blast_KeyboardAndroid_NativeOnKeyDown(JNIEnv *env, jclass cls, jint module, jint keyCode, jboolean alt)
{
    report(env, "NativeOnKeyDown(module=%d, key=%d, alt=%s)", module, keyCode, alt ? "true" : "false");
}

JNIEXPORT void JNICALL Java_com_ea_blast_KeyboardAndroid_NativeOnKeyUp(JNIEnv *env, jclass cls, jint module, jint keyCode, jboolean alt)
{
    report(env, "NativeOnKeyUp(module=%d, key=%d, alt=%s)", module, keyCode, alt ? "true" : "false");
}

JNIEXPORT void JNICALL Java_com_ea_blast_KeyboardAndroid_NativeOnCharacter(JNIEnv *env, jclass cls, jint module, jint character)
{
    report(env, "NativeOnCharacter(module=%d, char=%d)", module, character);
}

JNIEXPORT void JNICALL Java_com_ea_blast_KeyboardAndroid_NativeOnKeyboardVisibilityChanged(JNIEnv *env, jclass cls, jint module, jboolean visible)
{
    report(env, "NativeOnKeyboardVisibilityChanged(module=%d, visible=%s)", module, visible ? "true" : "false");
}

JNIEXPORT void JNICALL Java_com_ea_blast_KeyboardAndroid_NativeOnNavigationVisibilityChanged(JNIEnv *env, jclass cls, jint module, jboolean visible)
{
    report(env, "NativeOnNavigationVisibilityChanged(module=%d, visible=%s)", module, visible ? "true" : "false");
}

/* com.ea.blast.AndroidView */
CALL(blast_AndroidView, NativeOnSurfaceCreated)
CALL(blast_AndroidView, NativeOnDrawFrame)

JNIEXPORT void JNICALL Java_com_ea_blast_AndroidView_NativeOnSurfaceChanged(JNIEnv *env, jclass cls, jint width, jint height)
{
    report(env, "NativeOnSurfaceChanged(%dx%d)", width, height);
}

/* com.ea.easp.EASPHandler */
CALL(easp_EASPHandler, initEASPJNI)
CALL(easp_EASPHandler, shutdownEASPJNI)
