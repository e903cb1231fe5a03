package com.soldavio.vamspka20.brickgame2d;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Both getters read the display's metrics, so native code gets the screen size in pixels.
 */
public class AndroidUtils
{
    public static int GetWidth()
    {
        DisplayMetrics displayMetric = Resources.getSystem().getDisplayMetrics();
        return displayMetric.widthPixels;
    }

    public static int GetHeight()
    {
        DisplayMetrics displayMetric = Resources.getSystem().getDisplayMetrics();
        return displayMetric.heightPixels;
    }
};
