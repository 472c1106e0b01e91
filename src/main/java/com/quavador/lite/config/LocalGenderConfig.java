/*
 * The gender resource; the processor's init only copies and checks its file.
 */
package com.quavador.lite.config;

public class LocalGenderConfig extends LocalConfig {
}
