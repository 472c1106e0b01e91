/*
 * Websocket events, each naming the IWebsocket concerned: open, text message, closing and closed
 * with code and reason, and failure.
 */
package com.quavador.net;

public interface WebsocketCallback {

    void onOpen(IWebsocket iWebsocket);

    void onMessage(IWebsocket iWebsocket, String text);

    void onClosing(IWebsocket iWebsocket, int code, String reason);

    void onClosed(IWebsocket iWebsocket, int code, String reason);

    void onFailure(IWebsocket iWebsocket, Throwable t);

}
