/*
 * Keeps one shared engine object that gathers wake-word, voiceprint, gender and VAD settings, then
 * drives the shared LocalWakeupAndVprintProcessor with them. Setters only store values in the
 * config and param objects made by the constructor. init resolves resource locations into the
 * configs and hands them to the processor, together with one ListenerAdapter. start passes the
 * current params. feedData and stop act on the running processor. Each init raises a reference
 * count and each destroy lowers it; the processor is released and the static instance cleared only
 * when the count reaches zero.
 */
package com.quavador.export.engines2;

import android.content.Context;
import android.text.TextUtils;

import com.quavador.AIError;
import com.quavador.AIResult;
import com.quavador.common.Log;
import com.quavador.common.Util;
import com.quavador.export.listeners.AILocalWakeupAndVprintListener;
import com.quavador.kernel.Asrpp;
import com.quavador.kernel.Utils;
import com.quavador.kernel.Vad;
import com.quavador.kernel.Vprint;
import com.quavador.kernel.Wakeup;
import com.quavador.lite.GlobalConfig;
import com.quavador.lite.config.LocalGenderConfig;
import com.quavador.lite.config.LocalVadConfig;
import com.quavador.lite.config.LocalVprintConfig;
import com.quavador.lite.config.LocalWakeupConfig;
import com.quavador.lite.listener.SpeechListener;
import com.quavador.lite.param.AudioSourceParams;
import com.quavador.lite.param.VprintParams;
import com.quavador.lite.param.WakeupOptionParams;
import com.quavador.lite.param.WakeupParams;
import com.quavador.lite.processor.LocalWakeupAndVprintProcessor;

