/*
 * Serializable holder for one SearchDetail result, given at construction and replaceable through
 * setResult.
 */
package com.mivitra.taxi.client.core.map;

import java.io.Serializable;

public class SearchDetailResponse implements Serializable {

    private SearchDetail result;

    public SearchDetailResponse(SearchDetail result) {
        this.result = result;
    }

    public SearchDetail getResult() {
        return result;
    }

    public void setResult(SearchDetail result) {
        this.result = result;
    }
}
