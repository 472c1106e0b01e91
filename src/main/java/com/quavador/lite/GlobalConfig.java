package com.quavador.lite;

import android.content.Context;

/**
 * Settings shared by the whole process.
 */
public class GlobalConfig {

    /** ms of the latest audio kept for one-shot and voiceprint. */
    public static int oneShotCacheTime = 1200;

    /**
     * This is null until setContext runs, and every LocalConfig.getContext and the asset copy at
     * init read it.
     */
    private static Context context;

    /** The caller hands the app context in once, before init. */
    public static void setContext(Context context) {
        // Keeps the application context, so no Activity is held for the life of the process.
        GlobalConfig.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