import java.io.File;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class AILocalWakeupAndVprintEngine {

    public static final String TAG = "AILocalVprintEngine";

    /**
     * Shared processor. It is null after destroy releases it, and start, feedData, stop and
     * queryModuleInfo then do nothing; resetSession fetches it again on the next init.
     */
    private LocalWakeupAndVprintProcessor engine;

    /**
     * Params objects are handed to the processor on each start, and config objects on init, so a
     * setter only takes effect at the next call of the matching method.
     */
    private VprintParams vprintParams;
    private LocalVprintConfig vprintConfig;
    private WakeupParams wakeupParams;
    private LocalWakeupConfig wakeupConfig; // 唤醒资源
    private LocalGenderConfig genderConfig;
    private LocalVadConfig vadConfig;
    private AudioSourceParams audioSource;
    private WakeupOptionParams wakeupOptions;
    /**
     * The only SpeechListener the processor ever receives. Its listener field is swapped on each
     * init and cleared on destroy, so an application listener can change without re-registering
     * with the processor.
     */
    private ListenerAdapter listenerAdapter;
    private static AILocalWakeupAndVprintEngine instance = null;

    /**
     * Names and paths stay empty until set. In init an explicit path always wins over the name,
     * and TextUtils.isEmpty treats the empty default as not set.
     */
    private String vprintResBin = "";
    private String vprintResBinPath = "";
    private String genderResBin = "";
    private String genderResBinPath = "";
    private String wakeupResBin = "";
    private String wakeupResBinPath = "";
    private String vadResBinPath = "";
    private String vadResource = "";

    /**
     * Counts init calls minus destroy calls. For example, init, init, destroy leaves 1 and keeps
     * the processor; a further destroy reaches 0 and releases it.
     */
    private AtomicInteger refCount = new AtomicInteger(0);


    /**
     * All settings live in these objects for the life of the singleton, so values set before one
     * init are still in place for the next init or start unless overwritten.
     */
    private AILocalWakeupAndVprintEngine() {
        engine = LocalWakeupAndVprintProcessor.getInstance();

        vprintParams = new VprintParams();
        vprintConfig = new LocalVprintConfig();
        wakeupParams = new WakeupParams();
        wakeupConfig = new LocalWakeupConfig();
        genderConfig = new LocalGenderConfig();
        audioSource = new AudioSourceParams();
        wakeupOptions = new WakeupOptionParams();
        vadConfig = new LocalVadConfig();

        listenerAdapter = new ListenerAdapter();
    }

    /**
     * Runs at the start of each init. It drops the previous application listener before the new
     * one is attached, and fetches the processor again if an earlier destroy nulled it.
     */
    private synchronized void resetSession() {
        refCount.incrementAndGet();
        listenerAdapter.listener = null;
        if (engine == null) {
            engine = LocalWakeupAndVprintProcessor.getInstance();
        }
    }

    /*
     * 判断引擎使用的库是否有效
     */
    public static boolean checkLibValid() {
        // Returns true only if all five native libraries (Vprint, Wakeup, Utils, Asrpp, Vad)
        // report loaded; one missing library makes it false.
        if (!Vprint.isLibLoaded() || !Wakeup.isLibLoaded()
                || !Utils.isLibLoaded() || !Asrpp.isLibLoaded()
                || !Vad.isLibLoaded()) {
            return false;
        }
        return true;
    }

    public static synchronized AILocalWakeupAndVprintEngine getInstance() {
        if (instance == null) {
            instance = new AILocalWakeupAndVprintEngine();
        }
        return instance;
    }

    /**
     * 设置oneshot缓存时长
     *
     * @param value 缓存时长
     */
    public void setOneShotCacheTime(int value) {
        // Writes a static global in GlobalConfig, so the value is shared with everything that
        // reads GlobalConfig, not kept per engine.
        GlobalConfig.oneShotCacheTime = value;
    }

    /**
     * 获取oneshot缓存时长
     */
    public static int getOneShotCacheTime() {
        return GlobalConfig.oneShotCacheTime;
    }

    /**
     * 是否开启oneshot功能
     */
    public void setUseOneShotFunction(boolean status) {
        vprintParams.setUseOneShot(status);
    }

    /**
     * 配置声纹注册资源
     */
    public void setVprintResBin(String vprintResBin) {
        // Only stored here; it is read by init, so it must be set before init is called.
        this.vprintResBin = vprintResBin;
    }

    /**
     * @Deprecated 已弃用 请使用{@link #setVprintResBin(String) vprintResBin}
     */
    @Deprecated
    public void setVprintResFileName(String vprintResFileName) {
        this.vprintResBin = vprintResFileName;
    }

    /**
     * 配置声纹注册资源
     */
    public void setVprintResBinPath(String vprintResBinPath) {
        // When non-empty, this path is used as is in init, and vprintResBin is ignored.
        this.vprintResBinPath = vprintResBinPath;
    }

    /**
     * 配置VAD模型
     */
    public void setVadResBinPath(String vadResBinPath) {
        this.vadResBinPath = vadResBinPath;
    }

    /**
     * 引擎内部使用的VAD 资源名称，需要放在assets或者resource下
     *
     * @param vadResource vad资源路径
     */
    public void setVadResource(String vadResource) {
        this.vadResource = vadResource;
    }

    /**
     * 引擎内部使用的性别模型
     * 配置性别模型
     */
    public void setGenderResBin(String genderResBin) {
        this.genderResBin = genderResBin;
    }

    /**
     * @Deprecated 已弃用 请使用{@link #setGenderResBin(String)}
     */
    @Deprecated
    public void setGenderResFileName(String genderResBin) {
        this.genderResBin = genderResBin;
    }

    /**
     * 配置性别模型
     */
    public void setGenderResBinPath(String genderResBinPath) {
        this.genderResBinPath = genderResBinPath;
    }

    /**
     * 设置唤醒模型
     */
    public void setWakeupResBin(String wakeupResBin) {
        this.wakeupResBin = wakeupResBin;
    }

    /**
     * @Deprecated 已弃用 请使用{@link #setWakeupResBin(String)}
     */
    @Deprecated
    public void setWakeupResFileName(String wakeupResFileName) {
        this.wakeupResBin = wakeupResFileName;
    }

    /**
     * 设置唤醒模型路径
     */
    public void setWakeupResBinPath(String wakeupResBinPath) {
        this.wakeupResBinPath = wakeupResBinPath;
    }

    /**
     * 设置声纹模型文件保存路径
     */
    public void setVprintModuleFilePath(String vprintModuleFilePath) {
        this.vprintConfig.setVprintModelPath(vprintModuleFilePath);
    }

    /**
     * 设置声纹采集模式
     */
    public void setVprintMode(String vprintMode) {
        this.vprintParams.setVprintMode(vprintMode);
    }

    /**
     * 是否使用自定义数据源
     */
    public void setUseCustomFeed(boolean useCustomFeed) {
        // Set on both the voiceprint and wakeup configs so both read audio from feedData instead
        // of their own source; read at init.
        this.vprintConfig.setUseCustomFeed(useCustomFeed);
        this.wakeupConfig.setUseCustomFeed(useCustomFeed);
    }

    /**
     * 设置音频保存路径
     */
    public void setSaveAudioFilePath(String saveAudioFilePath) {
        this.vprintConfig.setSaveAudioFilePath(saveAudioFilePath);
    }

    /**
     * 使用声纹 upgrade 的音频路径
     */
    public void setUpgradeAudioPath(String path) {
        this.vprintConfig.setUpgradeAudioPath(path);
    }

    /**
     * 唤醒词，需要设置匹配唤醒资源里的唤醒词
     */
    public void setVprintWord(String[] vprintWord) {
        // The words go into wakeupParams, not vprintParams, and reach the processor on the next
        // start.
        this.wakeupParams.setWords(vprintWord);
    }

    /**
     * @Deprecated 已弃用 请使用{@link #setWakeupThreshold(String[])}
     */
    @Deprecated
    public void setThreshold(String[] threshold) {
        this.wakeupParams.setThresholds(threshold);
    }

    /**
     * 唤醒阈值，控制唤醒率，需要结合DCheck设置
     */
    public void setWakeupThreshold(String[] threshold) {
        this.wakeupParams.setThresholds(threshold);
    }

    /**
     * @Deprecated 已弃用 {@link #setWakeupDcheck(String[])}
     */
    @Deprecated
    public void setDcheck(String[] dcheck) {
        this.wakeupParams.setDchecks(dcheck);
    }

    public void setWakeupDcheck(String[] dcheck) {
        this.wakeupParams.setDchecks(dcheck);
    }

    /**
     * 返回声纹采集模式
     */
    public String getVprintMode() {
        return vprintParams.getVprintMode();
    }

    /**
     * 判断声纹音频是否有效信噪比阈值
     */
    public void setSNRValidThreshold(double snrValidThreshold) {
        // The SNR threshold goes to both voiceprint and wakeup params, whereas the clipping
        // threshold below goes only to the voiceprint params.
        this.vprintParams.setSnrValidThreshold(snrValidThreshold);
        this.wakeupParams.setSnrValidThreshold(snrValidThreshold);
    }

    /**
     * 判断声纹音频是否有效削波阈值
     */
    public void setClippingRateThreshold(double clippingRateThreshold) {
        this.vprintParams.setClippingRateThreshold(clippingRateThreshold);
    }

    /**
     * 外部是否接入连续音频信息
     */
    public void setInputContinuousAudio(boolean inputContinuousAudio) {
        this.vprintParams.setInputContinuousAudio(inputContinuousAudio);
        this.wakeupParams.setInputContinuousAudio(inputContinuousAudio);
    }

    /**
     * 获取模块信息
     */
    public void queryModuleInfo() {
        // Sends a fixed query command through the processor's set call; nothing happens once the
        // processor has been released.
        if (engine != null) {
            engine.set("{\"env\":\"op=query;\"}");
        }
    }


    /**
     * 设置声纹采集静音时间,声纹录音时间无变化时，超过静音时间，升级返回超时
     */
    public void setVoiceDetectTimeOut(int voiceDetectTimeOut) {
        this.vprintParams.setVoiceDetectTimeout(voiceDetectTimeOut);
    }

    /**
     * 设置发音人
     */
    public void setSpeakerName(String speakerName) {
        this.vprintParams.setSpeakerName(speakerName);
    }

    /**
     * 设置声纹删除音频时需要指定删除连续或者独立
     */
    public void setDeleteWord(String deleteWord) {
        this.vprintParams.setDeleteWord(deleteWord);
    }

    /**
     * 设置声纹训练次数，注册为训练第一次
     */
    public void setTrainNum(int trainNum) {
        this.vprintParams.setTrainNum(trainNum);
    }

    /**
     * 资源名带目录时直接使用该文件（不存在则返回null），否则拼接资源目录
     */
    private static String checkFileForFullPath(Context context, String resName) {
        // resName must be non-null, since the File constructor rejects null. "res/wake.bin" has a
        // parent, so it is returned only if that file exists, else null with a warning. "wake.bin"
        // has none, so it becomes the resource directory plus separator plus name, with no check
        // that the file exists.
        String fullPath = null;
        if (new File(resName).getParent() != null) {
            if (new File(resName).exists()) {
                fullPath = resName;
            } else {
                Log.warn(TAG, "resBin file :" + resName + " not found !!");
            }
        } else {
            fullPath = Util.getResourceDir(context) + File.separator + resName;
        }
        return fullPath;
    }

    /**
     * 默认引擎初始化接口
     */
    public synchronized void init(final AILocalWakeupAndVprintListener listener) {
        // Must come first, so the count is raised and the old listener cleared before the new
        // listener is attached.
        resetSession();
        listenerAdapter.listener = listener;

        // When no explicit path is set, the name is recorded both as the assets name and as a
        // resolved full path.
        if (TextUtils.isEmpty(wakeupResBinPath)) {
            this.wakeupConfig.setAssetsResNames(new String[]{wakeupResBin});
            this.wakeupConfig.setResBinPath(checkFileForFullPath(GlobalConfig.getContext(), wakeupResBin));
        } else {
            this.wakeupConfig.setResBinPath(wakeupResBinPath);
        }

        if (TextUtils.isEmpty(genderResBinPath)) {
            this.genderConfig.setAssetsResNames(new String[]{genderResBin});
            // Gender and voiceprint resolve against their own config's context, while wakeup and
            // VAD use GlobalConfig's context.
            this.genderConfig.setResBinPath(checkFileForFullPath(genderConfig.getContext(), genderResBin));
        } else {
            this.genderConfig.setResBinPath(genderResBinPath);
        }

        // VAD uses its resource name only when no path is set and the name is non-empty. If both
        // are empty, the empty path is passed on as it is.
        if (TextUtils.isEmpty(vadResBinPath) && !TextUtils.isEmpty(vadResource)) {
            this.vadConfig.setAssetsResNames(new String[]{vadResource});
            this.vadConfig.setResBinPath(checkFileForFullPath(GlobalConfig.getContext(), vadResource));
        } else {
            this.vadConfig.setResBinPath(vadResBinPath);
        }

        if (TextUtils.isEmpty(vprintResBinPath)) {
            this.vprintConfig.setAssetsResNames(new String[]{vprintResBin});
            this.vprintConfig.setResBinPath(checkFileForFullPath(vprintConfig.getContext(), vprintResBin));
        } else {
            this.vprintConfig.setResBinPath(vprintResBinPath);
        }

        // The processor reports onInit and later events through listenerAdapter, which forwards
        // them to the listener attached above.
        engine.init(listenerAdapter, wakeupConfig, genderConfig, vprintConfig,vadConfig);
    }

    /**
     * 启动内部处理流程，静音超时，唤醒超时以及升级超时后需要重新调用start。
     */
    public void start() {
        if (engine != null) {
            // Passes the params as they are now, so settings changed since the last start apply
            // here.
            engine.start(wakeupParams, audioSource, vprintParams, wakeupOptions);

        }
    }

    /**
     * @param data
     * @deprecated 已弃用 {@link #feedData(byte[], int)}
     */
    @Deprecated
    public void feedData(byte[] data) {
        if (engine != null) {
            // Uses the whole array as the length, so data must be non-null.
            engine.feedData(data, data.length);
        }
    }

    /**
     * 跟内部线程产生数据
     */
    public void feedData(byte[] data, int length) {
        if (engine != null) {
            engine.feedData(data, length);
        }
    }


    /**
     * 停止内部处理流程
     */
    public void stop() {
        if (engine != null) {
            engine.stop();
        }
    }

    /**
     * 注销引擎，释放引擎资源
     */
    public synchronized void destroy() {
        // Only the call that brings the count to zero releases the processor; earlier calls just
        // detach the listener below.
        if (refCount.decrementAndGet() == 0) {

            Log.debug(TAG, "destroy ref is 0");

            //释放engine资源
            if (engine != null) {
                engine.release();
                engine = null;
            }
            // Clearing the static lets the next getInstance build a fresh object. An old reference
            // can still call init, because resetSession fetches the processor again.
            if (instance != null) {
                instance = null;
            }
        }
        // Runs on every destroy, even when the count stays above zero. Because the adapter is
        // shared, whichever listener is attached stops getting callbacks.
        if (listenerAdapter != null) {
            listenerAdapter.listener = null;
        }
    }

    /**
     * Forwards processor callbacks to the current application listener. Each forward checks for
     * null, so callbacks arriving after destroy or between sessions are dropped.
     */
    final class ListenerAdapter implements SpeechListener {

        AILocalWakeupAndVprintListener listener;

        public ListenerAdapter() {
            listener = null;
        }

        /**
         * onIdle, onCancel, onFinish, onPause and onEvent are deliberately left empty and never
         * reach the application listener.
         */
        @Override
        public final void onIdle() {
        }

        @Override
        public final void onCancel(int status) {
        }

        @Override
        public final void onFinish() {
        }

        @Override
        public final void onPause() {
        }

        @Override
        public final void onError(AIError error) {
            if (listener != null)
                listener.onError(error);
        }

        @Override
        public final void onInit(int status) {
            if (listener != null)
                listener.onInit(status);
        }

        @Override
        public final void onReadyForSpeech() {
            if (listener != null)
                listener.onReadyForSpeech();
        }

        @Override
        public final void onRmsChanged(float rmsdB) {
            if (listener != null)
                listener.onRmsChanged(rmsdB);
        }

        @Override
        public final void onEvent(int type, Map params) {

        }

        @Override
        public final void onResults(AIResult result) {
            if (listener != null) {
                listener.onResults(result);
            }
        }

        @Override
        public final void onRawDataReceived(byte[] data, int size) {
            if (listener != null) {
                listener.onRawDataReceived(data, size);
            }
        }

        /**
         * The listener's size argument receives type; length is not passed on.
         */
        @Override
        public final void onResultDataReceived(byte[] data, int type, int length) {
            if (listener != null)
                listener.onResultDataReceived(data, type);
        }

        @Override
        public final void onVprintDataReceived(byte[] data, int length) {
            if (listener != null) {
                listener.onVprintDataReceived(data, length);
            }
        }
    }
}
