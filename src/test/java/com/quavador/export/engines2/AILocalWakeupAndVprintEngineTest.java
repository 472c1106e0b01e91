/*
 * Drives AILocalWakeupAndVprintEngine end to end under Robolectric with PCM built by tone. setUp
 * writes one-byte resource files to the files dir and sets bare names, custom feed and the words
 * hello and stop; tearDown destroys until getInstance changes, so each test gets a fresh engine.
 * Events logs each callback as one line, and results pulls one key from every result's JSON,
 * giving "" where it is absent, so wake results show as "" between voiceprint answers.
 */
package com.quavador.export.engines2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import com.quavador.AIError;
import com.quavador.AIResult;
import com.quavador.export.listeners.AILocalWakeupAndVprintListener;
import com.quavador.lite.GlobalConfig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class AILocalWakeupAndVprintEngineTest {

    final AILocalWakeupAndVprintEngine engine = AILocalWakeupAndVprintEngine.getInstance();
    final File dir = RuntimeEnvironment.getApplication().getFilesDir();
    final Events events = new Events();

    /** Each callback as a line. */
    static class Events implements AILocalWakeupAndVprintListener {
        /**
         * A Vector, as the microphone test's callbacks come from the recorder thread; results
         * reads a snapshot.
         */
        final List<String> log = new Vector<>();

        public void onInit(int status) { log.add("init " + status); }
        public void onError(AIError error) { log.add("error " + error.getErrId() + " " + error.getError()); }
        public void onResults(AIResult result) { log.add("result " + result.getResultObject()); }
        public void onRmsChanged(float rmsdB) { log.add("rms " + Math.round(rmsdB)); }
        public void onReadyForSpeech() { log.add("ready"); }
        public void onRawDataReceived(byte[] buffer, int size) { log.add("raw " + size); }
        public void onResultDataReceived(byte[] buffer, int size) { log.add("data " + size + " " + buffer.length); }
        public void onVprintDataReceived(byte[] buffer, int size) { log.add("vprint " + size); }

        List<String> results(String key) throws Exception {
            List<String> values = new ArrayList<>();
            for (String line : log.toArray(new String[0])) {
                if (line.startsWith("result ")) {
                    values.add(new JSONObject(line.substring(7)).optString(key));
                }
            }
            return values;
        }
    }

    /** 16 kHz 16-bit mono; an amplitude over 1 clips. */
    static byte[] tone(double hz, double amplitude, int ms) {
        // ms * 16 samples in ms * 32 bytes, low byte first; sin(PI * hz * i / 8000) is an hz sine
        // at 16 kHz, so tone(200, 0.5, 300) is 9600 bytes, and amplitude 2 clamps every sample
        // where |sin| is above 0.5.
        byte[] pcm = new byte[ms * 32];
        for (int i = 0; i < pcm.length / 2; i++) {
            long s = Math.max(-32768, Math.min(32767, Math.round(amplitude * 32767 * Math.sin(Math.PI * hz * i / 8000))));
            pcm[2 * i] = (byte) s;
            pcm[2 * i + 1] = (byte) (s >> 8);
        }
        return pcm;
    }

    void feed(byte[]... chunks) {
        for (byte[] chunk : chunks) {
            engine.feedData(chunk, chunk.length);
        }
    }

    @Before
    public void setUp() throws Exception {
        GlobalConfig.setContext(RuntimeEnvironment.getApplication());
        for (String name : new String[]{"wakeup.bin", "gender.bin", "vprint.bin", "vad.bin"}) {
            Files.write(new File(dir, name).toPath(), new byte[1]);
        }
        engine.setWakeupResBin("wakeup.bin");
        engine.setGenderResBin("gender.bin");
        engine.setVprintResBin("vprint.bin");
        engine.setVprintModuleFilePath(dir + "/models.json");
        engine.setUseCustomFeed(true);
        engine.setVprintWord(new String[]{"hello", "stop"});
        engine.setWakeupThreshold(new String[]{"0.8", "0.3"});
    }

    @After
    public void tearDown() {
        // One destroy may leave the instance in place, as the last test shows, so it repeats.
        while (AILocalWakeupAndVprintEngine.getInstance() == engine) {
            engine.destroy();
        }
    }

    @Test
    public void initFindsResourcesByNameOrPathAndReportsMissingOnes() {
        engine.init(events);
        engine.setWakeupResBinPath(dir + "/wakeup.bin");
        engine.init(events);
        engine.setGenderResBin("res/gender.bin");
        engine.init(events);
        engine.setGenderResBin("gender.bin");
        engine.setVprintResBinPath("/none/vprint.bin");
        engine.init(events);
        // Bare names and absolute paths both load; each failure gives one error naming the value
        // as set, then init -1.
        assertEquals(List.of("init 0", "init 0", "error 70001 resource not found: res/gender.bin", "init -1",
                "error 70001 resource not found: /none/vprint.bin", "init -1"), events.log);
    }

    @Test
    public void fedAudioWakesEachWordOncePerLoudStretch() throws Exception {
        // A cache of 500 ms is 16000 bytes. The first chunk wakes stop with an rms of
        // 20·log10(0.5/√2) ≈ -9 dB, and its JSON's byte length equals its text after "result ".
        // The first loud chunk wakes hello with the cache at 9600 + 3200 + 9600 = 22400, cut to
        // 16000; the second loud chunk wakes nothing, adding only raw and rms after that line.
        engine.setUseOneShotFunction(true);
        engine.setOneShotCacheTime(500);
        engine.init(events);
        engine.start();
        feed(tone(200, 0.5, 300), new byte[3200], tone(200, 0.9, 300), tone(200, 0.9, 300));
        assertEquals(List.of("stop", "hello"), events.results("wakeupWord"));
        assertEquals(List.of("init 0", "ready", "raw 9600", "rms -9", "data 0 " + (events.log.get(5).length() - 7)),
                events.log.subList(0, 5));
        assertEquals("data 1 16000", events.log.get(events.log.size() - 3));
    }

    @Test
    public void microphoneAudioWakes() throws Exception {
        // Fills each read with a 0.9 tone, so the processor's own recorder drives the session; the
        // loop waits up to 10 s for a wake.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean isBlocking) {
                System.arraycopy(tone(200, 0.9, size / 32), 0, data, offset, size);
                return size;
            }
        });
        engine.setUseCustomFeed(false);
        engine.init(events);
        engine.start();
        for (int i = 0; i < 100 && events.results("wakeupWord").isEmpty(); i++) {
            Thread.sleep(100);
        }
        engine.stop();
        assertEquals("hello", events.results("wakeupWord").get(0));
    }

    @Test
    public void registerTrainsUntilTrainNumAndRefusesClippedAudio() throws Exception {
        engine.setVprintMode("register");
        engine.setSpeakerName("bob");
        engine.setTrainNum(2);
        engine.setClippingRateThreshold(0.01);
        engine.init(events);
        engine.start();
        // Two 0.9 tones bring the count to trainNum 2 and registered; the amplitude-2 tone clips
        // far over 1% of samples and is refused, still with a gender. The vprint entry follows
        // init, ready, raw, rms, data and the wake result, and holds the 9600-byte cache.
        feed(tone(120, 0.9, 300), new byte[3200], tone(120, 0.9, 300), new byte[3200], tone(120, 2, 300));
        assertEquals(List.of("", "training", "", "registered", "", "refused"), events.results("state"));
        assertEquals(List.of("", "male", "", "male", "", "male"), events.results("gender"));
        assertEquals("clipping", events.results("reason").get(5));
        assertEquals("vprint 9600", events.log.get(6));
    }

    private void session(String mode, String speaker, int hz) {
        engine.setVprintMode(mode);
        engine.setSpeakerName(speaker);
        engine.start();
        feed(tone(hz, 0.9, 300));
    }

    @Test
    public void testPicksTheCloserSpeakerAndDeleteRemovesModels() throws Exception {
        engine.init(events);
        session("register", "bob", 120);
        session("register", "ann", 300);
        session("test", "", 300);
        session("test", "", 120);
        session("delete", "bob", 120);
        engine.queryModuleInfo();
        assertEquals(List.of("", "bob", "", "ann", "", "ann", "", "bob", "bob", "", ""), events.results("speaker"));
        JSONArray models = new JSONArray(events.results("models").get(10));
        assertEquals("1 ann", models.length() + " " + models.getJSONObject(0).getString("speaker"));
    }

    @Test
    public void silenceEndsAVoiceprintSessionAfterTheTimeout() {
        // 300 ms of silence, a 0.1 tone counted as speech that resets the count, then 300 and 600
        // ms: the error is the eleventh line after init, ready and four raw/rms pairs, and the
        // last tone is dropped.
        engine.setVadResource("vad.bin");
        engine.setVprintMode("test");
        engine.setVoiceDetectTimeOut(500);
        engine.init(events);
        engine.start();
        feed(new byte[9600], tone(120, 0.1, 300), new byte[9600], new byte[9600], tone(120, 0.9, 300));
        assertEquals("error 70002 no voice in 600 ms", events.log.get(10));
        assertEquals(11, events.log.size());
    }

    /**
     * The second init takes over the listener, so ready reaches only second; the first destroy is
     * expected to keep the instance and the second to drop it.
     */
    @Test
    public void destroyReleasesAfterTheLastInitAndInitSilencesTheEarlierListener() {
        Events second = new Events();
        engine.init(events);
        engine.init(second);
        engine.start();
        engine.destroy();
        assertSame(engine, AILocalWakeupAndVprintEngine.getInstance());
        engine.destroy();
        assertNotSame(engine, AILocalWakeupAndVprintEngine.getInstance());
        assertEquals(List.of("init 0"), events.log);
        assertEquals(List.of("init 0", "ready"), second.log);
    }
}
