/*
 * Names one kernel resource for the processor's init, which, for each config it checks, copies the
 * asset with the first name to resBinPath when that file is missing and fails unless the path then
 * is a file. getContext reads the process-wide context, so GlobalConfig.setContext has to run
 * first.
 */
package com.quavador.lite.config;

import android.content.Context;

import com.quavador.lite.GlobalConfig;

/**
 * A kernel's resource file, copied at init from the named asset when missing, and custom feed.
 */
public class LocalConfig {

    private String[] assetsResNames;
    private String resBinPath;
    private boolean useCustomFeed;

    public void setAssetsResNames(String[] assetsResNames) {
        this.assetsResNames = assetsResNames;
    }

    public String[] getAssetsResNames() {
        return assetsResNames;
    }

    public void setResBinPath(String resBinPath) {
        this.resBinPath = resBinPath;
    }

    public String getResBinPath() {
        return resBinPath;
    }

    public Context getContext() {
        return GlobalConfig.getContext();
    }

    public void setUseCustomFeed(boolean useCustomFeed) {
        this.useCustomFeed = useCustomFeed;
    }

    public boolean isUseCustomFeed() {
        return useCustomFeed;
    }
}
