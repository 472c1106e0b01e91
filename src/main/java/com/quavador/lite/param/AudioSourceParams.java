package com.quavador.lite.param;

import android.media.MediaRecorder;

/**
 * What the processor's recorder reads: 16 kHz from the microphone.
 */
public class AudioSourceParams {

    /**
     * There are no setters. The processor's 32-bytes-per-ms arithmetic assumes these 16 kHz 16-bit
     * values.
     */
    private int sampleRate = 16000;
    private int audioSource = MediaRecorder.AudioSource.MIC;

    public int getSampleRate() {
        return sampleRate;
    }

    public int getAudioSource() {
        return audioSource;
    }
}
