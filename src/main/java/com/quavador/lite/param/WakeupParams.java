/*
 * All five values go to wakeup.start at each session start; the empty arrays are the defaults when
 * no words are set.
 */
package com.quavador.lite.param;

/**
 * Wake-up words, each with its threshold and dcheck at the same index.
 */
public class WakeupParams {

    private String[] words = new String[0];
    private String[] thresholds = new String[0];
    private String[] dchecks = new String[0];
    private double snrValidThreshold;
    /**
     * Reaches only the wake-up kernel; the processor's audio cache follows the VprintParams flag
     * of the same name instead.
     */
    private boolean inputContinuousAudio = true;

    public void setWords(String[] words) {
        this.words = words;
    }

    public String[] getWords() {
        return words;
    }

    public void setThresholds(String[] thresholds) {
        this.thresholds = thresholds;
    }

    public String[] getThresholds() {
        return thresholds;
    }

    public void setDchecks(String[] dchecks) {
        this.dchecks = dchecks;
    }

    public String[] getDchecks() {
        return dchecks;
    }

    public void setSnrValidThreshold(double snrValidThreshold) {
        this.snrValidThreshold = snrValidThreshold;
    }

    public double getSnrValidThreshold() {
        return snrValidThreshold;
    }

    public void setInputContinuousAudio(boolean inputContinuousAudio) {
        this.inputContinuousAudio = inputContinuousAudio;
    }

    public boolean isInputContinuousAudio() {
        return inputContinuousAudio;
    }
}
