/*
 * Runs one wake-up and voiceprint session at a time over 16 kHz PCM, read by its own recorder
 * thread or handed in through feedData. init must succeed before start does anything: it copies
 * missing resources from assets, checks them, loads the voiceprint models and the wake-up kernel,
 * and reports through onInit. Each fed chunk is reported, saved, added to a rolling cache and
 * passed to wake-up; on a wake, register, upgrade and test modes also score the cache by
 * voiceprint and gender. Every public method locks the instance, so recorder feeds never
 * interleave with start or stop.
 */
package com.quavador.lite.processor;

import static java.nio.charset.StandardCharsets.UTF_8;
import static java.nio.file.StandardOpenOption.APPEND;
import static java.nio.file.StandardOpenOption.CREATE;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.text.TextUtils;

import com.quavador.AIError;
import com.quavador.AIResult;
import com.quavador.common.Log;
import com.quavador.common.Util;
import com.quavador.kernel.Asrpp;
import com.quavador.kernel.Utils;
import com.quavador.kernel.Vad;
import com.quavador.kernel.Vprint;
import com.quavador.kernel.Wakeup;
import com.quavador.lite.GlobalConfig;
import com.quavador.lite.config.LocalConfig;
import com.quavador.lite.config.LocalGenderConfig;
import com.quavador.lite.config.LocalVadConfig;
import com.quavador.lite.config.LocalVprintConfig;
import com.quavador.lite.config.LocalWakeupConfig;
import com.quavador.lite.listener.SpeechListener;
import com.quavador.lite.param.AudioSourceParams;
import com.quavador.lite.param.VprintParams;
import com.quavador.lite.param.WakeupOptionParams;
import com.quavador.lite.param.WakeupParams;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

/**
 * Runs the kernels on 16 kHz 16-bit mono PCM (32 bytes a ms). Callbacks run on the feeding thread.
 */
public class LocalWakeupAndVprintProcessor {

    public static final int INIT_OK = 0;
    public static final int INIT_FAILED = -1;
    private static final String TAG = "WakeupAndVprintProcessor";

    private static LocalWakeupAndVprintProcessor instance;

    private final Wakeup wakeup = new Wakeup();
    private final Asrpp asrpp = new Asrpp();
    private final Vprint vprint = new Vprint();
    private final Vad vad = new Vad();
    private SpeechListener listener;
    /**
     * Cleared at the top of each init and set only when every checked resource exists and
     * wakeup.init returns 0.
     */
    private boolean inited;
    private boolean vadLoaded;
    private boolean customFeed;
    private String saveAudioPath;

    /**
     * False before the first start and after stop, so feedData drops late chunks and never reads
     * vprintParams while it is null.
     */
    private boolean running;
    private VprintParams vprintParams;
    private Path saveAudio;
    /**
     * Read by the recorder loop without the lock; a thread keeps recording only while this field
     * points at it.
     */
    private volatile Thread recorder;
    /**
     * Newest audio, at most oneShotCacheTime * 32 bytes; always replaced rather than written into,
     * so arrays already handed to listeners never change.
     */
    private byte[] cache = new byte[0];
    private int silentMs;

    public static synchronized LocalWakeupAndVprintProcessor getInstance() {
        if (instance == null) {
            instance = new LocalWakeupAndVprintProcessor();
        }
        return instance;
    }

    public synchronized void init(SpeechListener listener, LocalWakeupConfig wakeupConfig,
                                  LocalGenderConfig genderConfig, LocalVprintConfig vprintConfig,
                                  LocalVadConfig vadConfig) {
        this.listener = listener;
        inited = false;
        vadLoaded = !TextUtils.isEmpty(vadConfig.getResBinPath());
        // VAD is checked only when its path is set; the first missing resource ends init, so later
        // ones are neither copied nor checked.
        for (LocalConfig config : vadLoaded ? new LocalConfig[]{wakeupConfig, genderConfig, vprintConfig, vadConfig}
                : new LocalConfig[]{wakeupConfig, genderConfig, vprintConfig}) {
            String path = config.getResBinPath();
            String[] names = config.getAssetsResNames();
            // Only the first asset name is copied and an existing file is kept; a failed copy is
            // only logged and then caught by the file check below.
            if (names != null && path != null && !new File(path).exists()) {
                try (InputStream in = config.getContext().getAssets().open(names[0])) {
                    Files.copy(in, Paths.get(path));
                } catch (IOException e) {
                    Log.warn(TAG, "no asset " + names[0]);
                }
            }
            if (path == null || !new File(path).isFile()) {
                listener.onError(new AIError(AIError.ERR_RES_NOT_FOUND,
                        "resource not found: " + (path == null ? names[0] : path)));
                listener.onInit(INIT_FAILED);
                return;
            }
        }
        // An empty model path falls back to vprint.model in the app's files dir.
        String modelPath = vprintConfig.getVprintModelPath();
        if (TextUtils.isEmpty(modelPath)) {
            modelPath = Util.getResourceDir(vprintConfig.getContext()) + "/vprint.model";
        }
        vprint.init(modelPath, vprintConfig.getUpgradeAudioPath());
        customFeed = wakeupConfig.isUseCustomFeed() || vprintConfig.isUseCustomFeed();
        saveAudioPath = vprintConfig.getSaveAudioFilePath();
        inited = wakeup.init(wakeupConfig.getResBinPath()) == 0;
        listener.onInit(inited ? INIT_OK : INIT_FAILED);
    }

