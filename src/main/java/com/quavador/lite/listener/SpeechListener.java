package com.quavador.lite.listener;

import com.quavador.AIError;
import com.quavador.AIResult;

import java.util.Map;

/**
 * Callbacks of the processor. They run on the thread that feeds the audio.
 */
public interface SpeechListener {
    /**
     * LocalWakeupAndVprintProcessor calls none of onIdle, onCancel, onFinish, onPause or onEvent.
     */
    void onIdle();
    void onCancel(int status);
    void onFinish();
    void onPause();
    /**
     * A failed init calls this first, then onInit(INIT_FAILED).
     */
    void onError(AIError error);
    void onInit(int status);
    void onReadyForSpeech();
    void onRmsChanged(float rmsdB);
    void onEvent(int type, Map params);
    void onResults(AIResult result);
    void onRawDataReceived(byte[] data, int size);
    /**
     * In every call the processor makes, length equals data.length.
     */
    void onResultDataReceived(byte[] data, int type, int length);
    void onVprintDataReceived(byte[] data, int length);
}
