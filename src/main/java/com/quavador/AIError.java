package com.quavador;

/**
 * An error reported through onError: an id from the constants below and a readable text.
 */
public class AIError {

    /**
     * 70001 comes from init when a resource file is missing even after the asset copy; 70002 comes
     * when a voiceprint session hears no speech in time.
     */
    public static final int ERR_RES_NOT_FOUND = 70001;
    public static final int ERR_VOICE_TIMEOUT = 70002;

    private final int errId;
    private final String error;

    public AIError(int errId, String error) {
        this.errId = errId;
        this.error = error;
    }

    public int getErrId() {
        return errId;
    }

    public String getError() {
        return error;
    }
}
