/*
 * Declares static native methods through which the Java activities pass lifecycle, surface and
 * touch events to native code.
 */
package com.soldavio.vamspka20.brickgame2d;

import android.view.Surface;

public class JNIBridge
{
    public static native void NativeInit();
    public static native void NativePause();
    public static native void NativeResume();
    public static native void NativeSurfaceChanged(Surface surface, int width, int height);
    public static native void NativeTouch(int state, int id, float x, float y);
}
