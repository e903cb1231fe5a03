package com.soldavio.vamspka20.brickgame2d;

import android.content.res.Resources;

/**
 * Both getters read the display's metrics, so native code gets the screen size in pixels.
 */
public class AndroidUtils
{
    public static int GetWidth()
    {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int GetHeight()
    {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}
