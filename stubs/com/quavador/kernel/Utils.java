package com.quavador.kernel;

/**
 * Stand-in for the native utility library: plain Java measures of 16 kHz 16-bit little-endian
 * mono PCM, some over 10 ms frames; only those that the processor and the stand-ins call.
 */
public class Utils {

    /** Frames louder than this (dBFS) are voiced. */
    public static final double VOICED_DBFS = -40;
    private static final int FRAME = 160;

    public static boolean isLibLoaded() {
        return true;
    }

    private static int sample(byte[] data, int i) {
        return (short) ((data[2 * i] & 0xff) | (data[2 * i + 1] << 8));
    }

    /** RMS of samples [from, to) in dBFS; silence gives about -90. */
    private static double db(byte[] data, int from, int to) {
        double sum = 0;
        for (int i = from; i < to; i++) {
            sum += Math.pow(sample(data, i), 2);
        }
        return 20 * Math.log10(Math.max(Math.sqrt(sum / Math.max(1, to - from)), 1) / 32768);
    }

    public static double rms(byte[] data, int length) {
        return db(data, 0, length / 2);
    }

    public static int peak(byte[] data, int length) {
        int peak = 0;
        for (int i = 0; i < length / 2; i++) {
            peak = Math.max(peak, Math.abs(sample(data, i)));
        }
        return peak;
    }

    /** Share of samples at full scale. */
    public static double clippingRate(byte[] data, int length) {
        int clipped = 0;
        for (int i = 0; i < length / 2; i++) {
            clipped += Math.abs(sample(data, i)) >= 32767 ? 1 : 0;
        }
        return clipped / Math.max(1.0, length / 2);
    }

    /** Sign changes a sample in the voiced frames; a tone of f Hz gives f / 8000. */
    public static double zcr(byte[] data, int length) {
        int crossings = 0;
        int samples = 0;
        for (int f = 0; f + FRAME <= length / 2; f += FRAME) {
            if (db(data, f, f + FRAME) > VOICED_DBFS) {
                for (int i = f + 1; i < f + FRAME; i++) {
                    crossings += (sample(data, i - 1) < 0) != (sample(data, i) < 0) ? 1 : 0;
                }
                samples += FRAME;
            }
        }
        return crossings / Math.max(1.0, samples);
    }

    /** Rough SNR in dB: the loudest frame against the quietest. */
    public static double snr(byte[] data, int length) {
        double loud = -100;
        double quiet = 0;
        for (int f = 0; f + FRAME <= length / 2; f += FRAME) {
            loud = Math.max(loud, db(data, f, f + FRAME));
            quiet = Math.min(quiet, db(data, f, f + FRAME));
        }
        return Math.max(0, loud - quiet);
    }
}
