package com.DrareNex.mobile.utils;

import android.content.res.Resources;

/**
 * Converts sizes between units with the device's display density.
 */
public class ConvertSizeUtils {
    public static float convertDpToPixel(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
