package com.quavador.net;

/**
 * close asks for an orderly shutdown with a status code. cancel ends the socket at once.
 */
public interface IWebsocket {
    boolean send(String text);
    boolean send(byte[] bytes);
    long queueSize();
    /**
     * Attempt to initiate a graceful shutdown of this web socket.
     *
     * @param code   A status code for closing.
     * @param reason The reason for closing.
     */
    boolean close(int code, String reason);
    void cancel();
}
