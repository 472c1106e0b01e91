/*
 * Pluggable HTTP client: post JSON or get a URL, reporting through Callback; cancel aborts.
 */
package com.quavador.net;

/**
 * HTTP接口定义
 */
public interface IHttp {
    void post(String url, String json, Callback callback);
    void get(String url, Callback callback);
    void cancel();
}
