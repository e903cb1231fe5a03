/*
 * Stand-in for the game engine, libVamSPK2.0, which is not rebuilt here. Each JNI function of
 * JNIBridge prints one line, made from what it was handed, through Java's System.out. There is
 * no game logic and no drawing.
 */
#include <jni.h>
#include <stdio.h>

static void Print(JNIEnv *env, const char *line)
{
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jobject out = (*env)->GetStaticObjectField(env, system,
        (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;"));
    jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println", "(Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
}

static jint CallUtils(JNIEnv *env, const char *name)
{
    jclass utils = (*env)->FindClass(env, "com/soldavio/vamspka20/brickgame2d/AndroidUtils");
    return (*env)->CallStaticIntMethod(env, utils, (*env)->GetStaticMethodID(env, utils, name, "()I"));
}

JNIEXPORT void JNICALL Java_com_soldavio_vamspka20_brickgame2d_JNIBridge_NativeInit(JNIEnv *env, jclass cls)
{
    char line[96];
    snprintf(line, sizeof line, "VamSPK2.0: NativeInit %d x %d", CallUtils(env, "GetWidth"), CallUtils(env, "GetHeight"));
    Print(env, line);
}

JNIEXPORT void JNICALL Java_com_soldavio_vamspka20_brickgame2d_JNIBridge_NativePause(JNIEnv *env, jclass cls)
{
    Print(env, "VamSPK2.0: NativePause");
}

JNIEXPORT void JNICALL Java_com_soldavio_vamspka20_brickgame2d_JNIBridge_NativeResume(JNIEnv *env, jclass cls)
{
    Print(env, "VamSPK2.0: NativeResume");
}

JNIEXPORT void JNICALL Java_com_soldavio_vamspka20_brickgame2d_JNIBridge_NativeSurfaceChanged(JNIEnv *env, jclass cls, jobject surface, jint width, jint height)
{
    char line[96];
    snprintf(line, sizeof line, "VamSPK2.0: NativeSurfaceChanged %s %d x %d", surface == NULL ? "null" : "surface", width, height);
    Print(env, line);
}

JNIEXPORT void JNICALL Java_com_soldavio_vamspka20_brickgame2d_JNIBridge_NativeTouch(JNIEnv *env, jclass cls, jint state, jint id, jfloat x, jfloat y)
{
    char line[96];
    snprintf(line, sizeof line, "VamSPK2.0: NativeTouch state=%d id=%d x=%.1f y=%.1f", state, id, x, y);
    Print(env, line);
}