    public synchronized void start(WakeupParams wakeupParams, AudioSourceParams audioSource,
                                   VprintParams vprintParams, WakeupOptionParams options) {
        if (!inited) {
            return;
        }
        // Ends any earlier session, retiring its recorder thread and save file.
        stop();
        this.vprintParams = vprintParams;
        wakeup.start(wakeupParams.getWords(), wakeupParams.getThresholds(), wakeupParams.getDchecks(),
                wakeupParams.getSnrValidThreshold(), wakeupParams.isInputContinuousAudio());
        // A non-null answer from the kernel's start is reported before onReadyForSpeech.
        String result = vprint.start(vprintParams.getVprintMode(), vprintParams.getSpeakerName(),
                vprintParams.getDeleteWord(), vprintParams.getTrainNum(),
                vprintParams.getSnrValidThreshold(), vprintParams.getClippingRateThreshold());
        if (result != null) {
            listener.onResults(new AIResult(result));
        }
        if (!TextUtils.isEmpty(saveAudioPath)) {
            new File(saveAudioPath).mkdirs();
            saveAudio = Paths.get(saveAudioPath, System.currentTimeMillis() + ".pcm");
        }
        cache = new byte[0];
        silentMs = 0;
        running = true;
        listener.onReadyForSpeech();
        if (!customFeed) {
            // Assigned before the thread starts, so the loop in record sees itself as current.
            recorder = new Thread(() -> record(audioSource));
            recorder.start();
        }
    }

    /**
     * Feeds each positive read from this thread, so callbacks run here; the buffer is reused,
     * which is why feedData copies what it keeps. The loop ends when stop clears recorder or a new
     * start replaces it.
     */
    private void record(AudioSourceParams audioSource) {
        int size = AudioRecord.getMinBufferSize(audioSource.getSampleRate(),
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord audioRecord = new AudioRecord(audioSource.getAudioSource(), audioSource.getSampleRate(),
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
        byte[] buffer = new byte[size];
        audioRecord.startRecording();
        while (recorder == Thread.currentThread()) {
            int read = audioRecord.read(buffer, 0, size);
            if (read > 0) {
                feedData(buffer, read);
            }
        }
        audioRecord.stop();
        audioRecord.release();
    }

    public synchronized void feedData(byte[] data, int length) {
        if (!running) {
            return;
        }
        listener.onRawDataReceived(data, length);
        // Only length bytes are written, as data may be a larger reused buffer; failures are
        // logged and the session goes on.
        if (saveAudio != null) {
            try {
                Files.write(saveAudio, Arrays.copyOf(data, length), CREATE, APPEND);
            } catch (IOException e) {
                Log.warn(TAG, "audio not saved: " + e);
            }
        }
        listener.onRmsChanged((float) Utils.rms(data, length));
        // Continuous audio appends the chunk to the cache; otherwise the cache restarts as this
        // chunk alone. Only the newest oneShotCacheTime * 32 bytes stay: at 1200 ms that is 38400,
        // so a full cache plus a 9600-byte chunk loses its oldest 9600 bytes.
        byte[] all = Arrays.copyOf(cache, vprintParams.isInputContinuousAudio() ? cache.length + length : length);
        System.arraycopy(data, 0, all, all.length - length, length);
        cache = Arrays.copyOfRange(all, Math.max(0, all.length - GlobalConfig.oneShotCacheTime * 32), all.length);

        String mode = vprintParams.getVprintMode();
        boolean live = Arrays.asList(VprintParams.MODE_REGISTER, VprintParams.MODE_UPGRADE, VprintParams.MODE_TEST)
                .contains(mode);
        // Counted only in live modes with VAD loaded and a positive timeout: speech resets the
        // count, other chunks add length / 32 ms. With 500 ms, two silent 9600-byte chunks give
        // 300 then 600, and the second ends the session before wake-up sees it.
        if (live && vadLoaded && vprintParams.getVoiceDetectTimeout() > 0) {
            silentMs = vad.isSpeech(data, length) ? 0 : silentMs + length / 32;
            if (silentMs >= vprintParams.getVoiceDetectTimeout()) {
                listener.onError(new AIError(AIError.ERR_VOICE_TIMEOUT, "no voice in " + silentMs + " ms"));
                stop();
                return;
            }
        }
        // Null means no wake; a wake goes out as UTF-8 bytes, then as a result.
        String wake = wakeup.feed(data, length);
        if (wake == null) {
            return;
        }
        byte[] json = wake.getBytes(UTF_8);
        listener.onResultDataReceived(json, AIResult.TYPE_JSON, json.length);
        listener.onResults(new AIResult(wake));
        if (vprintParams.isUseOneShot()) {
            listener.onResultDataReceived(cache, AIResult.TYPE_BINARY, cache.length);
        }
        // The wake word picks the voiceprint model, and the gender of the same cached audio is
        // merged into the answer; a JSON error is rethrown unchecked to the feeding thread.
        if (live) {
            listener.onVprintDataReceived(cache, cache.length);
            try {
                String word = new JSONObject(wake).getString("wakeupWord");
                JSONObject result = new JSONObject(vprint.feed(word, cache, cache.length));
                result.put("gender", asrpp.gender(cache, cache.length));
                listener.onResults(new AIResult(result.toString()));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Hands a raw JSON command to the voiceprint kernel and reports its answer. */
    public synchronized void set(String json) {
        String result = vprint.set(json);
        if (result != null) {
            listener.onResults(new AIResult(result));
        }
    }

    /**
     * Clears flags only: the recorder leaves its loop after its current read, later feeds are
     * dropped and the next start opens a new save file; no listener is called.
     */
    public synchronized void stop() {
        running = false;
        recorder = null;
        saveAudio = null;
    }

    /** Stops all and drops the kernels with this processor; getInstance then makes a new one. */
    public synchronized void release() {
        stop();
        // getInstance locks the class too, so clearing the instance and creating one never
        // overlap.
        synchronized (LocalWakeupAndVprintProcessor.class) {
            instance = null;
        }
    }
}
