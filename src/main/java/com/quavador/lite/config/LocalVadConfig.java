/*
 * An empty path leaves both the VAD check and the silence timeout off.
 */
package com.quavador.lite.config;

public class LocalVadConfig extends LocalConfig {
}
