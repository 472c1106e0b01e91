package com.quavador.kernel;

/**
 * Stand-in for the native voice activity detector: speech is a chunk louder than
 * {@link Utils#VOICED_DBFS}. It reads no resource file.
 */
public class Vad {

    public static boolean isLibLoaded() {
        return true;
    }

    public boolean isSpeech(byte[] data, int length) {
        return Utils.rms(data, length) > Utils.VOICED_DBFS;
    }
}
