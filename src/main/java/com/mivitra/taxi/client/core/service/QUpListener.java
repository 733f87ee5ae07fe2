package com.mivitra.taxi.client.core.service;

/**
 * Receives a socket reply or a network failure. Both are called on socket or timer threads.
 */
public interface QUpListener {

    void onSocketResponse(String action, Object data);

    void onRequestNetworkError();
}
