/*
 * Read by the processor at start for the voiceprint kernel's mode, speaker, delete word, train
 * count and limits, and again on every fed chunk for one-shot, continuous audio, the mode and the
 * silence timeout. The processor keeps this object for the session, so later changes to those
 * chunk-time fields still take effect.
 */
package com.quavador.lite.param;

/**
 * Voiceprint settings of a session: SNR in dB, clipping as a share of samples, timeout in ms. The
 * defaults reject nothing and never time out; with no mode the session only wakes up.
 */
public class VprintParams {

    /**
     * Register, upgrade and test score the cached audio on each wake and allow the silence
     * timeout; delete does neither.
     */
    public static final String MODE_REGISTER = "register";
    public static final String MODE_UPGRADE = "upgrade";
    public static final String MODE_TEST = "test";
    public static final String MODE_DELETE = "delete";

    /**
     * On each wake the cached audio also goes out as binary result data.
     */
    private boolean useOneShot;
    private String vprintMode;
    private double snrValidThreshold;
    private double clippingRateThreshold = 1;
    /**
     * True grows the cache across chunks up to oneShotCacheTime; false keeps only the latest
     * chunk.
     */
    private boolean inputContinuousAudio = true;
    /**
     * In ms; 0 disables the timeout, and it also needs a VAD resource path.
     */
    private int voiceDetectTimeout;
    private String speakerName;
    private String deleteWord;
    private int trainNum = 1;

    public void setUseOneShot(boolean useOneShot) {
        this.useOneShot = useOneShot;
    }

    public boolean isUseOneShot() {
        return useOneShot;
    }

    public void setVprintMode(String vprintMode) {
        this.vprintMode = vprintMode;
    }

    public String getVprintMode() {
        return vprintMode;
    }

    public void setSnrValidThreshold(double snrValidThreshold) {
        this.snrValidThreshold = snrValidThreshold;
    }

    public double getSnrValidThreshold() {
        return snrValidThreshold;
    }

    public void setClippingRateThreshold(double clippingRateThreshold) {
        this.clippingRateThreshold = clippingRateThreshold;
    }

    public double getClippingRateThreshold() {
        return clippingRateThreshold;
    }

    public void setInputContinuousAudio(boolean inputContinuousAudio) {
        this.inputContinuousAudio = inputContinuousAudio;
    }

    public boolean isInputContinuousAudio() {
        return inputContinuousAudio;
    }

    public void setVoiceDetectTimeout(int voiceDetectTimeout) {
        this.voiceDetectTimeout = voiceDetectTimeout;
    }

    public int getVoiceDetectTimeout() {
        return voiceDetectTimeout;
    }

    public void setSpeakerName(String speakerName) {
        this.speakerName = speakerName;
    }

    public String getSpeakerName() {
        return speakerName;
    }

    public void setDeleteWord(String deleteWord) {
        this.deleteWord = deleteWord;
    }

    public String getDeleteWord() {
        return deleteWord;
    }

    public void setTrainNum(int trainNum) {
        this.trainNum = trainNum;
    }

    public int getTrainNum() {
        return trainNum;
    }
}
