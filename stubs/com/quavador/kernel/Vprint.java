package com.quavador.kernel;

import static java.nio.charset.StandardCharsets.UTF_8;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the native voiceprint kernel. The model of a speaker's word is only the mean
 * zero-crossing rate of its voiced audio and the number of trainings, all kept in one JSON file
 * ([[speaker, word, rate, num], ...]). It reads no resource file and leaves out real speaker
 * features and scoring.
 */
public class Vprint {

    private final Map<List<String>, double[]> models = new LinkedHashMap<>();
    private String modelPath;
    private String upgradeAudioPath;
    private String mode;
    private String speaker;
    private int trainNum;
    private double snrValidThreshold;
    private double clippingRateThreshold;

    public static boolean isLibLoaded() {
        return true;
    }

    public void init(String modelPath, String upgradeAudioPath) {
        this.modelPath = modelPath;
        this.upgradeAudioPath = upgradeAudioPath;
        models.clear();
        try {
            JSONArray rows = new JSONArray(new String(Files.readAllBytes(Paths.get(modelPath)), UTF_8));
            for (int i = 0; i < rows.length(); i++) {
                JSONArray row = rows.getJSONArray(i);
                models.put(Arrays.asList(row.getString(0), row.getString(1)), new double[]{row.getDouble(2), row.getDouble(3)});
            }
        } catch (IOException | JSONException e) {
            // no models yet
        }
    }

    /** Begins a session; returns the result of a delete, or of an upgrade from the upgrade audio file. */
    public String start(String mode, String speaker, String deleteWord, int trainNum,
                        double snrValidThreshold, double clippingRateThreshold) {
        this.mode = mode;
        this.speaker = speaker;
        this.trainNum = trainNum;
        this.snrValidThreshold = snrValidThreshold;
        this.clippingRateThreshold = clippingRateThreshold;
        if ("delete".equals(mode)) {
            models.keySet().removeIf(k -> k.get(0).equals(speaker) && (TextUtils.isEmpty(deleteWord) || k.get(1).equals(deleteWord)));
            save();
            return result(deleteWord, "state", "deleted");
        }
        if (!"upgrade".equals(mode) || TextUtils.isEmpty(upgradeAudioPath)) {
            return null;
        }
        String last = result(null, "reason", "unregistered");
        try {
            byte[] pcm = Files.readAllBytes(Paths.get(upgradeAudioPath));
            for (List<String> key : new ArrayList<>(models.keySet())) {
                last = key.get(0).equals(speaker) ? feed(key.get(1), pcm, pcm.length) : last;
            }
        } catch (IOException e) {
            last = result(null, "reason", "no upgrade audio");
        }
        return last;
    }

    /** Registers, upgrades or tests with the audio of one wake-up on word. */
    public String feed(String word, byte[] data, int length) {
        double rate = Utils.zcr(data, length);
        if ("test".equals(mode)) {
            String best = null;
            double score = -1;
            for (Map.Entry<List<String>, double[]> e : models.entrySet()) {
                double[] m = e.getValue();
                double s = 1 - Math.abs(rate - m[0]) / Math.max(Math.max(rate, m[0]), 1e-9);
                if (e.getKey().get(1).equals(word) && s > score) {
                    best = e.getKey().get(0);
                    score = s;
                }
            }
            return best == null ? result(word, "reason", "unregistered") : result(word, "speaker", best, "score", score);
        }
        double[] m = models.get(Arrays.asList(speaker, word));
        if ("upgrade".equals(mode) && m == null) {
            return result(word, "reason", "unregistered");
        }
        boolean noisy = Utils.snr(data, length) < snrValidThreshold;
        if ("register".equals(mode) && (noisy || Utils.clippingRate(data, length) > clippingRateThreshold)) {
            return result(word, "state", "refused", "reason", noisy ? "snr" : "clipping");
        }
        if (m == null) {
            models.put(Arrays.asList(speaker, word), m = new double[2]);
        }
        m[0] = (m[0] * m[1] + rate) / ++m[1];
        save();
        return result(word, "state", m[1] >= trainNum ? "registered" : "training", "num", (int) m[1]);
    }

    /** Answers op=query with each speaker's words and their training counts. */
    public String set(String cmd) {
        if (!cmd.contains("op=query")) {
            return null;
        }
        List<Map<String, Object>> list = new ArrayList<>();
        models.forEach((k, m) -> list.add(Map.of("speaker", k.get(0), "word", k.get(1), "num", (int) m[1])));
        return new JSONObject(Map.of("models", list)).toString();
    }

    private void save() {
        List<List<Object>> rows = new ArrayList<>();
        models.forEach((k, m) -> rows.add(Arrays.asList(k.get(0), k.get(1), m[0], m[1])));
        try {
            Files.write(Paths.get(modelPath), new JSONArray(rows).toString().getBytes(UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private String result(String word, Object... more) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("mode", mode);
        r.put("speaker", speaker);
        r.put("word", word);
        for (int i = 0; i < more.length; i += 2) {
            r.put((String) more[i], more[i + 1]);
        }
        return new JSONObject(r).toString();
    }
}
