package com.quavador.common;

import android.content.Context;

public class Util {

    /**
     * The app's files dir, where bare resource names resolve.
     */
    public static String getResourceDir(Context context) {
        // This path has no trailing slash, so callers append "/name" themselves.
        return context.getFilesDir().getAbsolutePath();
    }
}
