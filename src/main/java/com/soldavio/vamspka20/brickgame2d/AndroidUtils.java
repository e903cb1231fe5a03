package com.soldavio.vamspka20.brickgame2d;

import android.util.DisplayMetrics;

/**
 * Both getters read a DisplayMetrics created locally in the call, not one taken from a display.
 */
public class AndroidUtils
{
    public static int GetWidth()
    {
        DisplayMetrics displayMetric = new DisplayMetrics();
        return displayMetric.widthPixels;
    }

    public static int GetHeight()
    {
        DisplayMetrics displayMetric = new DisplayMetrics();
        return displayMetric.heightPixels;
    }
};
