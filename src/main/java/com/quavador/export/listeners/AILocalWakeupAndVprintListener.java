/*
 * Callbacks an application implements to receive init status, errors, results, RMS energy and raw,
 * wake-word and voiceprint audio, delivered through the engine's ListenerAdapter.
 */
package com.quavador.export.listeners;

import com.quavador.AIError;
import com.quavador.AIResult;

/**
 * 本地引擎回调
 */

public interface AILocalWakeupAndVprintListener {
    void onInit(int status);
    void onError(AIError error);
    void onResults(AIResult results);

    /**
     * 引擎实时返回rms音频能量信息
     */
    void onRmsChanged(float rmsdB);

    /**
     * Description:当引擎欲开始接收语音
     */
    void onReadyForSpeech();

    //原始音频数据返回
    void onRawDataReceived(byte[] buffer, int size);

    /**
     * Description:热词唤醒信息返回
     */
    void onResultDataReceived(byte[] buffer, int size);

    /**
     *声纹音频数据返回
     */
    void onVprintDataReceived(byte[]buffer,int size);
}
