package com.mivitra.taxi.client.core.map;

/**
 * Gson target of the place autocomplete reply {status, predictions}; nothing reads it yet.
 */
public class AutocompleteResponse {
    private String status;
}
