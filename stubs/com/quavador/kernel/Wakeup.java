package com.quavador.kernel;

import org.json.JSONObject;

import java.io.File;
import java.util.Map;

/**
 * Stand-in for the native wake-up kernel. It has no acoustic model: a chunk's confidence is its
 * peak over full scale, and the first word whose threshold that reaches wakes, once per loud
 * stretch. It checks that the resource file is there but does not read it, and leaves out the
 * dchecks, the SNR threshold and the continuity flag.
 */
public class Wakeup {

    private String[] words = new String[0];
    private String[] thresholds = new String[0];
    private boolean armed = true;

    public static boolean isLibLoaded() {
        return true;
    }

    /** 0, or -1 when the resource file is missing. */
    public int init(String resBinPath) {
        return new File(resBinPath).isFile() ? 0 : -1;
    }

    public void start(String[] words, String[] thresholds, String[] dchecks,
                      double snrValidThreshold, boolean inputContinuousAudio) {
        this.words = words;
        this.thresholds = thresholds;
        armed = true;
    }

    /** The wake-up JSON, or null. */
    public String feed(byte[] data, int length) {
        double confidence = Utils.peak(data, length) / 32767.0;
        for (int i = 0; i < words.length; i++) {
            if (i < thresholds.length && confidence >= Double.parseDouble(thresholds[i])) {
                if (!armed) {
                    return null;
                }
                armed = false;
                return new JSONObject(Map.of("wakeupWord", words[i], "confidence", confidence)).toString();
            }
        }
        armed = true;
        return null;
    }
}
