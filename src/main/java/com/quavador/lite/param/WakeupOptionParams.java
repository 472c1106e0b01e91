package com.quavador.lite.param;

/**
 * Wake-up start options; none are set yet.
 */
public class WakeupOptionParams {
}
