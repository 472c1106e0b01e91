/*
 * Its resource path is the one wakeup.init loads at the end of init.
 */
package com.quavador.lite.config;

public class LocalWakeupConfig extends LocalConfig {
}
