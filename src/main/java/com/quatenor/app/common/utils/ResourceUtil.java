/*
 * Reads a color state list through the context's resources.
 */
package com.quatenor.app.common.utils;

import android.content.Context;
import android.content.res.ColorStateList;

/**
 * Reads the app's resources.
 */
public class ResourceUtil {

    public static ColorStateList getColorStateList(Context context, int resId) {
        return context.getResources().getColorStateList(resId);
    }
}
