/*
 * The fields have only getters, so nothing in this class changes them after they are filled.
 */
package com.mivitra.taxi.client.core.model.fleet;

/**
 * The fleet's currency: {symbol, iso}.
 */
public class Currency {
    private String symbol;
    private String iso;

    public String getSymbol() {
        return symbol;
    }

    public String getIso() {
        return iso;
    }
}
