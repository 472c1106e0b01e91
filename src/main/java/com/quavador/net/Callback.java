package com.quavador.net;

import java.io.IOException;

/**
 * Completion callback for IHttp requests. onResponse may throw IOException while reading the
 * response.
 */
public interface Callback {

    /**
     *  请求失败后调用
     * @param call 请求对象
     * @param e 请求返回的错误信息
     */
    void onFailure(IHttp call, IOException e);

    /**
     * 请求成功后调用
     * @param call 请求对象
     * @param response 包含HTTP返回的所有数据
     */
   void onResponse(IHttp call, IResponse response) throws IOException;

}
