package com.mivitra.taxi.client.core.network;

/**
 * In FourSquareClientImpl, results arrive as bus events rather than return values.
 */
public interface FourSquareClient {
    void searchByName(String coordinates, String name);
}
