package com.solnevik.core.res;

import android.content.Context;

/**
 * Looks the SDK's resources up by name, so the screens need no generated R class.
 */
public class UIManager {
    private static int id(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayout(Context context, String name) {
        return id(context, name, "layout");
    }

    public static int getID(Context context, String name) {
        return id(context, name, "id");
    }

    public static int getDrawable(Context context, String name) {
        return id(context, name, "drawable");
    }

    public static String getString(Context context, String name) {
        return context.getString(id(context, name, "string"));
    }
}
