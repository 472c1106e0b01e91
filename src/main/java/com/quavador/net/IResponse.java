/*
 * Read-only view of an HTTP reply: success flag, status code, and body as stream or string.
 */
package com.quavador.net;

import java.io.InputStream;

public interface IResponse {

    /**
     * 是否成功
     */
    boolean isSuccessful();

    /**
     * HTTP返回的code
     */
    int code();

    /**
     * 返回数据流
     */
    InputStream byteStream();

    /**
     * 返回字符串内容
     */
    String string();
}
