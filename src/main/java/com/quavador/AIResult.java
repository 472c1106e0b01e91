package com.quavador;

/**
 * A result reported through onResults: the JSON text.
 */
public class AIResult {

    /** onResultDataReceived types: JSON text, or PCM audio. */
    public static final int TYPE_JSON = 0;
    /**
     * With TYPE_BINARY the bytes are the one-shot cache of the latest audio, not JSON.
     */
    public static final int TYPE_BINARY = 1;

    private final String resultObject;

    public AIResult(String resultObject) {
        this.resultObject = resultObject;
    }

    public String getResultObject() {
        return resultObject;
    }
}
