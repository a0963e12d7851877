/*
 * Resolves resource ids at run time through Resources.getIdentifier, using the app's own package
 * name.
 */
package com.fenletro.util;

import android.content.Context;

/**
 * Looks resources up by name in the app's package.
 */
public class MResource {

    public static int getLayoutIdByName(Context context, String name) {
        return getIdByName(context, "layout", name);
    }

    public static int getViewIdByName(Context context, String name) {
        return getIdByName(context, "id", name);
    }

    public static int getDrawableIdByName(Context context, String name) {
        return getIdByName(context, "drawable", name);
    }

    public static String getStringValueByName(Context context, String name) {
        return context.getString(getIdByName(context, "string", name));
    }

    private static int getIdByName(Context context, String type, String name) {
        // getIdentifier returns 0 for an unknown name, and getStringValueByName then fails because
        // getString(0) throws Resources.NotFoundException.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
