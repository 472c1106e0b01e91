/*
 * Read once by the processor's init: an empty model path becomes vprint.model in the files dir, a
 * non-empty save path makes each session write a new PCM file there, and custom feed set here or
 * in the wake-up config stops the recorder.
 */
package com.quavador.lite.config;

/** Save-audio path: a directory; upgrade audio: a PCM file that upgrade trains from at start. */
public class LocalVprintConfig extends LocalConfig {

    private String vprintModelPath;
    private String saveAudioFilePath;
    private String upgradeAudioPath;

    public void setVprintModelPath(String vprintModelPath) {
        this.vprintModelPath = vprintModelPath;
    }

    public String getVprintModelPath() {
        return vprintModelPath;
    }

    public void setSaveAudioFilePath(String saveAudioFilePath) {
        this.saveAudioFilePath = saveAudioFilePath;
    }

    public String getSaveAudioFilePath() {
        return saveAudioFilePath;
    }

    public void setUpgradeAudioPath(String upgradeAudioPath) {
        this.upgradeAudioPath = upgradeAudioPath;
    }

    public String getUpgradeAudioPath() {
        return upgradeAudioPath;
    }
}
