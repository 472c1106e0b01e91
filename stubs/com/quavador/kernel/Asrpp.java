package com.quavador.kernel;

/**
 * Stand-in for the native gender kernel: it guesses from the voiced pitch, taken from the
 * zero-crossing rate, and reads no resource file.
 */
public class Asrpp {

    public static boolean isLibLoaded() {
        return true;
    }

    public String gender(byte[] data, int length) {
        return Utils.zcr(data, length) * 8000 < 165 ? "male" : "female";
    }
}
