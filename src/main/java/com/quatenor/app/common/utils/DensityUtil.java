/*
 * Reads the display metrics of the context's resources.
 */
package com.quatenor.app.common.utils;

import android.content.Context;

/**
 * Converts dp to pixels for the screen's density, and tells the screen's width.
 */
public class DensityUtil {

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 10 dp at density 2.75 is 27.5,
        // which gives 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
